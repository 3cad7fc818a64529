package wrench.app.holla;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.HollaServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the server stand-in, started in this JVM for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected HollaServer server;

    @Before
    public void startServer() {
        // Port 0 takes any free port, so the URL is known only after start and is handed to the
        // app through the property.
        server = HollaServer.start(0);
        System.setProperty("holla.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared, so the next test cannot pick up this test's URL before setting its own.
        System.clearProperty("holla.server");
        server.stop();
    }

    /** Lets the main thread and background work run until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds, each idling 50 ms of looper time and sleeping 50 ms of real time: 20
        // s of each. The sleep lets real background threads run; the idle runs what they posted.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs what the finishing work posted; the condition is then asserted, so a
        // timeout fails the test instead of passing silently.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view of the activity's fragment of that type. */
    protected static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        // Fails at once rather than returning null, which would only fail later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger pulling the list up at its bottom (the start's too). */
    protected static void pull(View layout) {
        // Starts 10 px above the bottom edge and moves 400 px up in two steps, 10 ms apart, far
        // past the touch slop.
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    protected static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Tap timeout plus long-press timeout is how long a press must last; idling that long lets
        // the posted long-press check fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the pushes over as Play services does (the start's too): each an ordered broadcast to
     * GcmBroadcastReceiver, the next once the last one's broadcast has been received.
     */
    protected static void deliver(List<Map<String, String>> pushes) {
        for (Map<String, String> push : pushes) {
            // The receive action, with this app's category and package, aims the broadcast at this
            // app's receiver only.
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("wrench.app.holla").setPackage("wrench.app.holla");
            for (Map.Entry<String, String> e : push.entrySet()) intent.putExtra(e.getKey(), e.getValue());
            AtomicBoolean received = new AtomicBoolean();
            // The final receiver of an ordered broadcast runs after every other receiver, so
            // waiting for it keeps one push from overlapping the next.
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent result) {
                    received.set(true);
                }
            }, null, 0, null, null);
            waitFor(received::get);
        }
    }

    /** Hands over one push of these keys and values. */
    protected static void push(String... keysAndValues) {
        Map<String, String> push = new LinkedHashMap<>();
        // Keys and values alternate; an odd count throws on the last key. LinkedHashMap keeps the
        // extras in the order given.
        for (int i = 0; i < keysAndValues.length; i += 2) push.put(keysAndValues[i], keysAndValues[i + 1]);
        deliver(Collections.singletonList(push));
    }

    protected static boolean started(Class<? extends Activity> type) {
        // Peeking leaves the intent queued, so a later nextStartedActivity still returns it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /**
     * Robolectric leaves the Visualizer's device limits unset (null and 0); these are a phone's.
     * Registered for every test and the start in robolectric.properties.
     */
    @Implements(Visualizer.class)
    public static class VisualizerLimits extends ShadowVisualizer {
        /** Visualizers made and not yet released: a phone has only a few to give. */
        static int unreleased;

        @Implementation
        protected int native_setup(Object visualizer, int audioSession, int[] id, Parcel attributionSource) {
            // Counted up here and down on release, so a test can see whether every visualizer it
            // caused was released.
            unreleased++;
            // 0 reports success.
            return 0;
        }

        @Override
        @Implementation
        protected void native_release() {
            unreleased--;
            super.native_release();
        }

        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The smallest and largest capture sizes, in that order.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // The rate is in millihertz, so 20000 is 20 Hz.
            return 20000;
        }
    }
}
