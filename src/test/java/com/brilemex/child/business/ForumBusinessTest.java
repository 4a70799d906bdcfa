/*
 * Exercises ForumBusiness after signing in: it posts a thread, replies to it, reads the thread and
 * its board back, and checks that a post without content and a request with a replaced token are
 * refused. The tid returned by the post links the later calls together.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ForumPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumBusinessTest {

    private final Activity activity = Answer.activity();
    private final ForumBusiness business = new ForumBusiness(activity);

    @Test
    public void postReplyAndReadTheThread() throws Exception {
        Answer.signIn(activity, "dabao_baba", "abc123");
        ForumPost post = new ForumPost();
        post.fid = "21";
        post.subject = "幼儿园午睡问题";
        post.message = "孩子在幼儿园不肯午睡，老师们有什么办法？";
        Answer posted = new Answer();
        business.doPost(post, posted);
        // The new thread's tid comes back in the post's inf, and every later call addresses the
        // thread by it.
        String tid = posted.inf().getString("tid");

        Answer replied = new Answer();
        business.doReply("可以带一个熟悉的小枕头。", tid, "3", replied);
        replied.inf();

        Answer detail = new Answer();
        business.getForumDetail(tid, "all", "21", 1, true, detail);
        JSONObject inf = detail.inf();
        assertEquals("幼儿园午睡问题", inf.getJSONObject("thread").getString("subject"));
        JSONArray posts = inf.getJSONArray("postlist");
        // The thread holds the opening post plus the one reply, and the reply sits at position
        // "2".
        assertEquals(2, posts.length());
        assertEquals("可以带一个熟悉的小枕头。", posts.getJSONObject(1).getString("message"));
        assertEquals("2", posts.getJSONObject(1).getString("position"));

        Answer board = new Answer();
        business.getSubForumDataWithPic("21", "dateline", 1, true, board);
        // Sorted by dateline, the board lists the new thread first.
        assertEquals(tid, board.inf().getJSONArray("threadlist").getJSONObject(0).getString("tid"));
    }

    @Test
    public void refusedPosts() throws Exception {
        Answer.signIn(activity, "dabao_baba", "abc123");
        ForumPost post = new ForumPost();
        post.fid = "21";
        post.subject = "没有内容";
        Answer empty = new Answer();
        business.doPost(post, empty);
        assertEquals("api", empty.await().path);
        // A post with a subject but no message is refused through onApiFailure, with a message.
        assertEquals("标题和内容不能为空", empty.msg);

        // a token that isn't the member's
        JSONObject account = new JSONObject(Utilities.getAccountFromSharedPreferences(activity)).put("token", "stale");
        // The stored account keeps all its fields, and only its token is replaced.
        Utilities.saveAccountInfo(activity, account);
        Answer stale = new Answer();
        business.doLikePost("1", "1", stale);
        assertEquals("api", stale.await().path);
        // The replaced token is refused, and the refusal message asks the user to sign in.
        assertTrue(stale.msg.contains("登录"));
    }
}
