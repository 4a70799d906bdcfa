/*
 * Drives MineBusiness through two signed-in accounts in turn. The teacher sends a private message,
 * and the parent finds it on the first page of conversations and blacklists the teacher. After
 * that, both the teacher's next message and a forum reply on the parent's thread are refused. Each
 * call hands its outcome to an Answer, which the test then waits on.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineBusinessTest {

    /**
     * The one activity is shared by every call and every sign-in, so each business call acts as
     * whichever account signed in last.
     */
    private final Activity activity = Answer.activity();
    private final MineBusiness business = new MineBusiness(activity);

    @Test
    public void messagesAndTheBlacklist() throws Exception {
        Answer.signIn(activity, "teacher_wang", "654321");
        Answer sent = new Answer();
        business.sendPrivateMessage("3", "大宝爸爸您好，明天记得带水杯。", sent);
        sent.inf();

        Answer.signIn(activity, "dabao_baba", "abc123");
        Answer list = new Answer();
        business.getPmList(1, true, list);
        JSONArray conversations = list.inf().getJSONArray("list");
        assertEquals("大宝爸爸您好，明天记得带水杯。", conversations.getJSONObject(0).getString("lastsummary"));
        assertEquals("2", conversations.getJSONObject(0).getString("takeuid"));

        // once on the blacklist, the teacher can't write again
        Answer blocked = new Answer();
        // The uid "2" is the takeuid read back above, which is the teacher as seen from the
        // parent's conversation list.
        business.doBlackList("2", "add", blocked);
        blocked.await();
        Answer.signIn(activity, "teacher_wang", "654321");
        Answer refused = new Answer();
        business.sendPrivateMessage("3", "还在吗？", refused);
        assertEquals("api", refused.await().path);
        assertEquals("对方设置了隐私权限，您不能给他发私信", refused.msg);
        // nor reply to his threads: refused without a message (res.code 0, msg "")
        Answer reply = new Answer();
        new ForumBusiness(activity).doReply("孩子适应了吗？", "3", "3", reply);
        assertEquals("api", reply.await().path);
        assertNull(reply.msg);
    }
}
