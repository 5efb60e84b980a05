package info.quavono.economy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import feedapi.FeedApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start (see README), not part of the test run: builds GestionActivity in its host,
 * Robolectric, against the feed API stub already listening on -Dfeed.port, and prints what its
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        FeedApiServer.useAsProxy(Integer.parseInt(System.getProperty("feed.port", "8089")));
        Robolectric.setupContentProvider(PicassoProvider.class);
        GestionActivity activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        FeedStub.waitFor(() -> activity.findViewById(R.id.listView_articles) != null);
        RecyclerView list = activity.findViewById(R.id.listView_articles);
        FeedStub.waitFor(() -> list.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("First screen of " + activity.getString(R.string.app_name) + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_titre);
            TextView date = list.getChildAt(i).findViewById(R.id.tv_date);
            System.out.println("  " + title.getText() + "  (" + date.getText() + ")");
        }
    }
}
