/*
 * Robolectric tests of how the app starts and how the main screen's bottom bar works. The first
 * test launches the app and checks that the splash activity finishes itself and hands off to
 * MainActivity, with its pager on item 1 and the square button checked. The second test starts
 * MainActivity directly and checks three things: the pager follows the bottom buttons, the buttons
 * follow the pager, and back presses take three steps to exit. Across both tests, pager item 0 is
 * collect, 1 is square and 2 is search.
 */
package cn.garlania.kichikumoji;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import cn.garlania.kichikumoji.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The application object Robolectric built must be the one MyApp exposes. The splash activity
     * is checked by its simple class name, so renaming that class breaks this test.
     */
    @Test
    public void startShowsSplashThenSquarePage() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MyApp.getInstance());
        Activity splash = TestApp.launch().get();
        assertEquals("LaunchActivity", splash.getClass().getSimpleName());

        // Once 1600 has been passed to TestApp.idle, the splash must already be finishing, and the
        // next started activity must be MainActivity.
        TestApp.idle(1600);
        assertTrue(splash.isFinishing());
        MainActivity main = TestApp.next();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.id.main_square_btn, ((RadioGroup) main.findViewById(R.id.main_bottom_group)).getCheckedRadioButtonId());
    }

    @Test
    public void bottomButtonsSwitchPagesAndBackExitsFromSquare() throws Exception {
        // Called only for its effect before MainActivity is started without the splash; its result
        // is not used.
        TestApp.server();
        MainActivity main = TestApp.<MainActivity>start(new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        RadioGroup group = (RadioGroup) main.findViewById(R.id.main_bottom_group);

        main.findViewById(R.id.main_collect_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.main_search_btn).performClick();
        assertEquals(2, pager.getCurrentItem());
        // a swipe selects the page; the buttons follow
        pager.setCurrentItem(0);
        assertEquals(R.id.main_collect_btn, group.getCheckedRadioButtonId());

        // back from another page goes to square, then toasts, then exits
        back(main);
        assertEquals(1, pager.getCurrentItem());
        back(main);
        assertTrue(TestApp.toasted("再按一次退出鬼畜表情"));
        // The second back press only toasts; the activity is still alive until the third.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends a full press, key-down then key-up. The helpers in SearchTest and CollectTest send
     * only the key-down.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
