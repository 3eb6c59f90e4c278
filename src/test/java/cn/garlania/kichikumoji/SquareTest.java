/*
 * Tests of the square page in MainActivity and of the screens its taps open. loadedSquare waits
 * until a fresh server reply is shown. The tests check the collection rows and the rotating
 * banner. They check that a cached reply shows at once and is then replaced by the server's, with
 * retries and a toast on failure. They also check that taps on banners, grid cells and the more
 * button open WebviewActivity, SubCollectionActivity or CollectionActivity.
 */
package cn.garlania.kichikumoji;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.request.MainpageRequest;
import cn.garlania.kichikumoji.stub.ApiServer;
import cn.garlania.kichikumoji.ui.activity.CollectionActivity;
import cn.garlania.kichikumoji.ui.activity.MainActivity;
import cn.garlania.kichikumoji.ui.activity.SubCollectionActivity;
import cn.garlania.kichikumoji.ui.activity.WebviewActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The square page and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    /**
     * The square page of a new main screen, once the server's reply is shown.
     */
    static ListView loadedSquare() throws Exception {
        // The count is captured before the activity exists, so the wait below needs a request made
        // by this screen.
        final int before = TestApp.server().requestCount("/mainpage");
        MainActivity main = TestApp.main();
        final ListView list = (ListView) main.findViewById(R.id.dashboard_list);
        final PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.dashboard_ptr);
        // All three must hold: a new request was made, the pull-to-refresh finished, and three
        // collection rows sit below the headers.
        assertTrue(TestApp.await(() -> TestApp.server().requestCount("/mainpage") > before && !ptr.isRefreshing()
                && list.getCount() == list.getHeaderViewsCount() + 3));
        return list;
    }

    @Test
    public void squareShowsServerCollectionsAndTurningBanner() throws Exception {
        ListView list = loadedSquare();
        // 熊猫头 has four sub-collections; the square shows three
        GridView grid = (GridView) list.getChildAt(1).findViewById(R.id.gridview);
        // The row's grid adapter holds three cells.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("熊猫头", ((TextView) list.getChildAt(1).findViewById(R.id.name_text)).getText());
        // The reply is stored in ApiCache under the request URL; later tests here depend on that.
        assertTrue(ApiCache.getInstance().hasIt(MainpageRequest.makeRequestURL()));

        final ViewPager banner = TestApp.find(list, ViewPager.class);
        assertEquals(2, banner.getAdapter().getCount());
        // The current page is read and then awaited to change with no input, which shows the
        // banner turns on its own.
        final int shown = banner.getCurrentItem();
        assertTrue(TestApp.await(() -> banner.getCurrentItem() != shown));
    }

    @Test
    public void squareShowsCacheAtOnceThenRetriesThriceAndToasts() throws Exception {
        // Loads once so the cache holds a reply before the server goes down.
        loadedSquare();
        ApiServer server = TestApp.server();
        int before = server.requestCount("/mainpage");

        // every try of the refresh, 200 ms after the page, fails
        server.setDown(true);
        MainActivity main = TestApp.<MainActivity>start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        ListView list = (ListView) main.findViewById(R.id.dashboard_list);
        // The list is full right after start even with the server down, so it was filled from the
        // cache.
        assertEquals(list.getHeaderViewsCount() + 3, list.getCount());
        String error = main.getString(R.string.network_error);
        assertTrue(TestApp.await(() -> TestApp.toasted(error)));
        // 4 requests are one try plus three retries, after which the error toast shows.
        assertEquals(4, server.requestCount("/mainpage") - before);
    }

    @Test
    public void cachedBannersGiveWayToTheServers() throws Exception {
        loadedSquare();
        // an older reply whose first banner the server no longer has
        String url = MainpageRequest.makeRequestURL();
        JsonObject cached = new Gson().fromJson(ApiCache.getInstance().getCache(url), JsonObject.class);
        // deepCopy keeps the URL change from touching the banner still in the list.
        JsonObject gone = cached.getAsJsonArray("baList").get(0).getAsJsonObject().deepCopy();
        String goneUrl = TestApp.server().getBaseUrl() + "/page/gone.html";
        gone.addProperty("url", goneUrl);
        JsonArray banners = new JsonArray();
        banners.add(gone);
        banners.addAll(cached.getAsJsonArray("baList"));
        cached.add("baList", banners);
        // The cache now holds three banners, with the gone one first.
        ApiCache.getInstance().addCache(url, cached.toString());

        ListView list = loadedSquare();
        ViewPager banner = TestApp.find(list, ViewPager.class);
        // Only the server's two banners remain after the fresh load, and no page click opens the
        // gone URL.
        assertEquals(2, banner.getAdapter().getCount());
        // Loops over the pager's attached child views rather than the adapter count.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotEquals(goneUrl, intent.getStringExtra("WEB_URL_KEY"));
        }
    }

    @Test
    public void bannerTapOpensItsPageOrItsCollection() throws Exception {
        ListView list = loadedSquare();
        ViewPager banner = TestApp.find(list, ViewPager.class);
        // Keyed by target class name, so each kind of screen keeps one intent.
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.put(intent.getComponent().getClassName(), intent);
        }
        Intent web = opened.get(WebviewActivity.class.getName());
        String url = TestApp.server().getBaseUrl() + "/page/about.html";
        assertEquals(url, web.getStringExtra("WEB_URL_KEY"));
        WebviewActivity page = TestApp.<WebviewActivity>start(web).get();
        // Starting the web screen from the intent shows the WebView loading exactly that URL.
        assertEquals(url, shadowOf(TestApp.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        Intent sub = opened.get(SubCollectionActivity.class.getName());
        // The sub-collection intent carries the collection as JSON, here with tid 201.
        assertTrue(sub.getStringExtra("KEY_COLLECTION").contains("\"tid\":201"));
    }

    @Test
    public void subCollectionTapOpensIt() throws Exception {
        ListView list = loadedSquare();
        GridView grid = (GridView) list.getChildAt(1).findViewById(R.id.gridview);
        // Grid cell 1 of the first collection row.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        SubCollectionActivity sub = TestApp.next();
        assertEquals("金馆长大笑", ((TextView) sub.findViewById(R.id.tittle_center_text)).getText());
    }

    @Test
    public void moreOpensCollectionListAndItsSubCollections() throws Exception {
        ListView list = loadedSquare();
        list.getChildAt(1).findViewById(R.id.more_btn).performClick();
        CollectionActivity collection = TestApp.next();
        assertEquals("熊猫头", ((TextView) collection.findViewById(R.id.tittle_center_text)).getText());

        final ListView subs = (ListView) collection.findViewById(R.id.collectlist);
        // The list fills asynchronously; 4 matches the sub-collection count of 熊猫头.
        assertTrue(TestApp.await(() -> subs.getCount() == 4));
        // Builds the view for position 3 straight from the adapter and clicks it.
        subs.getAdapter().getView(3, null, subs).performClick();
        SubCollectionActivity sub = TestApp.next();
        assertEquals("熊猫头合集", ((TextView) sub.findViewById(R.id.tittle_center_text)).getText());

        // without the collection's number only the error layout shows
        CollectionActivity bare = TestApp.<CollectionActivity>start(
                new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class)).get();
        View content = bare.findViewById(android.R.id.content);
        // The first TextView found under the content view holds the load_error text.
        assertEquals(bare.getString(R.string.load_error), ((TextView) TestApp.find(content, TextView.class)).getText());
    }
}
