/*
 * Drives the account screens under Robolectric against the server that ConstantCode.BASE_URL
 * points at: phone registration with an SMS code, password reset, picture-code entry, switching
 * and deleting stored accounts, adding an account from settings, and sending feedback. The tests
 * share waitFor and signIn from ShopScreensTest, which pump the main looper until a condition
 * holds and store a signed-in account in the app's preferences. smsCode copies System.out into a
 * buffer so a test can read the code the server prints for a phone. The account tests expect uids
 * in sign-in order: the first account signed in is "1", the second "2".
 */
package com.brilemex.child.activity2;

import static com.brilemex.child.activity2.ShopScreensTest.signIn;
import static com.brilemex.child.activity2.ShopScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brilemex.child.activity.FindPasswordByPhoneActivity;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.reg.RecommendActivity;
import com.brilemex.child.activity.reg.RegInfoActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.activity.setting.FeedbackActivity;
import com.brilemex.child.activity.setting.MultiAccountActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.plugin.lockpattern.UnlockGesturePwdActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration, account switching and feedback through their screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The Robolectric application, which the Utilities calls use to read and write the stored
     * account and login state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs send and answers the SMS code the stand-in server "sends" to phone (it logs it). */
    static String smsCode(String phone, Runnable send) throws Exception {
        // Keeps the real stdout so the finally block can put it back.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A tee stream: every write goes both into the log buffer, where the code is searched for,
        // and to the real console, so output still shows while a test runs.
        System.setOut(new PrintStream(log, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        // Group 1 captures the digit run printed after this phone. Only output written during this
        // call lands in the fresh log, so codes sent in earlier calls are not matched.
        Pattern sms = Pattern.compile("stand-in SMS to " + phone + ": (\\d+)");
        try {
            send.run();
            // Polls until the line appears. If it never does, waitFor's assertion throws and the
            // finally block still restores stdout.
            waitFor(() -> sms.matcher(log.toString("UTF-8")).find());
        } finally {
            // Restored in finally so a failed wait does not leave System.out redirected for later
            // tests.
            System.setOut(console);
        }
        // A second matcher is needed because the one in the lambda is local to it. find() takes
        // the first match, so if the phone got several codes during send, the earliest is
        // returned.
        Matcher m = sms.matcher(log.toString("UTF-8"));
        m.find();
        return m.group(1);
    }

    @Test
    public void phoneRegistrationChecksTheSmsCodeAndSignsTheNewAccountIn() throws Exception {
        String phone = "13912345678";
        // Registration opened with isFromHomeActivity set to false.
        RegistStep1Activity step1 = Robolectric.buildActivity(RegistStep1Activity.class,
                new Intent().putExtra("isFromHomeActivity", false)).setup().get();
        ((EditText) step1.findViewById(R.id.phone)).setText(phone);
        // The SMS button sends the code, and smsCode reads it from the printed log.
        String code = smsCode(phone, () -> step1.findViewById(R.id.sms).performClick());

        ((EditText) step1.findViewById(R.id.sms_code)).setText("000000");
        step1.findViewById(R.id.next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(step1.isFinishing());

        ((EditText) step1.findViewById(R.id.sms_code)).setText(code);
        step1.findViewById(R.id.next).performClick();
        waitFor(step1::isFinishing);
        // Step 1 hands over by starting RegInfoActivity and finishing itself.
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(RegInfoActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent step 1 started, so whatever extras it carries reach the info
        // screen.
        RegInfoActivity info = Robolectric.buildActivity(RegInfoActivity.class, next).setup().get();
        ((EditText) info.findViewById(R.id.et_reg_info_username)).setText("xiaoyu_mama");
        ((EditText) info.findViewById(R.id.et_reg_info_password)).setText("qwerty1");
        ((EditText) info.findViewById(R.id.et_reg_info_nickname)).setText("小雨妈妈");
        // The gender field starts a picker. The test does not run the picker; it feeds a RESULT_OK
        // with gender 2 straight back, which is later stored as the string "2".
        info.findViewById(R.id.tv_reg_info_gender).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("gender", 2));
        // The header's right button submits the form. The wait ends once Utilities reports the new
        // account logged in.
        info.findViewById(R.id.header_common_right_btn).performClick();
        waitFor(() -> Utilities.getLoginStatus(context));
        RegInfo me = Utilities.getMemberInfoFromSharedPreferences(context);
        assertEquals("xiaoyu_mama", me.username);
        assertEquals("小雨妈妈", me.nickname);
        assertEquals("2", me.gender);
        assertTrue(info.isFinishing());

        // the new member goes on through the recommended boards to the home screen
        next = shadowOf(info).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
        GridView boards = (GridView) recommend.findViewById(R.id.gv_recommend_page);
        // The button is pressed only after the boards have loaded and the grid has an adapter.
        waitFor(() -> boards.getAdapter() != null);
        recommend.findViewById(R.id.header_common_right_btn).performClick();
        waitFor(recommend::isFinishing);
        assertEquals(HomepageActivity.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());

        // the phone is now registered: registration refuses it, a new password is set by it
        RegistStep1Activity again = Robolectric.buildActivity(RegistStep1Activity.class,
                new Intent().putExtra("isFromHomeActivity", false)).setup().get();
        ((EditText) again.findViewById(R.id.phone)).setText(phone);
        // Asking for a code for the same phone now yields the already-registered toast instead of
        // an SMS.
        again.findViewById(R.id.sms).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        FindPasswordByPhoneActivity reset = Robolectric.buildActivity(FindPasswordByPhoneActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.find_password_phone_et)).setText(phone);
        // The reset uses its own capture, so the registration's earlier code cannot be picked up
        // here.
        String resetCode = smsCode(phone, () -> reset.findViewById(R.id.find_password_send_sms_btn).performClick());
        ((EditText) reset.findViewById(R.id.find_password_sms_code_et)).setText(resetCode);
        ((EditText) reset.findViewById(R.id.find_password_newpwd_et)).setText("asdfgh2");
        reset.findViewById(R.id.find_password_submit_btn).performClick();
        waitFor(reset::isFinishing);
        // Signing in with the new password proves the reset reached the server.
        signIn(context, "xiaoyu_mama", "asdfgh2");
        assertEquals("xiaoyu_mama", Utilities.getMemberInfoFromSharedPreferences(context).username);
    }

    @Test
    public void pictureCodeScreenWithoutAPictureStillTakesTheCode() throws Exception {
        // A picture-code item with the ERROR_CODE_CERTAIN code and an empty URL, so there is no
        // picture to load; the screen must still take typed input.
        com.brilemex.child.entity.ResultVCode.VCode item = new com.brilemex.child.entity.ResultVCode.VCode();
        item.setError_code(com.brilemex.child.entity.ResultVCode.VCode.ERROR_CODE_CERTAIN);
        item.setVcode_name("0");
        item.setVcode_url("");
        InputVCodeActivity vcode = Robolectric.buildActivity(InputVCodeActivity.class,
                new Intent().putExtra("item", item).putExtra("phone", "13800000001")).setup().get();
        ((EditText) vcode.findViewById(R.id.input_vcode_et)).setText("1234");
        vcode.findViewById(R.id.input_vcode_btn).performClick();
        // The server's refusal message shows in a toast, so the code was sent even though no
        // picture was displayed.
        waitFor(() -> "发送验证码失败：图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchingAccountsMakesTheOtherOneCurrent() throws Exception {
        signIn(context, "lily", "123456");
        signIn(context, "teacher_wang", "654321");
        // The latest sign-in becomes current, so teacher_wang (signed in second) holds uid "2".
        assertEquals("2", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));

        MultiAccountActivity accounts = Robolectric.buildActivity(MultiAccountActivity.class).setup().get();
        ListView list = (ListView) accounts.findViewById(R.id.list_multiaccount);
        // The adapter count includes footer views, so two accounts plus however many footers the
        // list has.
        assertEquals(2 + list.getFooterViewsCount(), list.getAdapter().getCount());
        // Row 0 is lily. Tapping it makes that account current and closes the screen.
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("1", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));
        assertEquals("lily", Utilities.getMemberInfoFromSharedPreferences(context).username);
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void deletingAnotherAccountTakesItOffTheList() throws Exception {
        signIn(context, "lily", "123456");
        signIn(context, "teacher_wang", "654321");
        MultiAccountActivity accounts = Robolectric.buildActivity(MultiAccountActivity.class).setup().get();
        ListView list = (ListView) accounts.findViewById(R.id.list_multiaccount);
        // The long-click listener is called directly on row 0, which opens a popup. The popup's
        // delete item is then clicked.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_long_click_pop_del).performClick();

        // The list shrinks at once, and a freshly opened screen shows the same count, so the
        // deletion was stored. The current uid stays "2", so row 0 was not the current account.
        assertEquals(1 + list.getFooterViewsCount(), list.getAdapter().getCount());
        ListView reopened = (ListView) Robolectric.buildActivity(MultiAccountActivity.class).setup().get()
                .findViewById(R.id.list_multiaccount);
        assertEquals(1 + reopened.getFooterViewsCount(), reopened.getAdapter().getCount());
        assertEquals("2", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));
    }

    @Test
    public void signingInAnotherFromTheSettingsClosesTheOldHome() throws Exception {
        signIn(context, "lily", "123456");
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // Opens settings, then add-account. The started intent is used to build the sign-in
        // screen.
        home.findViewById(R.id.layout_homepage_setting).performClick();
        home.findViewById(R.id.layout_setting_add_account).performClick();
        Activity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) sign.findViewById(R.id.et_sign_username)).setText("teacher_wang");
        ((EditText) sign.findViewById(R.id.et_sign_password)).setText("654321");
        sign.findViewById(R.id.btn_sign_submit_login).performClick();
        // Signing in from that screen must finish the home screen that started it.
        waitFor(home::isFinishing);
        // the gesture lock's back still closes home
        HomepageActivity again = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        // On a new home screen, pressing back on the gesture unlock screen must also finish home.
        Robolectric.buildActivity(UnlockGesturePwdActivity.class).setup().get().onBackPressed();
        waitFor(again::isFinishing);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        signIn(context, "lily", "123456");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望多一些睡前故事");
        // The header's right button sends the feedback. The screen closes and the thank-you toast
        // is the latest shown.
        feedback.findViewById(R.id.btn_feedback_right).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
