package info.quavono.economy;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import feedapi.FeedApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the feed API stub server once and points the JVM's proxy and trust settings at it, the way the
 * README's start does; waits for the app's background requests; reads and drives the screens.
 */
public class FeedStub {
    static FeedApiServer server;

    public static synchronized FeedApiServer start() throws Exception {
        if (server == null) server = FeedApiServer.start(0, "stubs/server/feed-data.txt");
        // On a device the provider starts with the process; Robolectric makes it on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FeedApiServer.useAsProxy(server.port());
        return server;
    }

    /**
     * Runs the main looper, where background tasks post their results, until no task is running
     * and the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            if (!busy && condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(10);
        }
    }

    /**
     * From now on the app's background tasks wait in the returned list, until release runs them.
     */
    public static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    public static void release(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    /**
     * The fragment with this tag, while it is shown.
     */
    public static Fragment shown(GestionActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }

    /**
     * The text of the view reached by following the ids down from v.
     */
    public static String text(View v, int... ids) {
        for (int id : ids) v = v.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * The resource an ImageView shows.
     */
    public static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * Lays the list out very tall, so every row binds.
     */
    public static void layOut(RecyclerView list) {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * A pull ends by calling the layout's listener when its spinner animation ends, which
     * Robolectric never draws: call the listener the app set.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
