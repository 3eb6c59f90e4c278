/*
 * Robolectric tests of the collect page in MainActivity. Before each test the send-history,
 * picture-favourite and collected-collection stores are cleared. Two collections are then added
 * and the page is opened. Tests pick rows of the list by index and check the shared picture grid,
 * the title bar and the stores. Row 0 is history and row 1 is favourites. Rows 2 and 3 are the
 * added collections, in the order they were added.
 */
package cn.garlania.kichikumoji;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.PictureItem;
import cn.garlania.kichikumoji.data.SendHistory;
import cn.garlania.kichikumoji.data.UserCollectCollection;
import cn.garlania.kichikumoji.data.UserCollectPicture;
import cn.garlania.kichikumoji.ui.activity.MainActivity;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The collect page: send history, picture favourites, then the collected collections 101 and 202.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    /**
     * Set again by collectPage before every test, so no view carries over from an earlier test's
     * activity.
     */
    private MainActivity main;
    /**
     * The list of category rows; picking one decides what the grid below shows.
     */
    private ListView rows;
    /**
     * One grid is shared by every row; its adapter count is what the tests read after each choice
     * or store change.
     */
    private RecyclerView grid;

    /**
     * Goes through Gson, so only tid, title and thumlink are set. The cover link points at the
     * test server; tid 101 gives <base>/img/cover/101.png.
     */
    static CollectionItem collection(int tid, String title) {
        return new Gson().fromJson("{\"tid\":" + tid + ",\"title\":\"" + title + "\",\"thumlink\":\""
                + TestApp.server().getBaseUrl() + "/img/cover/" + tid + ".png\"}", CollectionItem.class);
    }

    /**
     * Uses the same server link for both link arguments and a fixed date; eid 1050 gives
     * <base>/img/pic/1050.png.
     */
    static PictureItem picture(int eid) {
        String link = TestApp.server().getBaseUrl() + "/img/pic/" + eid + ".png";
        return new PictureItem(eid, link, link, "2016-05-01");
    }

    @Before
    public void collectPage() throws Exception {
        // The stores are cleared before the activity is made, so the page opens with exactly the
        // two fixed rows plus the two collections added next.
        SendHistory.getInstance().get().clear();
        UserCollectPicture.getInstance().get().clear();
        UserCollectCollection.getInstance().get().clear();
        // Insertion order sets row order: 101 lands on row 2 and 202 on row 3.
        UserCollectCollection.getInstance().add(collection(101, "熊猫人斗图"));
        UserCollectCollection.getInstance().add(collection(202, "汪星人"));
        main = TestApp.main();
        main.findViewById(R.id.main_collect_btn).performClick();
        rows = (ListView) main.findViewById(R.id.collectlist);
        grid = (RecyclerView) main.findViewById(R.id.picturegrid);
    }

    /**
     * The title is reached through TestApp.collectTitle rather than main.findViewById.
     */
    private String title() {
        return ((TextView) TestApp.collectTitle(main, R.id.tittle_center_text)).getText().toString();
    }

    private void choose(int row) {
        // Passes row - 2 as the item id, so row 3 gives id 1 and row 0 gives -2.
        rows.performItemClick(rows.getChildAt(row), row, row - 2);
    }

    private void back() {
        // Only an ACTION_DOWN event is sent, with no matching ACTION_UP.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsFillTheGridAndFollowTheStores() {
        // Two fixed rows plus the two collections from setup.
        assertEquals(4, rows.getCount());
        // the two fixed rows show the app's own pictures, fetched by res:// URI
        for (int icon : new int[] {R.mipmap.collect_his_icon, R.mipmap.collect_pics_icon}) {
            DataSource<?> picture = Fresco.getImagePipeline().fetchDecodedImage(
                    ImageRequest.fromUri("res://" + main.getPackageName() + "/" + icon), null);
            // The pipeline loads asynchronously, so the test polls until the source finishes
            // before asking whether it failed.
            assertTrue(TestApp.await(picture::isFinished));
            assertFalse(picture.hasFailed());
        }
        // History was cleared in setup. Adding to the store with no new row choice still changes
        // the count, so the grid follows the store live.
        assertEquals(0, grid.getAdapter().getItemCount());
        SendHistory.getInstance().add(picture(1050));
        assertEquals(1, grid.getAdapter().getItemCount());

        choose(1);
        assertEquals("表情收藏", title());
        UserCollectPicture.getInstance().collect(picture(1001));
        UserCollectPicture.getInstance().collect(picture(1002));
        // Favourites start empty after setup, so the two collects give exactly 2.
        assertEquals(2, grid.getAdapter().getItemCount());

        choose(3);
        assertEquals("收藏:汪星人", title());
        // The collection's pictures come from the server asynchronously, so the count of 5 is
        // awaited, not read at once.
        assertTrue(TestApp.await(() -> grid.getAdapter().getItemCount() == 5));
    }

    @Test
    public void collectionErrorAfterLeavingItsRowRetriesThatCollectionThenToasts() {
        // The count is taken first, so only requests made by this test are measured.
        int before = TestApp.server().requestCount("/collection/202");
        TestApp.server().setDown(true);
        // Starts the load of collection 202 while the server is down, then leaves the row at once.
        choose(3);
        choose(0);
        assertTrue(TestApp.await(() -> TestApp.toasted(main.getString(R.string.network_error))));
        // 4 requests means one first try plus three retries. They all go to collection 202 even
        // though row 0 is chosen by then. The title stays on row 0.
        assertEquals(4, TestApp.server().requestCount("/collection/202") - before);
        assertEquals("历史", title());
    }

    @Test
    public void editModeRemovesCollectionAfterDialogAndFavouriteByItsMask() {
        TextView edit = (TextView) TestApp.collectTitle(main, R.id.tittle_right_action_text);
        choose(3);
        // Enters edit mode; the label switching to 完成 is the visible proof.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());

        // removing row 2 keeps row 汪星人 chosen, now at row 2
        choose(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog removes collection 101. idle(10) lets the removal and the list
        // refresh run before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(10);
        assertFalse(UserCollectCollection.getInstance().contains(collection(101, "")));
        assertEquals(3, rows.getCount());
        assertEquals("收藏:汪星人", title());

        UserCollectPicture.getInstance().collect(picture(1001));
        choose(1);
        // Builds and binds the first cell by hand, so the test does not depend on the grid having
        // laid out its children.
        RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(cell, 0);
        View mask = cell.itemView.findViewById(R.id.pic_del_mask);
        // In edit mode each favourite cell shows a delete mask, and tapping it removes that
        // picture from the store.
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertFalse(UserCollectPicture.getInstance().contains(picture(1001)));
        assertEquals(0, grid.getAdapter().getItemCount());

        // Leaving edit mode puts the label back to 编辑.
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void backLeavesEditModeThenClosesDrawerThenGoesToSquare() {
        TextView edit = (TextView) TestApp.collectTitle(main, R.id.tittle_right_action_text);
        // Enters edit mode, then opens the drawer from the left title image. slide is called to
        // settle the drawer.
        edit.performClick();
        TestApp.collectTitle(main, R.id.tittle_left_img).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        TestApp.slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, the label already reads 编辑 again.
        assertEquals("编辑", edit.getText().toString());

        edit.performClick();
        // Edit mode is entered again; the first back only leaves it and keeps the drawer open.
        back();
        assertEquals("编辑", edit.getText().toString());
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The second back closes the drawer; slide lets it finish before visibility is checked.
        back();
        TestApp.slide(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        back();
        // The third back moves the view pager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
