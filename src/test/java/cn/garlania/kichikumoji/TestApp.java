package cn.garlania.kichikumoji;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.garlania.kichikumoji.stub.ApiServer;
import cn.garlania.kichikumoji.ui.activity.MainActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the API stand-in the app is pointed at, the app's own start, and waiting on the
 * main looper.
 */
public final class TestApp {
    private static ApiServer server;
    private static final List<Activity> started = new ArrayList<>();

    private TestApp() {
    }

    /**
     * Started once per run; ApiConfig reads its address before the request classes load.
     */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("kichikumoji.api", server.getBaseUrl());
        }
        server.setDown(false);
        return server;
    }

    /**
     * Starts the manifest's launcher activity as the launcher does.
     */
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Creates, starts and shows the activity an intent names. Robolectric's frames move its clock
     * inside its own idle, so a screen's 200 ms refresh may start there: every layout, the first
     * included, takes the scroll times away before that.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        started.add(controller.get());
        controller.get().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(TestApp::noScrollTime);
        noScrollTime();
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /**
     * Robolectric's clock stands still inside its own idle(), where a pull-to-refresh scroll
     * reposts itself until time passes: the scrolls of every screen started here take no time.
     * Screens of earlier tests stay in the list, as late replies still reach them.
     */
    private static void noScrollTime() {
        for (Activity activity : started) {
            noScrollTime(activity.getWindow().getDecorView());
        }
    }

    private static void noScrollTime(View view) {
        if (view instanceof PtrFrameLayout) {
            ((PtrFrameLayout) view).setDurationToClose(0);
            ((PtrFrameLayout) view).setDurationToCloseHeader(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                noScrollTime(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The main screen, with its three pages, pointed at the stand-in.
     */
    public static MainActivity main() throws ClassNotFoundException {
        server();
        return TestApp.<MainActivity>start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    /**
     * A view of the collect page's title bar; each page has one.
     */
    public static View collectTitle(MainActivity main, int id) {
        return ((View) main.findViewById(R.id.drawerlayout).getParent()).findViewById(R.id.title).findViewById(id);
    }

    /**
     * Makes the package manager know an app, as if it were installed.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The package of the activity the app asked Android to start last, or null if none.
     */
    public static String nextPackage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getPackage();
    }

    /**
     * The first view of a type below root, depth first.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The activity the app asked Android to start last, started.
     */
    public static <T extends Activity> T next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return TestApp.<T>start(intent).get();
    }

    /**
     * Runs the main looper while at least millis of its time pass, and on until nothing is due.
     * Time moves 10 ms a round: pull-to-refresh scrolls repost themselves at once and only end
     * when time passes, so a plain idle() never returns while one runs.
     */
    public static void idle(long millis) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        do {
            noScrollTime();
            for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        } while (SystemClock.uptimeMillis() < end || !looper.isIdle());
    }

    /**
     * Robolectric draws no frames, and a drawer slides on in computeScroll, which each frame
     * calls: this plays 500 ms of frames.
     */
    public static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 30; frame++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    /**
     * Runs the main looper, in real time too, until the condition holds or 10 s pass.
     */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Whether a toast with this text was shown in this test; CustomToast's view is a TextView.
     */
    public static boolean toasted(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() instanceof TextView
                    && text.equals(((TextView) toast.getView()).getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }
}
