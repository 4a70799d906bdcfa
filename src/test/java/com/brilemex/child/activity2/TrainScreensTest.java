package com.brilemex.child.activity2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.brilemex.child.adapter2.TrainingCommentAdapter;
import com.brilemex.child.adapter2.TrainingPhotoAdapter;
import com.brilemex.child.entity.Training;
import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A training's comments and photos against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainScreensTest {

    private static Intent trainingIntent() {
        Training training = new Training();
        training.setUid("2");
        training.setFullname("快乐英语中心");
        return new Intent().putExtra("training", training);
    }

    @Test
    public void postedCommentIsReadBackInTheCommentList() throws Exception {
        ShopScreensTest.signIn(RuntimeEnvironment.getApplication(), "teacher_wang", "654321");
        final TrainCommentActivity post = Robolectric.buildActivity(TrainCommentActivity.class, trainingIntent()).setup().get();
        ((RatingBar) post.findViewById(R.id.rate)).setRating(4);
        ((EditText) post.findViewById(R.id.edit)).setText("外教发音标准");
        post.comment(null);
        ShopScreensTest.waitFor(post::isFinishing);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());

        TrainCommentListActivity list = Robolectric.buildActivity(TrainCommentListActivity.class, trainingIntent()).setup().get();
        final TrainingCommentAdapter adapter = (TrainingCommentAdapter) ((ListView) list.findViewById(R.id.listview)).getAdapter();
        ShopScreensTest.waitFor(() -> adapter.getCount() > 0);
        assertEquals("外教发音标准", adapter.getItem(0).getContent());
        assertEquals(4, adapter.getItem(0).getStars());
        assertEquals("王老师", adapter.getItem(0).getNickname());
    }

    @Test
    public void photoListShowsTheAlbumsAndTheFirstAlbumsPhotos() throws Exception {
        Intent intent = trainingIntent();
        ((Training) intent.getSerializableExtra("training")).setUid("1");
        final TrainPhotoListActivity photos = Robolectric.buildActivity(TrainPhotoListActivity.class, intent).setup().get();
        final RadioGroup tabs = (RadioGroup) photos.findViewById(R.id.radio);
        ShopScreensTest.waitFor(() -> tabs.getChildCount() > 0);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        final TrainingPhotoAdapter first = (TrainingPhotoAdapter) ((GridView) pager.getChildAt(0)).getAdapter();
        ShopScreensTest.waitFor(() -> first.getCount() > 0);
        assertEquals(tabs.getChildCount(), pager.getAdapter().getCount());
        assertEquals(true, first.getItem(0).getUrl().endsWith("/static/train/p1.png"));
    }
}
