/*
 * Walks the platform hub's video and news tabs as logged-in user 7, with BackendStub answering the
 * video types, videos and news posts. row waits until the list has bound its first item, then
 * returns a view from that row. The video tab is checked from list to player, and the news tab up
 * to saving a post's pictures.
 */
package com.elritix.business;

import static com.elritix.point.PointTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.common.VideoShowActivity;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Community videos, news and share material, the platform hub's middle tabs. */
public class BusinessTest extends AppTestBase {

    private static View row(RecyclerView list, int id) {
        // findViewHolderForAdapterPosition stays null until the adapter has bound and laid out
        // position 0, so the wait guards the lookup below.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void watchAVideoAndSaveNewsPictures() throws Exception {
        UserStoreManager.saveUserSession("7", "tok");
        BackendStub.answer("business/getVideoClassify", "[{\"id\":\"c1\",\"classifyName\":\"养生\"}]");
        BackendStub.answer("business/getVideos", "[{\"titleContent\":\"晨练\",\"classifyName\":\"养生\",\"videoUrl\":\"http://127.0.0.1/v.mp4\"}]");
        BackendStub.answer("business/businessInfos", "[{\"content\":\"新品\",\"imgs\":\"http://127.0.0.1/a.jpg\"}]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        tap(home.findViewById(R.id.rb_home_video));
        // list_rv exists only once the video tab's fragment has made its view. The first video
        // type, c1, is then sent as typeId.
        assertTrue(idleUntil(() -> home.findViewById(R.id.list_rv) != null));
        RecyclerView videos = home.findViewById(R.id.list_rv);
        assertEquals("晨练", ((TextView) row(videos, R.id.tv_content)).getText().toString());
        assertEquals("c1", BackendStub.last("business/getVideos").fields.get("typeId"));
        // go_to_video on the first row opens the video screen, whose title repeats the row's
        // titleContent.
        tap(row(videos, R.id.go_to_video));
        VideoShowActivity video = next(home, VideoShowActivity.class);
        assertEquals("晨练", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());

        tap(home.findViewById(R.id.rb_home_news));
        // The news list is looked up in the manager's fourth fragment, and its request carries
        // type 1.
        RecyclerView news = (RecyclerView) home.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.list_rv);
        assertTrue(BackendStub.requests().stream().anyMatch(r -> r.path.equals("business/businessInfos") && "1".equals(r.fields.get("type"))));
        // Saving a post's pictures ends here in the 请先安装微信 toast.
        tap(row(news, R.id.tv_save));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
