/*
 * Robolectric tests of the search page, pager item 2. They cover hot tags shown in an empty-state
 * list while nothing is searched; searching by button, by the enter key and by tapping a tag;
 * loading the next page of results; and the back key. searchPage opens a main screen already on
 * that page. pictures counts results through the grid's wrapped adapter. tag reads one tag's text
 * past the list's header views.
 */
package cn.garlania.kichikumoji;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.stub.ApiServer;
import cn.garlania.kichikumoji.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The search page; the stand-in has 43 pictures tagged 斗图, and the page asks 30 at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static MainActivity searchPage() throws Exception {
        MainActivity main = TestApp.main();
        main.findViewById(R.id.main_search_btn).performClick();
        return main;
    }

    static int pictures(MainActivity main) {
        // The grid's adapter wraps the one that holds the results, so the count is taken from the
        // wrapped adapter.
        ListAdapter adapter = ((GridView) main.findViewById(R.id.searchGridview)).getAdapter();
        return ((WrapperListAdapter) adapter).getWrappedAdapter().getCount();
    }

    static String tag(ListView tags, int index) {
        // Builds the view at index past any header views and reads its text, so index 0 is the
        // first tag.
        return ((TextView) tags.getAdapter().getView(tags.getHeaderViewsCount() + index, null, tags)).getText().toString();
    }

    @Test
    public void builtInTagsWhileServerFailsThenServersAndTagTapSearches() throws Exception {
        final ApiServer server = TestApp.server();
        server.setDown(true);
        ApiCache.getInstance().cleanCache();
        final int before = server.requestCount("/hot");
        MainActivity offline = TestApp.<MainActivity>start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        ListView builtIn = (ListView) offline.findViewById(R.id.empty_view);
        // The count is taken as a difference from before, so requests made earlier in the run do
        // not count.
        assertTrue(TestApp.await(() -> server.requestCount("/hot") - before == 4));
        assertEquals("猫", tag(builtIn, 0));

        final MainActivity main = searchPage();
        final ListView tags = (ListView) main.findViewById(R.id.empty_view);
        assertTrue(TestApp.await(() -> "斗图".equals(tag(tags, 0))));
        tags.getAdapter().getView(tags.getHeaderViewsCount() + 1, null, tags).performClick();
        assertEquals("熊猫", ((EditText) main.findViewById(R.id.search_edit)).getText().toString());
        assertTrue(TestApp.await(() -> pictures(main) == 15));
    }

    @Test
    public void buttonSearchesLoadsMoreAndBackClearsThenLeaves() throws Exception {
        final MainActivity main = searchPage();
        EditText edit = (EditText) main.findViewById(R.id.search_edit);
        View button = main.findViewById(R.id.search_btn);
        // Blank text hides the search button; any non-blank text shows it.
        edit.setText("  ");
        assertEquals(View.GONE, button.getVisibility());
        edit.setText("斗图");
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // A wait dialog shows while the first request runs and is gone once the first 30 results
        // arrive.
        assertTrue(TestApp.await(() -> pictures(main) == 30));
        assertFalse(wait.isShowing());

        // a fling to the end of the grid asks for page 2
        final GridView grid = (GridView) main.findViewById(R.id.searchGridview);
        // A fling of 20000 reaches the end of the grid and asks for the next page. 43 in all means
        // page 2 adds 13.
        grid.fling(20000);
        assertTrue(TestApp.await(() -> pictures(main) == 43));

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // On the search page, the first back clears the results and the text but stays on item 2;
        // the second back moves to item 1.
        back(main);
        assertEquals(0, pictures(main));
        assertEquals("", edit.getText().toString());
        assertEquals(2, pager.getCurrentItem());
        back(main);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void noResultShowsTipAndTagsAndErrorToasts() throws Exception {
        final MainActivity main = searchPage();
        EditText edit = (EditText) main.findViewById(R.id.search_edit);
        final View tip = main.findViewById(R.id.empty_view_head_tip);
        edit.setText("没有这种表情");
        // The enter key searches too. With no result, the tip header and the tag list both show.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(TestApp.await(() -> tip.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());

        // With the server down, the same search ends in a 网络错误 toast instead.
        TestApp.server().setDown(true);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(TestApp.await(() -> TestApp.toasted("网络错误")));
    }

    /**
     * Sends only the key-down half of a back press.
     */
    static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
