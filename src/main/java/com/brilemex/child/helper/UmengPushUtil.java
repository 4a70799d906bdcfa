/*
 * Sets up the Umeng push agent and keeps its state in static fields shared by every caller.
 * createPushAgentInstance must run first: it initialises the SDK, installs a notification builder
 * and a click handler, and starts registration. The registration callback records the device token
 * and the registered and enabled flags. The alias, enable and status methods read or change that
 * state, and they do nothing or return false until the agent exists. A separate group of methods
 * reads the text color of the default notification layout to judge whether it is far from black.
 */
package com.brilemex.child.helper;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.IApplication;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.R;
import com.brilemex.child.sdk.Util;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.Map;

public class UmengPushUtil {
    private static final String TAG = "childedu.UmengPushUtil";
    /**
     * Set only by createPushAgentInstance and null until then; the alias, enable and status
     * methods check it before acting.
     */
    private static PushAgent mPushAgent = null;
    /**
     * Device token from a successful registration; it stays null until the register callback
     * succeeds, and onFailure never resets it.
     */
    public static String deviceToken = null;
    /**
     * Both flags are written from asynchronous SDK callbacks, so they hold the last reported
     * outcome, not the state right after a call returns.
     */
    private static boolean mIsPushAgentRegister = false;
    private static boolean mIsPushAgentEnabled = false;
    private static Handler handler = null;

