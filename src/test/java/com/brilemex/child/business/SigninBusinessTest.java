/*
 * Checks three SigninBusiness calls. A wrong password is refused with its message, and a temporary
 * registration with empty fields still yields an account whose username starts with "linshi_". An
 * email already in use is reported as taken.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigninBusinessTest {

    private final Activity activity = Answer.activity();
    private final SigninBusiness business = new SigninBusiness(activity);

    @Test
    public void signInAndTemporaryAccount() throws Exception {
        Answer wrong = new Answer();
        business.doLogin("lily", "654321", wrong);
        assertEquals("api", wrong.await().path);
        assertEquals("用户名或密码错误", wrong.msg);

        Answer linshi = new Answer();
        business.doLinShiReg("", "", "", linshi);
        assertTrue(linshi.inf().getString("username").startsWith("linshi_"));

        Answer taken = new Answer();
        business.doRegCheckEmailCanUse("wang@example.com", taken);
        assertEquals("该邮箱已被注册", taken.await().msg);
    }
}
