/*
 * Shows a completion screen for a drawing video, with the participant count from the result data
 * and one of four images chosen by average score. init reads the result data, total score and
 * count from the fragment arguments, finds the views, and registers this fragment as the click
 * listener for the five share rows.
 */
package com.brilemex.child.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;

public class DrawVideoCompleteFragment extends BaseFragment implements View.OnClickListener {


    private ImageView completeIv;
    private TextView shitPeopleNumberTv;
    private ImageView friendIv;
    private LinearLayout friendLl;
    private ImageView weChatIv;
    private LinearLayout weChatLl;
    private ImageView weboIv;
    private LinearLayout weboLl;
    private ImageView qqIv;
    private LinearLayout qqLl;
    private ImageView spaceIv;
    private LinearLayout spaceLl;

    private ResultDrawVideoCompleteData mResultDrawVideoCompleteData;

    private int totalScore;
    private int size;//挂图的数目

    private int dubbing_id;


    public static DrawVideoCompleteFragment newInstance() {
        return new DrawVideoCompleteFragment();
    }

    @Override
    public void init() {

        // The arguments must hold all three keys. total_score and size are unboxed from Integer,
        // so a missing key throws NullPointerException, and size 0 makes the division below throw
        // ArithmeticException.
        mResultDrawVideoCompleteData = (ResultDrawVideoCompleteData) getArguments().get("key_draw_video_complete");

        totalScore = (Integer) getArguments().get("total_score");

        size = (Integer) getArguments().get("size");

        completeIv = (ImageView) mRootView.findViewById(R.id.complete_iv);

        shitPeopleNumberTv = (TextView) mRootView.findViewById(R.id.shit_people_number);

        friendLl = (LinearLayout) mRootView.findViewById(R.id.friend_ll);
        friendLl.setOnClickListener(this);
        friendIv = (ImageView) mRootView.findViewById(R.id.friend_iv);

        weChatLl = (LinearLayout) mRootView.findViewById(R.id.weChat_ll);
        weChatLl.setOnClickListener(this);
        weChatIv = (ImageView) mRootView.findViewById(R.id.weChat_iv);

        weboLl = (LinearLayout) mRootView.findViewById(R.id.webo_ll);
        weboLl.setOnClickListener(this);
        weboIv = (ImageView) mRootView.findViewById(R.id.webo_iv);

        qqLl = (LinearLayout) mRootView.findViewById(R.id.qq_ll);
        qqLl.setOnClickListener(this);
        qqIv = (ImageView) mRootView.findViewById(R.id.qq_iv);

        spaceLl = (LinearLayout) mRootView.findViewById(R.id.space_ll);
        spaceLl.setOnClickListener(this);
        spaceIv = (ImageView) mRootView.findViewById(R.id.space_iv);

        // The average uses integer division; for example, totalScore 250 with size 3 gives 83,
        // which selects the good image.
        updataUI(mResultDrawVideoCompleteData, totalScore / size);


    }

    @Override
    public int getLayoutID() {
        return R.layout.draw_video_complete_fragment;
    }

    @Override
    public void onClick(View view) {

    }

    private void updataUI(ResultDrawVideoCompleteData resultDrawVideoCompleteData, int score) {
        // The participant count comes from the nested data object, so getData() must not be null.
        int shitPeopleCount = resultDrawVideoCompleteData.getData().getPeople();
        shitPeopleNumberTv.setText(String.valueOf(shitPeopleCount));

        // The bands are 0–19, 20–39, 40–79 and 80–100. A score outside 0–100 leaves the image as
        // it was in the layout.
        if (score >= 0 && score < 20) {
            completeIv.setImageResource(R.drawable.ic_very_shit_iv);
        } else if (score >= 20 && score < 40) {
            completeIv.setImageResource(R.drawable.ic_shit_iv);
        } else if (score >= 40 && score < 80) {
            completeIv.setImageResource(R.drawable.ic_normal_iv);
        } else if (score >= 80 && score <= 100) {
            completeIv.setImageResource(R.drawable.ic_good_iv);
        }
    }


}
