/*
 * A developer test screen. Its public methods each take one View, in the shape of click handlers,
 * and each starts one app screen, sometimes with fixed extras, or calls a ForumBusiness test
 * request. forumBusiness is created in onCreate and shared by the server test, the cancel test,
 * the image upload after a pick, and the back press, which cancels its requests. getGeo parses a
 * built-in JSON sample and logs the quoted code values. Image picking goes through
 * AlertButtonActivity with request code 3, and onActivityResult scales the chosen image into a
 * file before uploading it.
 */
package com.brilemex.child.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.SplashActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.activity.forum.ForumPostActivity;
import com.brilemex.child.activity.forum.ForumReplyActivity;
import com.brilemex.child.activity.forum.SubForumActivity;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.activity.mine.PrivateDetailActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.activity.reg.RegInfoActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.activity.setting.BindThirdPartyActivity;
import com.brilemex.child.activity.setting.MultiAccountActivity;
import com.brilemex.child.activity.setting.PrivacySettingActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：测试demo
 */
public class TestActivity extends BaseActivity{
    private static final String TAG = "TestActivity";

    /**
     * Set in onCreate; every handler that uses it relies on onCreate having run first.
     */
    private ForumBusiness forumBusiness;

    /**
     * Both start at 0 and nothing in this class assigns them again.
     */
    double latitude = 0;
    double longitude = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout is set, so it already exists by the time any button can be
        // pressed.
        forumBusiness = new ForumBusiness(this);
        setContentView(R.layout.activity_test);

    }

    public void goTestListPicActivity(View v){
        startActivity(new Intent(this,TestListPicActivity.class));
    }

    public void goSign(View v){
        startActivity(new Intent(this, SignActivity.class));
    }

    public void goPost(View v){
        startActivity(new Intent(this, ForumPostActivity.class));
    }
    public void goReply(View v){
        startActivity(new Intent(this, ForumReplyActivity.class));
    }

    public void goRankRule(View v){
        startActivity(new Intent(this, RankRuleActivity.class));
    }

    public void goHomepage(View v){
    	// The flag under this key is stored as true in the account preferences before
    	// HomepageActivity starts. That way it is already saved when that screen is created.
    	Utilities.saveBooleanToAccountSharedPreferences(this, "preferences_home_is_normal_oncreate", true);
        startActivity(new Intent(this, HomepageActivity.class));
    }

    public void goSubForum(View v){
        Intent i = new Intent(this, SubForumActivity.class);
        // fid is passed as the string "113", not an int. A receiver that reads it with getIntExtra
        // would get its default value instead.
        i.putExtra("fid","113");
        startActivity(i);
    }

    public void goShare(View v){
        // Starts the same RegInfoActivity as goRegInfo, with no extras.
        startActivity(new Intent(this,RegInfoActivity.class));
    }

    public void goAddMore(View v){
        startActivity(new Intent(this,ForumExpandListActivity.class));
    }

    public void goSplash(View v){
        startActivity(new Intent(this, SplashActivity.class));
    }

    public void goForumMember(View v){
        Intent intent = new Intent(this, CommonListActivity.class);
        // module_code is sent as a string. This handler and goMineExpert differ only in its value,
        // "00020" here and "00021" there, so one CommonListActivity serves both.
        intent.putExtra("module_code", "00020");
        startActivity(intent);
    }

    public void goMineExpert(View v){
        Intent intent = new Intent(this, CommonListActivity.class);
        intent.putExtra("module_code", "00021");
        startActivity(intent);
    }

    public void goRegInfo(View v){
        startActivity(new Intent(this,RegInfoActivity.class));
    }

    public void goMineinfo(View v){
        startActivity(new Intent(this, MineInfoActivity.class));
    }

    public void goPM(View v){
        // The account extra is a fixed two-element string list: "16" at index 0, then a test name
        // at index 1. A receiver must read them by these positions.
        Intent i = new Intent(this, PrivateDetailActivity.class);
        ArrayList<String> array = new ArrayList<String>();
        array.add("16");
        array.add("测试用户十六");
        i.putStringArrayListExtra("account", array);
        startActivity(i);
    }

    public void goGesture(View v){
        startActivity(new Intent(this, PrivacySettingActivity.class));
    }

    public void goBindThirdParty(View v){
        startActivity(new Intent(this, BindThirdPartyActivity.class));
    }

    public void goPullToRefresh(View v){
        startActivity(new Intent(this, TestPullToRefreshActivity.class));
    }

    public void goChangeAccount(View v){
        startActivity(new Intent(this, MultiAccountActivity.class));
    }

    public void goTestLIst(View v){
        startActivity(new Intent(this,TestListLoadActivity.class));
    }

    public void goTestServerWork(View v){
        // Only onSuccess is overridden, so network and server errors fall through to
        // DataResponseCallBack's own handlers. On success it only logs.
        forumBusiness.testServerWork(new DataResponseCallBack(){
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("DataResponseCallBack","onsuccess");
            }
        });
    }

    public void goTestCancelRequest(View v){
        forumBusiness.testCancelRequest();
    }

    public void goTestPic(View v){
        Intent i = new Intent(this,AlertButtonActivity.class);
        // module_code is the int 3 here, unlike the string codes above. The request code is also
        // 3, and it has to match the case in onActivityResult for the picked image to be handled.
        i.putExtra("module_code",3);
        startActivityForResult(i,3);
    }

    public void goTestDatePicker(View v){
        startActivity(new Intent(this,TestDatePicker.class));
    }

    public void getGeo(View v){
        // No location is read here. It parses the embedded sample, a res object plus an inf array
        // whose entries have id, displayorder, code and url. It then collects every code wrapped
        // in double quotes. A JSONException stops the method and is only logged.
        try {
            String s = "  {\"res\":{\"code\":1,\"msg\":\"\"},\"inf\":[{\"id\":\"1\",\"displayorder\":\"1\",\"code\":\":)\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/smile.gif\"},{\"id\":\"2\",\"displayorder\":\"2\",\"code\":\":(\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/sad.gif\"},{\"id\":\"3\",\"displayorder\":\"3\",\"code\":\":D\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/biggrin.gif\"},{\"id\":\"4\",\"displayorder\":\"4\",\"code\":\":\'(\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/cry.gif\"},{\"id\":\"5\",\"displayorder\":\"5\",\"code\":\":@\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/huffy.gif\"},{\"id\":\"6\",\"displayorder\":\"6\",\"code\":\":o\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/shocked.gif\"},{\"id\":\"7\",\"displayorder\":\"7\",\"code\":\":P\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/tongue.gif\"},{\"id\":\"8\",\"displayorder\":\"8\",\"code\":\":$\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/shy.gif\"},{\"id\":\"9\",\"displayorder\":\"9\",\"code\":\";P\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/titter.gif\"},{\"id\":\"10\",\"displayorder\":\"10\",\"code\":\":L\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/sweat.gif\"},{\"id\":\"11\",\"displayorder\":\"11\",\"code\":\":Q\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/mad.gif\"},{\"id\":\"12\",\"displayorder\":\"12\",\"code\":\":lol\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/lol.gif\"},{\"id\":\"13\",\"displayorder\":\"13\",\"code\":\":loveliness:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/loveliness.gif\"},{\"id\":\"14\",\"displayorder\":\"14\",\"code\":\":funk:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/funk.gif\"},{\"id\":\"15\",\"displayorder\":\"15\",\"code\":\":curse:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/curse.gif\"},{\"id\":\"16\",\"displayorder\":\"16\",\"code\":\":dizzy:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/dizzy.gif\"},{\"id\":\"17\",\"displayorder\":\"17\",\"code\":\":shutup:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/shutup.gif\"},{\"id\":\"18\",\"displayorder\":\"18\",\"code\":\":sleepy:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/sleepy.gif\"},{\"id\":\"19\",\"displayorder\":\"19\",\"code\":\":hug:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/hug.gif\"},{\"id\":\"20\",\"displayorder\":\"20\",\"code\":\":victory:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/victory.gif\"},{\"id\":\"21\",\"displayorder\":\"21\",\"code\":\":time:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/time.gif\"},{\"id\":\"22\",\"displayorder\":\"22\",\"code\":\":kiss:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/kiss.gif\"},{\"id\":\"23\",\"displayorder\":\"23\",\"code\":\":handshake\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/handshake.gif\"},{\"id\":\"24\",\"displayorder\":\"24\",\"code\":\":call:\",\"url\":\"http:\\/\\/app.example\\/bbs\\/static\\/image\\/smiley\\/default\\/call.gif\"}]}      ";
            JSONObject json = new JSONObject(s);
            JSONArray array = json.getJSONArray("inf");
            ArrayList<String> codeArray = new ArrayList<String>();
            for(int i=0;i<array.length();i++){
                JSONObject j = array.getJSONObject(i);
                String code = j.getString("code");
                String url = j.getString("url");
                // Each code gets literal quote characters around it. For example, the first
                // entry's code :) is stored as the four-character text ":)" including the quotes.
                codeArray.add("\""+code+"\"");

                Pattern p = Pattern.compile("default.*gif");
                Matcher m = p.matcher(url);
                if(m.find()){
                    m.group();
                }
            }

            // ArrayList.toString joins the items with a comma and a space inside brackets, so the
            // log reads [":)", ":(", ":D", ...] in inf order.
            Log.e(TAG, "codeArray:" + codeArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传测试
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        // Any result other than RESULT_OK, including a cancelled pick, returns before data is
        // touched. So data is only read on success.
        if (resultCode!= Activity.RESULT_OK)
            return ;

        switch (requestCode){
            case 3://选择图片上传 测试
                // The scaled copy always goes to the same path, test/test.jpg under the external
                // storage root. The upload below reads from that path.
                final String outputPicPath = Environment.getExternalStorageDirectory() + "/test/test.jpg";
                Log.e("log","test result ok");
                Uri uri_select = data.getData();
                // The picked content Uri is turned into a file path first, because
                // createBitmapFile takes a path.
                String abPath = Utilities.getRealPathFromURI(this,uri_select);
                // Scaled with 500 and 500 as its size arguments. A null result is treated as no
                // image chosen and shown as a toast, and nothing is uploaded.
                Bitmap b = Utilities.createBitmapFile(abPath,outputPicPath,500,500);
                if(b==null){
                    Utilities.showShortToast(this,"没有选择到图片");
                }else{
                    // Uploads the written copy at outputPicPath, not the original file, and on
                    // success logs the message from the API response.
                    forumBusiness.uploadGalleryFile(outputPicPath, new DataResponseCallBack() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Log.e("log",Utilities.getApiMsg(json));
                        }
                    });
                }
                break;
        }
    }

    public void onBackPressed(){
        // Requests still pending on forumBusiness are cancelled before the normal back handling
        // closes the activity.
        Log.e(TAG,"onBackPressed 取消加载！");
        forumBusiness.cancelRequests();
        super.onBackPressed();
    }

}