    public static void createPushAgentInstance(IApplication application){

        // 友盟消息推送调试
        UMConfigure.setLogEnabled(true);
        // Initialises the SDK with the application context before the push agent is obtained and
        // configured below.
        UMConfigure.init(application.getApplication(), 1,
                "YOUR_UMENG_APP_KEY");

        mPushAgent = PushAgent.getInstance(application.getApplication());
        mPushAgent.setDebugMode(true);
        mPushAgent.setNotificationPlaySound(1); //sdk开启通知声音

        UmengMessageHandler messageHandler = new UmengMessageHandler()
        {
            // Builds the notification for each incoming message; a null context or message yields
            // null. Only builder_id 0 gets the layout built here, and any other id falls back to
            // the SDK default.
            @Override
            public Notification getNotification(Context context, UMessage msg)
            {
                Notification notification = null;
                if (context == null || msg == null) {
                    return notification;
                }
                switch (msg.builder_id) {
                    case 0:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setContentTitle(msg.title);
                        builder.setContentText(msg.text);
                        int smallIcon;
                        // The small icon depends on the app variant, checked against the
                        // application context rather than the context passed in.
                        if (Util.isKindergarten(ApplicationHolder.getInstance().getContext())) {
                            smallIcon = R.drawable.app_icon_kindergarten_small;
                        } else {
                            smallIcon = R.drawable.ic_about_logo_small;
                        }
                        builder.setSmallIcon(smallIcon);
                        builder.setTicker(msg.ticker);
                        builder.setAutoCancel(true);
                        // When extras are present, time and type must both parse as integers.
                        Map<String ,String> extra = msg.extra;
                        if (extra != null) {
                            int time = Integer.parseInt(extra.get("time"));
                            int type = Integer.parseInt(extra.get("type"));
                            // messages of type 1001 older than an hour show a generic tip instead
                            if (type == 1001) {
                                // time is in seconds since the epoch: a message stamped 4000
                                // seconds ago gives 4000 >= 3600, so its ticker and text become
                                // the push_msg_tip string while the title stays.
                                if ((System.currentTimeMillis() / 1000 - time) >= 3600) {
                                    String pushTip = ApplicationHolder.getInstance().getContext().getResources().getString(R.string.push_msg_tip);
                                    builder.setTicker(pushTip);
                                    builder.setContentText(pushTip);
                                }
                            }
                        }

                        notification = builder.build();
                        break;
                    default:
                        //默认为0，若填写的builder_id并不存在，也使用默认。
                        notification = super.getNotification(context, msg);
                        break;
                }
                return notification;
            }
        };

        // The builder above and the click handler below replace the SDK defaults for messages
        // handled by this agent.
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new NotificationClickHandler();
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // Registration completes asynchronously, and until a callback runs both flags keep their
        // previous values. Success marks the agent both registered and enabled, and failure clears
        // both.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.v(TAG, "device token: " + deviceToken);
                UmengPushUtil.deviceToken = deviceToken;
                mIsPushAgentRegister = true;
                mIsPushAgentEnabled = true;
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "register failed: " + s + " " + s1);
                mIsPushAgentRegister = false;
                mIsPushAgentEnabled = false;
            }
        });
    }

    /**
     * Handles taps on push notifications: it forwards payload extras to the home activity of the
     * running variant, and shows custom-action text as a toast.
     */
    private static class NotificationClickHandler extends UmengNotificationClickHandler {


        @Override
        public void openActivity(Context context, UMessage message) {
            Intent intent = new Intent();
            Map<String ,String> extra = message.extra;
            if(extra == null || !extra.containsKey("type")) {
                //无任何推送提醒
                return;
            }
            try {

                int type = Integer.parseInt(extra.get("type"));
                int link_id = Integer.parseInt(extra.get("link_id"));
                int info_id = Integer.parseInt(extra.get("info_id"));
                String title = Util.nullAsNil(extra.get("title"));
                String var1 = Util.nullAsNil(extra.get("var1"));

                // NEW_TASK is required because a click handler's context need not be an Activity,
                // and Android requires this flag when starting an activity from a non-Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", type);
                intent.putExtra("link_id", link_id);
                intent.putExtra("info_id", info_id);
                intent.putExtra("title", title);
                intent.putExtra("var1", var1);
                // Marks this launch as coming from a notification tap for the receiving activity.
                intent.putExtra("is_push", true);

                String pkgName;
                String clsName;

                // The target is picked by the same variant check used for the small icon, and
                // PluginUtil.startActivity is given the package and class names explicitly.
                if (Util.isKindergarten(ApplicationHolder.getInstance().getContext())) {
                    pkgName = "com.zennotra.kindergarten";
                    clsName = "com.zennotra.kindergarten.KindergartenHomepageActivity";
                } else {
                    pkgName = "com.brilemex.child";
                    clsName = "com.brilemex.child.activity.HomepageActivity";
                }
                PluginUtil.startActivity(context, intent, pkgName, clsName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Shows the message's custom payload as a long toast; no activity is started.
            Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when the default notification text color is not similar to black; white text, for
     * example, is about 441.7 from black, above the 180 threshold, so this returns true.
     */
    public static boolean isDarkNotificationTheme(Context context)
    {
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }

    /**
     * Builds an empty notification and inflates its default content layout to read the system text
     * color. The color of the android.R.id.title view is used when that view exists, and findColor
     * searches the tree only otherwise.
     */
    public static int getNotificationColor(Context context)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.build();
        int layoutId = notification.contentView.getLayoutId();
        ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(context).inflate(layoutId, null, false);
        Log.v(TAG, "item = " + viewGroup.getChildAt(0).getClass().getName());
        return viewGroup.findViewById(android.R.id.title) != null
                ? ((TextView)viewGroup.findViewById(android.R.id.title)).getCurrentTextColor() :
                findColor(viewGroup);
    }

    private static boolean isSimilarColor(int baseColor, int color) {
        // OR-ing with 0xff000000 forces full alpha, so only the RGB channels are compared.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        // Euclidean distance in RGB space: black against 0xff666666 gives sqrt(3 × 102²) ≈ 176.7,
        // under 180, so similar; black against white gives about 441.7, so not similar.
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        final double THRESHOLD = 180.0;
        return value < THRESHOLD;
    }

    /**
     * Breadth-first search over the view tree: nested groups are queued at the back, and the first
     * TextView whose color is not -1 (0xffffffff, opaque white) ends the search. Returns
     * Color.TRANSPARENT (0) when no such TextView exists.
     */
    private static int findColor(ViewGroup viewGroupSource)
    {
        int color = Color.TRANSPARENT;
        LinkedList<ViewGroup> viewGroups = new LinkedList<>();
        viewGroups.add(viewGroupSource);
        while (viewGroups.size() > 0)
        {
            ViewGroup viewGroup1 = viewGroups.getFirst();
            for (int i = 0; i < viewGroup1.getChildCount(); i++)
            {
                if (viewGroup1.getChildAt(i) instanceof ViewGroup)
                {
                    viewGroups.add((ViewGroup)viewGroup1.getChildAt(i));
                }
                else if (viewGroup1.getChildAt(i) instanceof TextView)
                {
                    if (((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor() != -1){
                        color = ((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor();
                        return color;
                    }
                }
            }

            // Drops the processed group from the head of the queue, so each group is visited once.
            viewGroups.remove(viewGroup1);
        }
        return color;
    }

    public static void startUmengPushService(Context context) {
        // Gets the agent from the given context directly, so this call does not depend on
        // mPushAgent having been set.
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * Called only when an alias is added successfully; a failure produces no call.
     */
    public interface AliasCallBack{
        void onMessage();
    }

    /**
     * Returns without acting when the agent does not exist yet or Util.isNullOrNil holds for
     * either string; the result arrives later through the SDK callback.
     */
    public static void addPushAgentAlias(String alias, String aliasType, final AliasCallBack callBack) {

        if (mPushAgent == null ||
                Util.isNullOrNil(alias) ||
                Util.isNullOrNil(aliasType)) {
            return;
        }

        try {
            mPushAgent.addAlias(alias, aliasType, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    if (isSuccess) {
                        if (callBack != null) {
                            callBack.onMessage();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False before the agent exists; otherwise the flag follows the last successful register,
     * enable or disable callback.
     */
    public static boolean judgePushAgentEnable(){
        if(mPushAgent == null){
            return false;
        }
        return mIsPushAgentEnabled;
    }

    /**
     * Same pattern for the registered flag, which only the register callback sets.
     */
    public static boolean isPushAgentRegistered(){
        if(mPushAgent == null){
            return false;
        }
        return mIsPushAgentRegister;
    }

    /**
     * Requests enable or disable asynchronously and is ignored before the agent exists. The flag
     * changes only in the success callback; a failure is just logged and leaves the flag as it
     * was.
     */
    public static void enablePushAgent(boolean enabled) {
        if(mPushAgent != null){
            if (enabled) {
                mPushAgent.enable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                        mIsPushAgentEnabled = true;
                        Log.v(TAG, "PushAgent enable success");
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        Log.v(TAG, "PushAgent enable failure");
                    }
                });
            } else {
                mPushAgent.disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                        Log.v(TAG, "PushAgent disable success");
                        mIsPushAgentEnabled = false;
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        Log.v(TAG, "PushAgent disable failure");
                    }
                });
            }
        }

    }


}
