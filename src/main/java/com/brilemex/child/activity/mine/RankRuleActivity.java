/*
 * Shows a static rules page: four sets of parallel string arrays are zipped into lists of maps and
 * bound through SimpleAdapter to one level grid and three row lists. It also shows the credit
 * total passed by the caller, along with the level that Utilities derives from it. Each map's keys
 * double as the adapter's "from" names, so the keys put in the loops, the From arrays and the ids
 * in ListTo and GridTo must stay in step. The three ListViews are resized only after their
 * adapters are set, because the resize helper reads the adapter's row count.
 */
package com.brilemex.child.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RankRuleActivity extends BaseActivity {
    private TextView tv_mineinfo_level;
    private TextView tv_mineinfo_credits;
    /**
     * Credit total read from the "credits" extra; it is 0 when the extra is absent.
     */
    private int jifen;

    /**
     * Level_num and Point_num are read together by index, and the loop is bounded by Level_num, so
     * Point_num needs at least as many entries; both hold 16, the last being a placeholder pair.
     */
    private String[] Level_num = {"白丁", "书童", "秀才", "举人", "探花", "榜眼", "状元", "侍郎", "尚书", "学士", "司徒", "太傅", "宰相", "太师", "圣贤", "......"};
    private String[] Point_num = {"注册用户", "1000分", "3000分", "8000分", "15000分", "30000分", "50000分", "80000分", "110000分", "150000分", "200000分", "260000分", "320000分", "400000分", "500000分", ""};

    /**
     * Each item/value/state triple is parallel; its loop runs over the item array, so the value
     * and state arrays need at least as many entries or an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    private String[] OnetimeReward_item = {"家长/老师年龄", "上传头像", "添加签名", "五星好评[1]"};
    private String[] OnetimeReward_value = {"+20", "+20", "+20", "+100"};
    private String[] OnetimeReward_state = {"一次性", "一次性", "一次性", "每个版本加一次"};

    /**
     * The Daily arrays hold 17 entries each and the Deduct arrays hold 10 each, so the counts
     * match within each triple.
     */
    private String[] Daily_item = {"每日登录", "分享帖子/图片", "发帖", "回复帖子", "发表图片", "粉丝+1", "关注+1", "加入论坛", "楼主被回复", "回复被引用", "评论资讯", "有效举报", "帖子被加精华", "添加收藏", "帖子被收藏", "帖子/图片被赞", "邀请好友安装"};
    private String[] Daily_value = {"+10", "+15", "+5", "+2", "+3", "+3", "+2", "+5", "+1", "+1", "+1", "+5", "+50", "+1", "+3", "+1", "+50"};
    private String[] Daily_state = {"10", "300", "150", "100", "100", "600", "50", "无上限", "100", "50", "50", "50", "无上限", "50", "300", "200", "无上限"};

    private String[] Deduct_item = {"话题被删除", "回复被删除", "评论被删除", "删除收藏", "帖子被取消收藏", "帖子/图片被取消赞", "退出论坛", "取消关注", "邀请的好友被删除账号", "被禁言"};
    private String[] Deduct_value = {"-50", "-30", "-30", "-1", "-3", "-1", "-5", "-5", "-50", "-30%"};
    private String[] Deduct_state = {"无上限", "无上限", "无上限", "无上限", "无上限", "无上限", "无上限", "无上限", "无上限", "-30%"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_rankrule);

        GridView LevelGrid = (GridView)findViewById(R.id.LevelGrid);
        ListView RewardList = (ListView)findViewById(R.id.RewardList);
        ListView DailyList = (ListView)findViewById(R.id.DailyList);
        ListView DeductList = (ListView)findViewById(R.id.DeductList);

        // One list per view, where each HashMap becomes one grid cell or one list row.
        ArrayList<HashMap<String, Object>> LevelGridItem = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> RewardListItem = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> DailyListItem = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> DeductListItem = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < Level_num.length; i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Level_num", Level_num[i]);
            map.put("Point_num", Point_num[i]);
            LevelGridItem.add(map);
        }

        for (int i = 0; i < OnetimeReward_item.length; i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("OnetimeReward_item", OnetimeReward_item[i]);
            map.put("OnetimeReward_value", OnetimeReward_value[i]);
            map.put("OnetimeReward_state", OnetimeReward_state[i]);
            RewardListItem.add(map);
        }

        for (int i = 0; i < Daily_item.length; i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Daily_item", Daily_item[i]);
            map.put("Daily_value", Daily_value[i]);
            map.put("Daily_state", Daily_state[i]);
            DailyListItem.add(map);
        }

        for (int i = 0; i < Deduct_item.length; i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Deduct_item", Deduct_item[i]);
            map.put("Deduct_value", Deduct_value[i]);
            map.put("Deduct_state", Deduct_state[i]);
            DeductListItem.add(map);
        }

        // Position k in a From array binds the map value under that key to the view id at position
        // k of the To array.
        String[] LevelFrom = {"Level_num", "Point_num"};
        String[] RewardFrom = {"OnetimeReward_item", "OnetimeReward_value", "OnetimeReward_state"};
        String[] DailyFrom = {"Daily_item", "Daily_value", "Daily_state"};
        String[] DeductFrom = {"Deduct_item", "Deduct_value", "Deduct_state"};

        // List rows use three text cells and grid cells use two, each in its own item layout, so
        // the ids ItemText1 and ItemText2 are shared by name only.
        int[] ListTo = {R.id.ItemText1, R.id.ItemText2, R.id.ItemText3};
        int[] GridTo = {R.id.ItemText1, R.id.ItemText2};

        SimpleAdapter LevelSimpleAdapter = new SimpleAdapter(this, LevelGridItem,
                R.layout.item_grid_rankrule, LevelFrom, GridTo);
        LevelGrid.setAdapter(LevelSimpleAdapter);
        SimpleAdapter RewardSimpleAdapter = new SimpleAdapter(this, RewardListItem,
                R.layout.item_list_rankrule, RewardFrom, ListTo);
        RewardList.setAdapter(RewardSimpleAdapter);
        // Must come after setAdapter, since the helper returns early when there is no adapter; for
        // example, the 4-row reward list ends up at 4 times its layout height.
        setListViewHeightBasedOnChildren(RewardList);
        SimpleAdapter DailySimpleAdapter = new SimpleAdapter(this, DailyListItem,
                R.layout.item_list_rankrule, DailyFrom, ListTo);
        DailyList.setAdapter(DailySimpleAdapter);
        setListViewHeightBasedOnChildren(DailyList);
        SimpleAdapter DeductSimpleAdapter = new SimpleAdapter(this, DeductListItem,
                R.layout.item_list_rankrule, DeductFrom, ListTo);
        DeductList.setAdapter(DeductSimpleAdapter);
        setListViewHeightBasedOnChildren(DeductList);

        Intent intent = getIntent();
        jifen = intent.getIntExtra("credits", 0);
        tv_mineinfo_level = (TextView)findViewById(R.id.tv_mineinfo_level);
        tv_mineinfo_credits = (TextView)findViewById(R.id.tv_mineinfo_credits);
        // Concatenation makes a String, because TextView.setText(int) would treat the number as a
        // resource id.
        tv_mineinfo_credits.setText(jifen+"");
        tv_mineinfo_level.setText(Utilities.getLevelFromCredit(jifen));
    }

    // Scales the list's layout height (one row's height) by the number of rows.
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to count, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is multiplied in place, so a second call compounds it: a 40px height with 17
        // rows becomes 680 after one call and 11560 after two.
        params.height *= listAdapter.getCount();
        // Setting the params back is what requests a new layout; changing the field alone does not
        // re-measure the view.
        listView.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        // These lifecycle overrides only log under the tag "log" before delegating, and change no
        // state.
        Log.e("log", "rankrule onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.e("log", "rankrule onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.e("log", "rankrule onDestroy");
        super.onDestroy();
    }
}
