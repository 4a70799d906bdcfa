package com.brilemex.child.activity2;

import static com.brilemex.child.activity2.ShopScreensTest.signIn;
import static com.brilemex.child.activity2.ShopScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.brilemex.child.activity.reg.RegInfoActivity;
import com.brilemex.child.activity.setting.FeedbackActivity;
import com.brilemex.child.activity.setting.MultiAccountActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;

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

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phoneRegistrationChecksTheSmsCodeAndSignsTheNewAccountIn() throws Exception {
        // the stand-in server "sends" the SMS to its log
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true) {
            @Override
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        String phone = "13912345678";
        RegistStep1Activity step1;
        Matcher sms;
        try {
            step1 = Robolectric.buildActivity(RegistStep1Activity.class,
                    new Intent().putExtra("isFromHomeActivity", false)).setup().get();
            ((EditText) step1.findViewById(R.id.phone)).setText(phone);
            step1.findViewById(R.id.sms).performClick();
            waitFor(() -> context.getString(R.string.sms_code_is_sending).equals(ShadowToast.getTextOfLatestToast()));
            sms = Pattern.compile("stand-in SMS to " + phone + ": (\\d+)").matcher(log.toString("UTF-8"));
            assertTrue(sms.find());
        } finally {
            System.setOut(console);
        }

        ((EditText) step1.findViewById(R.id.sms_code)).setText("000000");
        step1.findViewById(R.id.next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(step1.isFinishing());

        ((EditText) step1.findViewById(R.id.sms_code)).setText(sms.group(1));
        step1.findViewById(R.id.next).performClick();
        waitFor(step1::isFinishing);
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(RegInfoActivity.class.getName(), next.getComponent().getClassName());

        RegInfoActivity info = Robolectric.buildActivity(RegInfoActivity.class, next).setup().get();
        ((EditText) info.findViewById(R.id.et_reg_info_username)).setText("xiaoyu_mama");
        ((EditText) info.findViewById(R.id.et_reg_info_password)).setText("qwerty1");
        ((EditText) info.findViewById(R.id.et_reg_info_nickname)).setText("小雨妈妈");
        info.findViewById(R.id.header_common_right_btn).performClick();
        waitFor(() -> Utilities.getLoginStatus(context));
        RegInfo me = Utilities.getMemberInfoFromSharedPreferences(context);
        assertEquals("xiaoyu_mama", me.username);
        assertEquals("小雨妈妈", me.nickname);
        assertTrue(info.isFinishing());
    }

    @Test
    public void switchingAccountsMakesTheOtherOneCurrent() throws Exception {
        signIn(context, "lily", "123456");
        signIn(context, "teacher_wang", "654321");
        assertEquals("2", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));

        MultiAccountActivity accounts = Robolectric.buildActivity(MultiAccountActivity.class).setup().get();
        ListView list = (ListView) accounts.findViewById(R.id.list_multiaccount);
        assertEquals(2 + list.getFooterViewsCount(), list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("1", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));
        assertEquals("lily", Utilities.getMemberInfoFromSharedPreferences(context).username);
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        signIn(context, "lily", "123456");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望多一些睡前故事");
        feedback.findViewById(R.id.btn_feedback_right).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
