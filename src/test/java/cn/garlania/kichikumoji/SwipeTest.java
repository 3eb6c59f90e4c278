/*
 * Drives rightward swipes into three screens through synthetic touch events and checks which
 * screens start finishing. swipeRight sends one whole gesture straight to
 * Activity.dispatchTouchEvent. A collection screen and the screen SubCollectionTest.openLoaded
 * returns must close on it, while the main screen from TestApp.main must stay open.
 */
package cn.garlania.kichikumoji;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.garlania.kichikumoji.ui.activity.CollectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    /**
     * A rightward drag across the middle of the screen, from x 100 to 300 px.
     */
    static void swipeRight(Activity activity) {
        // Every event reuses this down time, which is how MotionEvent marks the moves and the up
        // as parts of one gesture.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int x = 120; x <= 300; x += 20) {
            // The event time is down plus x, so the pointer moves 20 px each 20 ms (1 px per ms).
            // y drifts only 5 px over a 200 px run, so the drag reads as horizontal.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, 205, 0));
        }
        // The up comes 20 ms after the last move at x 300, so the gesture ends 200 px right of
        // where it began.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 320, MotionEvent.ACTION_UP, 300, 205, 0));
    }

    @Test
    public void rightwardSwipeClosesCollectionScreensButNotMain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class);
        intent.putExtra(CollectionActivity.KEY_COLLECTION_NUM, 1);
        Activity collection = TestApp.start(intent).get();
        swipeRight(collection);
        // isFinishing turns true only once finish() has been called, so this shows that the swipe
        // itself closed the screen.
        assertTrue(collection.isFinishing());

        Activity sub = SubCollectionTest.openLoaded();
        swipeRight(sub);
        assertTrue(sub.isFinishing());

        Activity main = TestApp.main();
        swipeRight(main);
        assertFalse(main.isFinishing());
    }
}
