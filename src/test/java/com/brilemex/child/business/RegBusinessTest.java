/*
 * Takes one new account through RegBusiness. A taken username is refused, and a fresh one is
 * registered and saved as the signed-in account. Its bio is then changed and read back through the
 * member profile. A password change is refused when the two new passwords differ and accepted when
 * they match, which the final sign-in with the new password confirms.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brilemex.child.helper.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegBusinessTest {

    private final Activity activity = Answer.activity();
    private final RegBusiness business = new RegBusiness(activity);

    @Test
    public void registerChangeProfileAndPassword() throws Exception {
        Answer taken = new Answer();
        business.doReg("lily", "123456", "另一个莉莉", taken);
        assertEquals("api", taken.await().path);
        assertEquals("该用户名已被注册", taken.msg);

        Answer reg = new Answer();
        business.doReg("xiaomi_mama", "888888", "小米妈妈", reg);
        // Saving the registration answer makes the new member the current account, which changeBio
        // and the profile lookup below rely on.
        Utilities.saveAccountInfo(activity, reg.await().json);
        assertEquals("小米妈妈", reg.inf().getString("nickname"));

        Answer bio = new Answer();
        business.changeBio("小米三岁了。", bio);
        bio.inf();
        Answer profile = new Answer();
        new MineBusiness(activity).getMemberProfile(Utilities.getMemberInfoFromSharedPreferences(activity).uid, null, true, false, profile);
        assertEquals("小米三岁了。", profile.inf().getString("bio"));

        Answer mismatch = new Answer();
        business.changePwd("888888", "999999", "999998", mismatch);
        assertEquals("两次输入的新密码不一致", mismatch.await().msg);
        Answer changed = new Answer();
        business.changePwd("888888", "999999", "999999", changed);
        changed.await();
        Answer.signIn(activity, "xiaomi_mama", "999999");
    }
}
