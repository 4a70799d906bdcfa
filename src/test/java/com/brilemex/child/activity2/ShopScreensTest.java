/*
 * Exercises the score shop's screens under Robolectric: goods list and grid, goods detail and
 * exchange, order confirmation, the wallet's records, address editing, the shake draw and goods
 * search. It also holds helpers that AccountScreensTest imports. waitFor pumps the main looper
 * because network answers are handled on worker threads and posted back to it. signIn skips the
 * sign-in screen by calling API method 00001 directly and saving the JSON answer with
 * Utilities.saveAccountInfo. touch builds a whole finger gesture and sends it through the root
 * view, so taps and pull-to-refresh go through the views' own touch handling. field reads private
 * members by reflection to reach a listener no view exposes.
 */
package com.brilemex.child.activity2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity.SearchGoodsActivity;
import com.brilemex.child.adapter2.AddressListAdapter;
import com.brilemex.child.adapter2.CreditListAdapter;
import com.brilemex.child.adapter2.GoodListAdapter;
import com.brilemex.child.entity.Address;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.ShakeListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The score shop's screens against the stand-in server: goods, exchange, wallet and addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    /**
     * The Robolectric application, used by signIn and for resource strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds (answers come on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty-second deadline. Each round runs pending main-looper work, then sleeps 10 ms so
        // worker threads can progress.
        long until = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // After a timeout the condition is checked once more, so the test fails with "condition
        // not met". A condition that turns true at the last moment still passes. The callable may
        // run many times and should have no side effects.
        assertTrue("condition not met", condition.call());
    }

    /** Signs in through the forum API's 00001 and keeps the account as the app does. */
    public static void signIn(Context context, String account, String password) throws Exception {
        // getUrlParams turns the JSON and the method code into the query appended to BASE_URL.
        String r = Utilities.getUrlParams(new JSONObject().put("account", account).put("password", password), "00001");
        HttpURLConnection conn = (HttpURLConnection) new URL(ConstantCode.BASE_URL + r).openConnection();
        // A non-success HTTP status makes getInputStream throw, which fails the calling test. The
        // body is read as UTF-8 JSON and stored the way the app stores a login.
        try (InputStream in = conn.getInputStream()) {
            Utilities.saveAccountInfo(context, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** A finger put down on the view (near its top), moved dy pixels down and lifted, sent to its window as the screen sends it. */
    public static void touch(View view, int dy) {
        // Location is in window coordinates, matching what the root view expects for dispatch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // x is the view's horizontal centre, and y is 20 px below its top, or half its height if
        // that is less. Example: a view at (0,100) sized 480×30 gives x=240 and y=115.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + Math.min(20, view.getHeight() / 2f);
        // Every event uses the same time as both down time and event time.
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves go in 30 px steps up to dy. With dy=0 there are no moves, so it is a tap. With
        // dy=400 there are 13 moves (30 to 390), then the lift at 400.
        for (int moved = 30; moved <= dy; moved += 30) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + moved, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs a second of looper time so callbacks posted after the lift, such as the click or a
        // refresh, take place before the caller checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Opens a goods detail and waits until the name is filled in, which shows the server's answer
     * has been applied.
     */
    private static GoodDetailActivity openDetail(String goodsId, int credits) throws Exception {
        Intent intent = new Intent().putExtra("goodsId", goodsId).putExtra("credits", credits);
        final GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.name)).getText().length() > 0);
        return detail;
    }

    @Test
    public void goodsListShowsTheServersGoodsAndOpensOne() throws Exception {
        Intent intent = new Intent().putExtra("credits", 500);
        GoodListActivity list = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // Pull-to-refresh adds a header, so the list's adapter is a HeaderViewListAdapter. The
        // goods adapter is unwrapped from it.
        final GoodListAdapter adapter = (GoodListAdapter) ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 3);
        assertEquals("儿童绘本套装", adapter.getItem(0).getName());

        // a finger's tap on row 2 opens it; a pull reloads the rows
        View row = listView.getChildAt(listView.getHeaderViewsCount() + 1);
        touch(row, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("goodsId"));
        assertEquals(500, opened.getIntExtra("credits", 0));
        // Keeps item 0's identity. After the pull, the wait needs three rows and a different
        // object at position 0, so the rows were reloaded rather than kept.
        Object before = adapter.getItem(0);
        touch(listView, 400);
        waitFor(() -> adapter.getCount() == 3 && adapter.getItem(0) != before);

        // the score shop's grid (积分和奖励's first tab, the same layout) shows the goods and a tap opens one
        Activity reward = Robolectric.buildActivity(ScoreRewardActivity.class, intent).setup().get();
        GridView grid = (GridView) reward.findViewById(R.id.gridview);
        // Waits for three grid cells. Tapping cell 2, the third, must open goods "3".
        waitFor(() -> grid.getChildCount() == 3);
        touch(grid.getChildAt(2), 0);
        assertEquals("3", shadowOf(reward).getNextStartedActivity().getStringExtra("goodsId"));

        // Goods "1" at 500 credits must show the same name as the list's first row, with price
        // 300.
        GoodDetailActivity detail = openDetail("1", 500);
        assertEquals("儿童绘本套装", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("300", ((TextView) detail.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void exchangeWithEnoughPointsIsRecordedAndTooFewIsRefused() throws Exception {
        signIn(context, "dabao_baba", "abc123");
        // 100 points don't cover the 150 puzzle: refused on screen, nothing opens
        GoodDetailActivity poor = openDetail("2", 100);
        poor.findViewById(R.id.exchange).performClick();
        assertEquals(context.getString(R.string.exchange_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(poor).getNextStartedActivity());

        // a goods the server no longer has: its message shows and a tap does nothing
        GoodDetailActivity gone = Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent().putExtra("goodsId", "99").putExtra("credits", 200)).setup().get();
        // For goods "99" the name never fills, so openDetail cannot be used. The test waits for
        // any toast instead.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        gone.findViewById(R.id.exchange).performClick();
        assertEquals(null, shadowOf(gone).getNextStartedActivity());

        // 200 points: confirm, pick an address, exchange
        GoodDetailActivity detail = openDetail("2", 200);
        detail.findViewById(R.id.exchange).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent confirmIntent = shadowOf(detail).getNextStartedActivity();
        final OrderConfirmActivity order = Robolectric.buildActivity(OrderConfirmActivity.class, confirmIntent).setup().get();
        order.findViewById(R.id.edit_addr).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), pick.getComponent().getClassName());
        Address addr = new Address();
        addr.setRealname("大宝爸爸");
        addr.setTel("13800000003");
        addr.setAddress("上海市黄浦区\n人民路1号");
        // Returns an address as if picked on the list screen, using AddressListActivity.RESULTCODE
        // and an "address" extra, without running that screen.
        shadowOf(order).receiveResult(pick, AddressListActivity.RESULTCODE, new Intent().putExtra("address", addr));
        order.findViewById(R.id.confirm).performClick();
        waitFor(order::isFinishing);
        assertEquals(context.getString(R.string.exchange_success), ShadowToast.getTextOfLatestToast());

        // the wallet's exchange record shows it
        Intent walletIntent = new Intent().putExtra("credits", 50);
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, walletIntent).setup().get();
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.viewpager);
        // The pager's first page is the points record and its second page is the exchange record.
        // Each ListView holds its CreditListAdapter directly.
        final CreditListAdapter points = (CreditListAdapter) ((ListView) pager.getChildAt(0)).getAdapter();
        final CreditListAdapter exchanges = (CreditListAdapter) ((ListView) pager.getChildAt(1)).getAdapter();
        // The points record may hold other entries, so it only needs at least one. The exchange
        // record must hold exactly this exchange.
        waitFor(() -> points.getCount() >= 1 && exchanges.getCount() == 1);
        assertEquals("兑换益智拼图", exchanges.getItem(0).getTitle());
        // The exchange is recorded as a negative credit equal to the puzzle's 150 price.
        assertEquals(-150, exchanges.getItem(0).getCredit());
    }

    @Test
    public void addressAddedThroughTheEditScreenShowsInTheList() throws Exception {
        signIn(context, "dabao_baba", "abc123");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        list.findViewById(R.id.add).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        final AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.consignee)).setText("大宝爸爸");
        ((EditText) edit.findViewById(R.id.phone)).setText("13800000003");
        ((EditText) edit.findViewById(R.id.address)).setText("人民路1号");
        edit.findViewById(R.id.address_edit_btn).performClick();
        waitFor(edit::isFinishing);

        // Delivers the edit screen's result code and intent back to the list, as the framework
        // would, so the list reloads.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        final AddressListAdapter adapter = (AddressListAdapter) ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("大宝爸爸", adapter.getItem(0).getRealname());
        // The stored address begins with region names that the test never typed; only the street
        // was entered.
        assertEquals("北京市 北京市 东城区 人民路1号", adapter.getItem(0).getAddress());
        // A null convertView makes the adapter build a fresh row, which checks that the text the
        // row shows matches the item.
        TextView address = (TextView) adapter.getView(0, null, listView).findViewById(R.id.address);
        assertEquals("北京市 北京市 东城区 人民路1号", address.getText().toString());
    }

    @Test
    public void shakeDrawsShowsTheResultAndAwardsPoints() throws Exception {
        signIn(context, "dabao_baba", "abc123");
        // Robolectric's player plays any sound it is told the length of
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        // The shake detector is reached by reflection, and its callback is called directly to
        // simulate a shake without sensor events.
        Object listener = field(shake, "mShakeListener");
        // shaken until the 10 points come (one draw in three)
        for (int i = 0; i < 40 && !"恭喜您摇中10积分".equals(ShadowToast.getTextOfLatestToast()); i++) {
            // Cleared before each draw so the wait sees this draw's toast rather than the previous
            // one.
            ShadowToast.reset();
            ((ShakeListener.OnShakeListener) field(listener, "mOnShakeListener")).onShake();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // Every draw must end in one of the three known outcome toasts.
            assertTrue(Arrays.asList("很遗憾，没有摇中，明天再来", "恭喜您摇中10积分", "恭喜您摇中绘本一本").contains(ShadowToast.getTextOfLatestToast()));
        }
        // the wallet's points record has them
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent().putExtra("credits", 0)).setup().get();
        final CreditListAdapter points = (CreditListAdapter) ((ListView) ((ViewPager) wallet.findViewById(R.id.viewpager)).getChildAt(0)).getAdapter();
        // The newest record is first: the shake award of 10 points.
        waitFor(() -> points.getCount() >= 2);
        assertEquals("摇一摇", points.getItem(0).getTitle());
        assertEquals(10, points.getItem(0).getCredit());
    }

    @Test
    public void goodsSearchListsWhatMatchesAndOpensItsPage() throws Exception {
        SearchGoodsActivity search = Robolectric.buildActivity(SearchGoodsActivity.class, new Intent().putExtra("keyword", "拼图")).setup().get();
        final GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.search_goods_gridview)).getRefreshableView();
        // The search keyword matches exactly one goods.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("益智拼图", ((TextView) grid.getChildAt(0).findViewById(R.id.item_goods_grid_title_tv)).getText().toString());
        grid.getChildAt(0).performClick();
        // Tapping opens a page whose url extra is the childedu.host system property plus
        // /goods/<id>.html.
        assertEquals(System.getProperty("childedu.host") + "/goods/2.html", shadowOf(search).getNextStartedActivity().getStringExtra("url"));

        // nothing found: the tip says so
        SearchGoodsActivity none = Robolectric.buildActivity(SearchGoodsActivity.class, new Intent().putExtra("keyword", "飞机")).setup().get();
        final TextView tip = (TextView) none.findViewById(R.id.search_goods_tips_tv);
        // With no match the tip becomes visible, and its text is then checked.
        waitFor(() -> tip.getVisibility() == android.view.View.VISIBLE);
        assertEquals("没有找到相关商品", tip.getText().toString());
    }

    /**
     * getDeclaredField looks only at the runtime class's own fields, not its superclasses'.
     * setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
