/*
 * Tests of SubCollectionActivity. It is started with the collection's JSON in the KEY_COLLECTION
 * extra. openLoaded waits for the full grid, and PopupTest reuses it too. The tests cover the info
 * text, banner and GIF masks, cell context, the collect star, and unreadable extras.
 */
package cn.garlania.kichikumoji;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.data.UserCollectCollection;
import cn.garlania.kichikumoji.ui.activity.SubCollectionActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubCollectionTest {

    static SubCollectionActivity open(String collectionJson) throws Exception {
        // TestApp.server() is called before the activity is started, and its result is not kept.
        TestApp.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCollectionActivity.class);
        intent.putExtra(SubCollectionActivity.KEY_COLLECTION, collectionJson);
        return TestApp.<SubCollectionActivity>start(intent).get();
    }

    /**
     * Sub-collection 101 of the stand-in: no description, a banner, eight pictures, the third a GIF.
     */
    static SubCollectionActivity openLoaded() throws Exception {
        // content is empty, so the info line is hidden.
        SubCollectionActivity sub = open("{\"tid\":101,\"parent_id\":\"1\",\"title\":\"熊猫人斗图\",\"content\":\"\"}");
        final RecyclerView grid = (RecyclerView) sub.findViewById(R.id.subcollect_gird);
        // One banner item plus eight picture cells; the load is asynchronous, so the count is
        // awaited.
        assertTrue(TestApp.await(() -> grid.getAdapter().getItemCount() == 1 + 8));
        return sub;
    }

    @Test
    public void showsPicturesBannerAndGifMasks() throws Exception {
        SubCollectionActivity sub = openLoaded();
        assertEquals("熊猫人斗图", ((TextView) sub.findViewById(R.id.tittle_center_text)).getText());
        assertEquals(View.GONE, sub.findViewById(R.id.subcollect_info).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.subcollect_banner).getVisibility());

        RecyclerView grid = (RecyclerView) sub.findViewById(R.id.subcollect_gird);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A single type-1 holder is bound twice. Position 3, the GIF, shows the mask; rebinding
        // the same holder at position 1 hides it again.
        RecyclerView.ViewHolder gif = adapter.createViewHolder(grid, 1);
        adapter.bindViewHolder(gif, 3);
        assertEquals(View.VISIBLE, gif.itemView.findViewById(R.id.subcollect_gif_mask).getVisibility());
        adapter.bindViewHolder(gif, 1);
        assertEquals(View.GONE, gif.itemView.findViewById(R.id.subcollect_gif_mask).getVisibility());
    }

    @Test
    public void cellsOfAScreenStayItsOwnAfterALaterOneCloses() throws Exception {
        SubCollectionActivity first = openLoaded();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCollectionActivity.class);
        intent.putExtra(SubCollectionActivity.KEY_COLLECTION, "{\"tid\":202,\"title\":\"汪星人\",\"content\":\"\"}");
        // A second screen, for tid 202, is started and taken all the way to destroy.
        TestApp.start(intent).pause().stop().destroy();

        RecyclerView grid = (RecyclerView) first.findViewById(R.id.subcollect_gird);
        // Holders made afterwards still take the first screen as their context.
        assertSame(first, grid.getAdapter().createViewHolder(grid, 1).itemView.getContext());
    }

    @Test
    public void starCollectsThenUncollectsTheCollection() throws Exception {
        SubCollectionActivity sub = open("{\"tid\":202,\"title\":\"汪星人\",\"content\":\"狗子的表情\"}");
        // Non-empty content is shown as the info text.
        assertEquals("狗子的表情", ((TextView) sub.findViewById(R.id.subcollect_info)).getText());
        // Only tid is set. It is removed first so the first tap always collects, whatever an
        // earlier test left in the store.
        CollectionItem item = new Gson().fromJson("{\"tid\":202}", CollectionItem.class);
        UserCollectCollection.getInstance().remove(item);
        View star = sub.findViewById(R.id.tittle_right_img);

        // Each tap flips the collected state and toasts to match.
        star.performClick();
        assertTrue(UserCollectCollection.getInstance().contains(item));
        assertTrue(TestApp.toasted("已成功收藏表情包"));
        star.performClick();
        assertFalse(UserCollectCollection.getInstance().contains(item));
        assertTrue(TestApp.toasted("已取消收藏表情包"));
    }

    @Test
    public void badExtraShowsErrorLayout() throws Exception {
        // The extra is not valid JSON, so the error layout replaces the content.
        SubCollectionActivity sub = open("{not json");
        assertEquals(sub.getString(R.string.load_error),
                ((TextView) TestApp.find(sub.findViewById(android.R.id.content), TextView.class)).getText());
    }
}
