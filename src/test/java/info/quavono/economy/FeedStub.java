package info.quavono.economy;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import feedapi.FeedApiServer;

import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the feed API stub server once and points the JVM's proxy settings at it, the way the
 * README's start does; waits for the app's background requests.
 */
public class FeedStub {
    static FeedApiServer server;

    public static synchronized FeedApiServer start() throws Exception {
        if (server == null) server = FeedApiServer.start(0, "stubs/server/feed-data.txt");
        // On a device the provider starts with the process; Robolectric makes it on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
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
}
