/*
 * Tests the group list opened from the side menu, and the feed list of one group, against the feed
 * API stub under Robolectric. showGroups() builds the activity, waits for the home article list,
 * switches to the groups screen and waits for page 1. row() scrolls to a position and waits until
 * it binds, and shown() returns only fragments that are visible, so waits follow screen changes.
 * Follows, feed notifications and follower counts are checked on the stub after waitFor has let
 * the background requests finish. Because the stub server is shared between tests, counts are read
 * at the start and compared relative to those values.
 */
package info.quavono.economy;

import static info.quavono.economy.FeedStub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import feedapi.FeedApiServer;
import info.quavono.utils.ApiClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * Fragment tags the activity gives each screen, used to find what is shown.
     */
    static final String GROUPS = "TAG_FRAGMENT_LIST_GROUP", FLUX = "TAG_FRAGMENT_LIST_FLUX",
            FROM_GROUP = "TAG_FRAGMENT_LIST_ARTICLES_FROM_GROUP", ARTICLES = "TAG_FRAGMENT_LIST_ARTICLES";
    FeedApiServer server;
    GestionActivity activity;
    String user;
    /**
     * group/list requests already served before this test; paging is checked as offsets from it.
     */
    int groupCalls;

    /** The group list as the side menu's home shows it, with its first page loaded. */
    RecyclerView showGroups() throws Exception {
        server = FeedStub.start();
        groupCalls = server.calls("group/list");
        activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        user = activity.settings.getUserId(activity);
        FeedStub.waitFor(() -> shown(ARTICLES) != null);
        activity.showGroups();
        FeedStub.waitFor(() -> shown(GROUPS) != null);
        RecyclerView list = shown(GROUPS).getView().findViewById(R.id.listView_articles);
        // Page 1 holds three groups, and the fourth comes on page 2.
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() >= 3);
        return list;
    }

    Fragment shown(String tag) {
        return FeedStub.shown(activity, tag);
    }

    static View row(RecyclerView list, int i) throws Exception {
        // The row binds on the next layout pass, which the looper runs, so the method scrolls
        // first and then waits.
        list.scrollToPosition(i);
        FeedStub.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The follower count a bound group row shows, null while it is not bound. */
    static String followers(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        // The follower count is the tv_text_2 inside the follow toggle, such as " (12)".
        return h == null ? null : text(h.itemView, R.id.cb_follow, R.id.tv_text_2);
    }

    static int icon(View row, int toggle) {
        // Each toggle shows its on/off state through its own iv_image.
        return FeedStub.icon(row.findViewById(toggle).findViewById(R.id.iv_image));
    }

    @Test
    public void groupListPagesRefreshesAndOpensAFeedsArticlesOrASearch() throws Exception {
        RecyclerView list = showGroups();
        View fed = row(list, 0), world = row(list, 1);
        assertEquals("Fed Watch", text(fed, R.id.tv_libelle));
        assertEquals("Monetary policy", text(fed, R.id.tv_cat));
        // Fed Watch shows an empty feed-count text, while World Markets shows "3 feeds".
        assertEquals("", text(fed, R.id.tv_nb_flux));
        assertEquals("World Markets", text(world, R.id.tv_libelle));
        assertEquals("Markets", text(world, R.id.tv_cat));
        assertEquals("3 feeds", text(world, R.id.tv_nb_flux));
        // binding the last row asks for page 2 (one group), then page 3 (empty) ends paging
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Eco Europe", text(row(list, 3), R.id.tv_libelle));
        // Three requests: pages 1 and 2, then the empty page 3 that ends paging.
        FeedStub.waitFor(() -> server.calls("group/list") == groupCalls + 3);

        // another reader follows g3: a pull reloads the rows with the server's new count
        String before = text(row(list, 2), R.id.cb_follow, R.id.tv_text_2);
        // A second client with a different user id follows g3 directly on the stub, so the shown
        // row is out of date until it reloads.
        new ApiClient2(activity, activity.getString(R.string.code_app), user + "-friend").setConfig("GROUP", "g3", true);
        String after = " (" + server.followers("g3") + ")";
        // Checks that the row really shows a stale count, so the wait below proves the pull
        // reloaded it.
        assertNotEquals(after, before);
        FeedStub.pull(shown(GROUPS).getView().findViewById(R.id.swipe));
        FeedStub.waitFor(() -> after.equals(followers(list, 2)));

        // Tapping a group row opens that group's articles, and Back returns to the groups screen.
        row(list, 0).performClick();
        FeedStub.waitFor(() -> shown(FROM_GROUP) != null);
        assertEquals("Fed Watch", text(shown(FROM_GROUP).getView(), R.id.text_titre));
        activity.onBackPressed();
        FeedStub.waitFor(() -> shown(GROUPS) != null);

        EditText search = shown(GROUPS).getView().findViewById(R.id.editText_search);
        // A key down and up for F types "f" into the box, and the wait below checks the groups
        // screen is still shown.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F));
        FeedStub.waitFor(() -> shown(GROUPS) != null);
        assertEquals("f", search.getText().toString());
        search.setText("fed"); // then Enter opens the articles that match
        // Only the key-up of Enter is sent, and it opens the article search for "fed".
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        FeedStub.waitFor(() -> shown(ARTICLES) != null);
        ArticleListFragment articles = (ArticleListFragment) shown(ARTICLES);
        // Only one article in the data matches "fed".
        FeedStub.waitFor(() -> articles.adapter.getItemCount() == 1);
        assertEquals("Fed holds rates steady for third meeting",
                text(row(articles.getView().findViewById(R.id.listView_articles), 0), R.id.tv_titre));
    }

    @Test
    public void followTurnsOnHeadlineFeedsUnfollowTurnsAllOffAndAFeedNotifFollows() throws Exception {
        RecyclerView list = showGroups();
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Counts are read before any click, because other tests may have changed them on the
        // shared stub.
        int worldCount = server.followers("g2"), ecoCount = server.followers("g4");
        View world = row(list, 1), eco = row(list, 3), fed = row(list, 0);

        world.findViewById(R.id.cb_follow).performClick();
        // The row shows the count plus one and the on icon straight after the click, before the
        // server answers.
        assertEquals(" (" + (worldCount + 1) + ")", text(world, R.id.cb_follow, R.id.tv_text_2));
        assertEquals(R.mipmap.select_on, icon(world, R.id.cb_follow));
        eco.findViewById(R.id.cb_follow).performClick();
        FeedStub.waitFor(() -> server.followed(user, "g4")); // sent after all of g2's updates
        assertTrue(server.followed(user, "g2"));
        assertEquals(worldCount + 1, server.followers("g2"));
        assertTrue(server.fluxNotif(user, "f2")); // A_LA_UNE
        // g2's other feeds f3 and f4, and g4's feed f6, stay without notifications after the
        // follows.
        assertFalse(server.fluxNotif(user, "f3") || server.fluxNotif(user, "f4") || server.fluxNotif(user, "f6"));
        // Following g4 leaves its notif toggle off, because g4 has no headline feed turned on.
        assertEquals(R.mipmap.select_off, icon(eco, R.id.cb_notif));

        // Turning on f6's notif and then unfollowing g4 must restore the count, turn the notif
        // icon off, and clear both the follow and the notif on the stub.
        eco.findViewById(R.id.cb_notif).performClick();
        FeedStub.waitFor(() -> server.fluxNotif(user, "f6"));
        eco.findViewById(R.id.cb_follow).performClick();
        assertEquals(" (" + ecoCount + ")", text(eco, R.id.cb_follow, R.id.tv_text_2));
        assertEquals(R.mipmap.select_off, icon(eco, R.id.cb_notif));
        FeedStub.waitFor(() -> !server.followed(user, "g4") && !server.fluxNotif(user, "f6"));
        assertEquals(ecoCount, server.followers("g4"));

        // Turning on a notif in a group that is not followed follows the group too, both on screen
        // and on the stub.
        fed.findViewById(R.id.cb_notif).performClick();
        assertEquals(R.mipmap.select_on, icon(fed, R.id.cb_notif));
        assertEquals(R.mipmap.select_on, icon(fed, R.id.cb_follow));
        FeedStub.waitFor(() -> server.fluxNotif(user, "f1") && server.followed(user, "g1"));
    }

    @Test
    public void twoQuickTogglesOfTwoGroupsEachSendTheirOwnState() throws Exception {
        RecyclerView list = showGroups();
        View energy = row(list, 2);
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() == 4);
        View eco = row(list, 3);
        // g4 is followed first, so the second click on it below unfollows it.
        eco.findViewById(R.id.cb_follow).performClick();
        FeedStub.waitFor(() -> server.followed(user, "g4"));
        // Both clicks' requests are held and then run together. Each group must still end in its
        // own new state: g3 followed with f5's notif, and g4 not followed.
        List<Runnable> held = FeedStub.hold();
        energy.findViewById(R.id.cb_follow).performClick();
        eco.findViewById(R.id.cb_follow).performClick();
        FeedStub.release(held);
        assertTrue(server.followed(user, "g3") && server.fluxNotif(user, "f5"));
        assertFalse(server.followed(user, "g4"));
    }

    @Test
    public void aGroupPageThatFailedIsAskedForAgainWhenTheLastRowBindsAgain() throws Exception {
        // The stub is set to fail page 2 of group/list.
        FeedStub.start().fail("group/list", 2, 1);
        RecyclerView list = showGroups();
        // Binding row 2, the last of page 1, asks for page 2, and groupCalls + 2 counts page 1 and
        // the failed page 2.
        row(list, 2);
        FeedStub.waitFor(() -> server.calls("group/list") == groupCalls + 2);
        // Rebinding the rows asks for page 2 again, which now succeeds and adds the fourth group.
        list.getAdapter().notifyDataSetChanged();
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Eco Europe", text(row(list, 3), R.id.tv_libelle));
    }

    @Test
    public void feedListOfAGroupTogglesAFeedsNotifAndOpensItsArticlesWithBack() throws Exception {
        RecyclerView groups = showGroups();
        row(groups, 1).performClick();
        FeedStub.waitFor(() -> shown(FLUX) != null);
        View screen = shown(FLUX).getView();
        assertEquals("World Markets", text(screen, R.id.text_titre));
        RecyclerView list = screen.findViewById(R.id.listView_articles);
        // World Markets has three feeds, all on this screen.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Wall Street Wire", text(row(list, 0), R.id.tv_libelle));
        assertEquals("Bond Desk", text(row(list, 2), R.id.tv_libelle));
        View asia = row(list, 1);
        assertEquals("Asia Markets Daily", text(asia, R.id.tv_libelle));
        assertEquals("Stocks", text(asia, R.id.tv_cat));
        // Feed rows hide the follow toggle and keep only the notif toggle.
        assertEquals(View.GONE, asia.findViewById(R.id.cb_follow).getVisibility());

        asia.findViewById(R.id.cb_notif).performClick();
        assertEquals(R.mipmap.select_on, icon(asia, R.id.cb_notif));
        // Turning on a feed's notif also follows its group, g2.
        FeedStub.waitFor(() -> server.fluxNotif(user, "f3") && server.followed(user, "g2"));

        asia.performClick();
        FeedStub.waitFor(() -> shown(FROM_GROUP) != null);
        ArticleListFragment articles = (ArticleListFragment) shown(FROM_GROUP);
        assertEquals("Asia Markets Daily", text(articles.getView(), R.id.text_titre));
        FeedStub.waitFor(() -> articles.adapter.getItemCount() == 2); // a5 and a10 of f3
        // The screen's own back arrow returns to the feed list, as the Back key does.
        articles.getView().findViewById(R.id.iv_retour).performClick();
        FeedStub.waitFor(() -> shown(FLUX) != null);
    }
}
