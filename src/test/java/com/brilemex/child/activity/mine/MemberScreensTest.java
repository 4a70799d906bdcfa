/*
 * Drives the member-centre activities under Robolectric, first signing in through ForumScreensTest
 * or registering a fresh account through RegBusiness, then launching each activity with its intent
 * extras. Responses arrive asynchronously, so each step passes ForumScreensTest.await a condition
 * on views, adapters, toasts or shared preferences before asserting. Screens that return results
 * are chained by hand: the test takes the intent an activity started, builds the target activity
 * from it, and delivers that activity's result intent back with receiveResult. Account state lives
 * in shared preferences, so later checks reopen activities or read stored member info instead of
 * trusting views already on screen.
 */
package com.brilemex.child.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.TextResultActivity;
import com.brilemex.child.activity.forum.ForumScreensTest;
import com.brilemex.child.activity.reg.ChildrenListActivity;
import com.brilemex.child.activity2.MainTabActivity;
import com.brilemex.child.activity2.MyWalletActivity;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The member centre's screens against the stand-in server: a member's page, a conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    /**
     * One application context for every test, so member info written by the activities is the same
     * info read back through getMemberInfoFromSharedPreferences(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memberPageShowsProfileAndThreads() throws Exception {
        ForumScreensTest.signIn(app, "lily", "123456");
        // The uid extra picks the member whose page loads; the thread list and the profile are
        // filled by separate responses, so each is waited for on its own.
        OtherMemberActivity page = Robolectric.buildActivity(OtherMemberActivity.class,
                new Intent(app, OtherMemberActivity.class).putExtra("uid", "2")).setup().get();
        ListView threads = (ListView) page.findViewById(R.id.list_others);
        // The adapter stays null until the thread list is set, so both a null adapter and a zero
        // count keep the wait going.
        ForumScreensTest.await("the member's threads", () -> threads.getAdapter() != null && threads.getAdapter().getCount() > 0);
        // the profile comes in a request of its own
        TextView name = (TextView) page.findViewById(R.id.tv_others_name);
        ForumScreensTest.await("the member's name", () -> name.getText().length() > 0);

        assertEquals("王老师", name.getText().toString());
        // The joined row texts double as the assertion message, so a failure shows which rows were
        // actually listed.
        assertTrue(ForumScreensTest.rowTexts(threads), ForumScreensTest.rowTexts(threads).contains("每天睡前读一本绘本"));
    }

    /** Registers a new member through RegBusiness and keeps his account, as RegInfoActivity does. */
    public static void register(Activity activity, String account) throws Exception {
        // The same account string goes in the first and third arguments with a fixed password;
        // only the success callback stores the returned JSON as the current account.
        new RegBusiness(activity).doReg(account, "123456", account, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                Utilities.saveAccountInfo(activity, json);
            }
        });
        // Waiting on the stored username, not on the callback, confirms the account was saved; if
        // registration fails, onSuccess never runs and this wait is what ends the test.
        ForumScreensTest.await("registered", () -> account.equals(Utilities.getMemberInfoFromSharedPreferences(activity).username));
    }

    private MineInfoActivity mineInfo() throws Exception {
        // The nickname view having any text marks the profile as loaded; a second call builds a
        // new activity, so it shows only what was kept.
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        ForumScreensTest.await("the profile", () -> ((TextView) info.findViewById(R.id.tv_mine_info_nickname)).getText().length() > 0);
        return info;
    }

    @Test
    public void profileEditsAreSavedShownAndKept() throws Exception {
        register(Robolectric.buildActivity(Activity.class).setup().get(), "tiantian_mama");
        MineInfoActivity info = mineInfo();
        // Clicking the nickname only records a started intent, so the test builds
        // TextResultActivity from that intent itself.
        info.findViewById(R.id.tv_mine_info_nickname).performClick();
        Intent ask = shadowOf(info).getNextStartedActivity();
        TextResultActivity name = Robolectric.buildActivity(TextResultActivity.class, ask).setup().get();
        EditText field = (EditText) name.findViewById(R.id.et_text_result_single);
        field.setText("莉莉妈妈");
        name.findViewById(R.id.btn_text_result_submit).performClick();
        // A nickname already in use raises a toast and leaves the entry screen open, which the
        // isFinishing check confirms.
        ForumScreensTest.await("a taken nickname is refused", () -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(name.isFinishing());
        field.setText("莉莉");
        name.findViewById(R.id.btn_text_result_submit).performClick();
        // A free nickname finishes the entry screen; its result is then handed to the profile
        // screen under the same request intent.
        ForumScreensTest.await("the nickname is free", name::isFinishing);
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        // The nickname reaches shared preferences only after the profile screen has handled that
        // result.
        ForumScreensTest.await("the nickname is kept", () -> "莉莉".equals(Utilities.getMemberInfoFromSharedPreferences(app).nickname));

        info.findViewById(R.id.tv_mine_info_birth).performClick();
        // The date picker is skipped: an int array {1990, 3, 15} under "birthdate" must come back
        // stored as "1990-03-15", with month and day padded to two digits.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("birthdate", new int[] {1990, 3, 15}));
        ForumScreensTest.await("the birthday is kept", () -> "1990-03-15".equals(Utilities.getMemberInfoFromSharedPreferences(app).birthdate));

        MineInfoActivity again = mineInfo();
        assertEquals("莉莉", ((TextView) again.findViewById(R.id.tv_mine_info_nickname)).getText().toString());
        assertEquals("1990-03-15", ((TextView) again.findViewById(R.id.tv_mine_info_birth)).getText().toString());
    }

    @Test
    public void mineTabOfTheTabHostOpensTheChildrenAndTheWallet() throws Exception {
        // A bare Activity is enough as the context for registration and for RegBusiness calls.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        register(any, "guoguo_baba");
        // A one-element array lets the anonymous callback hand back its result; a non-null entry
        // means the callback ran.
        JSONObject[] gender = new JSONObject[1];
        // saving the profile does the task "完善个人资料", worth 20 points
        new RegBusiness(any).changeGender(1, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                gender[0] = json;
            }
        });
        ForumScreensTest.await("the profile is saved", () -> gender[0] != null);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.tab_rb_mine).performClick();
        // Running pending main-looper work lets the mine tab build its rows before they are
        // clicked.
        ShadowLooper.idleMainLooper();

        // 我的孩子: a child added there is saved and listed on reopening
        tabs.findViewById(R.id.layout_mine_children).performClick();
        ForumScreensTest.await("the children list opens", () -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(tabs).getNextStartedActivity();
        // A freshly registered account has no children, so the list opens with an empty JSON
        // array.
        assertEquals("[]", listIntent.getStringExtra("child"));
        ChildrenListActivity children = Robolectric.buildActivity(ChildrenListActivity.class, listIntent).setup().get();
        children.findViewById(R.id.btn_have_child_add).performClick();
        // The child entry screen is skipped; its result carries the new child as a JSON string.
        shadowOf(children).receiveResult(shadowOf(children).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("child_info", "{\"birthday\":\"2020-6-1\",\"gender\":\"2\"}"));
        // The header's right button returns the edited list as a result, delivered to the tab host
        // under the original list intent.
        children.findViewById(R.id.header_common_right_btn).performClick();
        shadowOf(tabs).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(children).getResultIntent());
        // The null check comes first because no toast may have been shown yet.
        ForumScreensTest.await("the child is saved", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals("修改成功"));
        tabs.findViewById(R.id.layout_mine_children).performClick();
        ForumScreensTest.await("the children list opens again", () -> shadowOf(tabs).peekNextStartedActivity() != null);
        // The reopened list gets its children from saved data, so the new birthday appearing here
        // shows the child was kept.
        assertTrue(shadowOf(tabs).getNextStartedActivity().getStringExtra("child").contains("2020-6-1"));

        // 我的钱包: the points the server counts
        tabs.findViewById(R.id.layout_mine_wallet).performClick();
        ForumScreensTest.await("the wallet opens", () -> shadowOf(tabs).peekNextStartedActivity() != null);
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // The wallet shows only the points from the one completed task; a failed profile save
        // earlier would leave a different amount.
        assertEquals("20", ((TextView) wallet.findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void memberSearchListsWhenOpened() throws Exception {
        ForumScreensTest.signIn(app, "lily", "123456");
        // The module_code and keyword extras drive what the list shows; its rows live inside a
        // PullToRefreshListView, so they are read from its refreshable view.
        com.brilemex.child.activity.CommonListActivity search = Robolectric.buildActivity(com.brilemex.child.activity.CommonListActivity.class,
                new Intent(app, com.brilemex.child.activity.CommonListActivity.class).putExtra("module_code", 46).putExtra("keyword", "王")).setup().get();
        ListView found = ((com.handmark.pulltorefresh.library.PullToRefreshListView) search.findViewById(R.id.list_common_list)).getRefreshableView();
        ForumScreensTest.await("the members found", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertTrue(ForumScreensTest.rowTexts(found), ForumScreensTest.rowTexts(found).contains("王老师"));
    }

    private PrivateDetailActivity conversation() throws Exception {
        // The touid and username extras choose the other side of the conversation; the helper
        // returns only once existing messages are listed.
        PrivateDetailActivity pm = Robolectric.buildActivity(PrivateDetailActivity.class,
                new Intent(app, PrivateDetailActivity.class).putExtra("touid", "2").putExtra("username", "王老师")).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pm.findViewById(R.id.list_pm_detail)).getRefreshableView();
        ForumScreensTest.await("the conversation", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return pm;
    }

    @Test
    public void sentMessageShowsInTheConversation() throws Exception {
        ForumScreensTest.signIn(app, "lily", "123456");
        PrivateDetailActivity pm = conversation();
        ((EditText) pm.findViewById(R.id.et_send_message)).setText("好的王老师，明天准时到。");
        pm.findViewById(R.id.btn_send).performClick();
        // An emptied input field is taken as the sign that sending finished.
        ForumScreensTest.await("the message is sent", () -> ((EditText) pm.findViewById(R.id.et_send_message)).getText().length() == 0);

        // A newly built conversation screen loads its messages again, so finding the text there
        // shows it was stored, not just added to the open list.
        ListView again = ((com.handmark.pulltorefresh.library.PullToRefreshListView) conversation().findViewById(R.id.list_pm_detail)).getRefreshableView();
        assertTrue(ForumScreensTest.rowTexts(again).contains("好的王老师，明天准时到。"));
    }
}
