/*
 * Robolectric tests of GestionActivity's first start against the feed API stub. The first test
 * makes the app's first requests fail and checks the error dialog, with the progress bar shown and
 * no articles fragment. It then retries through the dialog's positive button once the stub is
 * reachable and checks that a later activity shows home without waiting. The second test checks
 * that the push token registered for the user id matches the stored one and differs from the id.
 */
package info.quavono.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import feedapi.FeedApiServer;
import info.quavono.utils.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String ARTICLES = "TAG_FRAGMENT_LIST_ARTICLES";

    @Test
    public void firstLaunchWaitsForParamsRetriesAfterAnErrorAndLaterLaunchesShowHomeAtOnce() throws Exception {
        FeedApiServer server = FeedStub.start();
        // Binds a free port and closes it at once, so the proxy points where nothing listens and
        // the app's requests fail, which brings up the error dialog.
        try (ServerSocket closed = new ServerSocket(0)) {
            FeedApiServer.useAsProxy(closed.getLocalPort());
        }
        GestionActivity activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        FeedStub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_gestion).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ARTICLES));

        // The stub is already running, so this only points the proxy back at it before the retry.
        FeedStub.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedStub.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(ARTICLES) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_gestion).getVisibility());
        RecyclerView list = activity.findViewById(R.id.listView_articles);
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Built after the first launch has finished, and no wait follows, so the articles fragment
        // and the hidden progress bar must be in place as soon as setup returns.
        GestionActivity later = Robolectric.buildActivity(GestionActivity.class).setup().get();
        assertNotNull(later.getSupportFragmentManager().findFragmentByTag(ARTICLES));
        assertEquals(View.GONE, later.findViewById(R.id.progressBar_gestion).getVisibility());
    }

    @Test
    public void pushTokenIsRegisteredForTheUserOnceParamsLoad() throws Exception {
        FeedApiServer server = FeedStub.start();
        GestionActivity activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        String user = activity.settings.getUserId(activity);
        FeedStub.waitFor(() -> server.pushToken(user) != null);
        // This second wait allows for the token being stored locally only after the server has it.
        FeedStub.waitFor(() -> server.pushToken(user).equals(new ConfigLoader(activity).load().getString("PUSH_TOKEN", "")));
        assertNotEquals(user, server.pushToken(user));
    }
}
