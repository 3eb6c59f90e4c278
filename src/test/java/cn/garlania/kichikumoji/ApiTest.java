/*
 * Drives the request classes end to end. Each request is made with a Recorder and queued through
 * an activity's request(), and the test then waits until a server reply or an error reaches the
 * listener. The first test checks that a cached reply comes before the server reply, that a search
 * reply is not cached, and that a downed server gives a Volley error. The second test checks that
 * hot tags begin with a built-in list and that later requests get the server reply from the cache.
 */
package cn.garlania.kichikumoji;

import cn.garlania.kichikumoji.api.ApiCache;
import cn.garlania.kichikumoji.api.listener.ReponseListener;
import cn.garlania.kichikumoji.api.request.CollectionItemRequest;
import cn.garlania.kichikumoji.api.request.CollectionRequest;
import cn.garlania.kichikumoji.api.request.HotTagRequest;
import cn.garlania.kichikumoji.api.request.SearchRequest;
import cn.garlania.kichikumoji.ui.activity.MainActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The request classes through BaseActivity's queue, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * Records what reaches the listener, in order: "cache:", "server:" or "error:" and the text.
     */
    static class Recorder implements ReponseListener {
        /**
         * The call log; tests compare it whole, so both the order and the number of each call are
         * checked.
         */
        final StringBuilder calls = new StringBuilder();
        String cached;
        /**
         * The last text from each path, kept so a cached reply can be compared with an earlier
         * server reply.
         */
        String served;

        @Override
        public void volleyError(VolleyError volleyError) {
            calls.append("error;");
        }

        @Override
        public void fromCache(String response) {
            cached = response;
            calls.append("cache;");
        }

        @Override
        public void fromServer(String response) {
            served = response;
            calls.append("server;");
        }

        /**
         * A cache call never ends the wait; only a server reply or an error does. await must
         * return true, so a timeout fails the test.
         */
        void awaitEnd() {
            assertTrue(TestApp.await(() -> calls.toString().endsWith("server;") || calls.toString().endsWith("error;")));
        }
    }

    @Test
    public void cacheFirstThenServerIntoCacheButNotSearchAndErrorsToVolleyError() throws Exception {
        MainActivity main = TestApp.main();
        // Cleared first so the first request starts with no cached reply, whichever test ran
        // before.
        ApiCache.getInstance().cleanCache();

        Recorder first = new Recorder();
        main.request(CollectionRequest.make(first));
        first.awaitEnd();
        // With the cache empty, only the server answers.
        assertEquals("server;", first.calls.toString());
        assertTrue(first.served.contains("\"Count\":3"));

        // the cached reply comes before the request is even queued
        Recorder second = new Recorder();
        Request request = CollectionRequest.make(second);
        assertEquals("cache;", second.calls.toString());
        assertEquals(first.served, second.cached);
        main.request(request);
        second.awaitEnd();
        // Once queued, the request still goes to the server, so this listener is called twice.
        assertEquals("cache;server;", second.calls.toString());

        Recorder search = new Recorder();
        main.request(SearchRequest.make("斗图", 2, 30, search));
        search.awaitEnd();
        assertTrue(search.served.contains("\"count\":13"));
        // This search reply was not written to the cache under its URL.
        assertFalse(ApiCache.getInstance().hasIt(SearchRequest.makeRequestURL("斗图", 2, 30)));

        // From here the test server fails requests; this item was never fetched, so the listener
        // gets the error and no cached text.
        TestApp.server().setDown(true);
        Recorder failed = new Recorder();
        main.request(CollectionItemRequest.make("101", failed));
        failed.awaitEnd();
        assertEquals("error;", failed.calls.toString());
    }

    @Test
    public void hotTagsGiveBuiltInListUntilServerReplyIsCached() throws Exception {
        MainActivity main = TestApp.main();
        ApiCache.getInstance().cleanCache();
        Recorder hot = new Recorder();
        main.request(HotTagRequest.make(5, hot));
        // With the cache cleared, the built-in list arrives through fromCache at once, before any
        // reply.
        assertTrue(hot.cached.contains("皮卡丘"));
        hot.awaitEnd();

        Recorder again = new Recorder();
        HotTagRequest.make(5, again);
        // After the reply, a new request with the same limit gets that reply from the cache.
        assertEquals(hot.served, again.cached);
        // another limit is another cache entry
        Recorder ten = new Recorder();
        HotTagRequest.make(10, ten);
        assertTrue(ten.cached.contains("皮卡丘"));
    }
}
