/*
 * Builds the chosen activity under Robolectric, runs its main looper in steps, then dumps what it
 * shows. start picks the screen in this order: the start.activity property, else the screen a
 * successful signIn opened, else the manifest launcher. When the names match it reuses signIn's
 * intent, so that screen keeps whatever extras the sign-in put in it, and start.extras are added
 * on top. Afterwards printTexts prints the visible texts and the decor view is drawn into a PNG.
 */
package com.brilemex.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): opens the manifest's launcher, or the activity named by -Dstart.activity with the
 * extras of -Dstart.extras (key=value,key=int:number), prints the texts on screen and saves a
 * screenshot under target/. With -Dstart.signin=user:password it first signs in on the launcher's
 * sign-in screen, as a user types and taps, and opens the screen that leads to (or the one named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity");
        String signin = System.getProperty("start.signin", "");
        // Splits at the first colon, so the password may contain colons but the user name cannot.
        // A value without a colon skips sign-in.
        Intent signedIn = signin.contains(":") ? signIn(signin.substring(0, signin.indexOf(':')), signin.substring(signin.indexOf(':') + 1)) : null;
        if ((name == null || name.isEmpty()) && signedIn != null) {
            name = signedIn.getComponent().getClassName();
        } else if (name == null || name.isEmpty()) {
            // the manifest's launcher (MAIN/LAUNCHER)
            Context app = RuntimeEnvironment.getApplication();
            name = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        }
        Intent intent = signedIn != null && name.equals(signedIn.getComponent().getClassName()) ? signedIn : new Intent();
        String extras = System.getProperty("start.extras", "");
        // Pairs are split on commas and then at their first '=', so values may hold '=' but not
        // ','. For example, id=int:7,title=a puts int 7 and the string a. The empty default splits
        // into one empty piece, and pieces with no key before '=' are skipped.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq).trim();
                String value = pair.substring(eq + 1).trim();
                if (value.startsWith("int:")) {
                    // A non-numeric int: value throws NumberFormatException and ends the run.
                    intent.putExtra(key, Integer.parseInt(value.substring(4)));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // about two seconds for the screen's delayed loads and the stand-in server's answers
        for (int i = 0; i < 20; i++) {
            // idleMainLooper runs tasks due within the next 100 ms of looper time, while the real
            // sleep gives other threads time to post their results.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        Activity activity = controller.get();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root);

        // An unmeasured decor view reports 0, so a 480×800 canvas is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so transparent parts of the screen do not stay transparent in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Named after the class, for example target/start-SignActivity.png, so runs of the same
        // screen overwrite one file.
        File out = new File("target", "start-" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        System.out.println("== screenshot " + out.getAbsolutePath());
    }

    /** Types the name and password into the sign-in screen, taps 登录 and answers the screen it opens. */
    private static Intent signIn(String user, String password) throws InterruptedException {
        // A separate sign-in screen, independent of the activity that start builds later.
        Activity sign = Robolectric.buildActivity(com.brilemex.child.activity.reg.SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.et_sign_username)).setText(user);
        ((EditText) sign.findViewById(R.id.et_sign_password)).setText(password);
        sign.findViewById(R.id.btn_sign_submit_login).performClick();
        Intent next = null;
        // Polls up to 2000 times with a 10 ms sleep, about 20 seconds in all.
        // getNextStartedActivity removes what it returns, so the result is kept as soon as it
        // appears.
        for (int i = 0; i < 2000 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(sign).getNextStartedActivity();
            Thread.sleep(10);
        }
        if (next == null) {
            // When nothing was started, the latest toast text (null if there was none) is shown as
            // the reason.
            throw new IllegalStateException("not signed in: " + ShadowToast.getTextOfLatestToast());
        }
        return next;
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree; otherwise texts print depth-first in
        // child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
