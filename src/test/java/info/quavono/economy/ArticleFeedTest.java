/*
 * Drives the home article list of GestionActivity under Robolectric against the feed API stub:
 * paging until an empty page, the retry of a failed page, pull-to-refresh, the day filter, search,
 * translation, saving, the saved list and sharing. open() starts the stub or reuses it, records in
 * base how many list requests the stub has served so far, then builds the activity and finds its
 * list. titles() keeps laying the list out until requests stop, then reads the titles of the bound
 * rows. FeedStub keeps a single server for all tests, so request counts are only checked as
 * offsets from base.
 */
package info.quavono.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static info.quavono.economy.FeedStub.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import feedapi.FeedApiServer;
import info.quavono.utils.ApiClient2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleFeedTest {
    /**
     * The stub's request path for article pages; server.calls counts the requests made to it.
     */
    static final String LIST = "articles/list";
    /** The data's titles, newest first (a1 .. a13). */
    static final List<String> ALL = List.of("Fed holds rates steady for third meeting",
            "Tech stocks lead late rally on Wall Street", "Oil prices climb as supply talks stall",
            "L'inflation ralentit en zone euro", "Yen slides to a new low against the dollar",
            "Treasury yields ease after jobs data", "Payrolls beat forecasts in strong jobs report",
            "La Bourse de Paris termine en hausse", "Minutes show split over timing of rate cuts",
            "Chinese exports rebound in spring", "La BCE prepare une baisse des taux",
            "Gas storage reaches record levels", "Corporate bond issuance hits yearly high");

    FeedApiServer server;
    GestionActivity act;
    RecyclerView list;
    /**
     * List requests already served before this test's activity started; the expected counts add to
     * it.
     */
    int base;

    void open() throws Exception {
        server = FeedStub.start();
        base = server.calls(LIST);
        act = Robolectric.buildActivity(GestionActivity.class).setup().get();
        FeedStub.waitFor(() -> act.findViewById(R.id.listView_articles) != null);
        list = act.findViewById(R.id.listView_articles);
    }

    /** Lays every row of l out (so each binds) until no request is running or sent for 0.2 s. */
    List<String> titles(RecyclerView l) throws Exception {
        // quiet counts polls in a row in which the request count did not change. n starts at -1,
        // so the first poll never counts as quiet. Both are one-element arrays because the lambda
        // can only capture effectively final locals.
        int[] quiet = {0}, n = {-1};
        FeedStub.waitFor(() -> {
            // Laying out on every poll binds the last row again, and that binding is what asks for
            // the next page, so paging runs to its end inside this wait.
            FeedStub.layOut(l);
            quiet[0] = server.calls(LIST) == n[0] ? quiet[0] + 1 : 0;
            n[0] = server.calls(LIST);
            // Requiring at least one item stops an empty list from passing before the first page
            // has arrived.
            return quiet[0] >= 20 && l.getAdapter().getItemCount() > 0;
        });
        List<String> t = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) t.add(text(l.getChildAt(i), R.id.tv_titre));
        return t;
    }

    View row(int i) {
        // This gives null for a row that is not bound, so callers run titles() first, which binds
        // every row.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static int icon(View row) {
        return FeedStub.icon(row.findViewById(R.id.iv_save));
    }

    @Test
    public void feedPagesNewestFirstUntilAnEmptyPageAndPullToRefreshReloadsPageOne() throws Exception {
        open();
        // Pages 1 to 3 together give all thirteen articles, in the data's order.
        assertEquals(ALL, titles(list));
        View first = row(0);
        assertEquals("Policymakers keep the benchmark rate unchanged and signal patience.", text(first, R.id.tv_description));
        assertEquals("Fed Watch", text(first, R.id.tv_source_date));
        assertEquals("15 minutes ago", text(first, R.id.tv_date));
        assertEquals(base + 4, server.calls(LIST)); // pages 1, 2, 3 and the empty page 4
        // Rebinding every row after the empty page must not send another request, so the count
        // stays at base + 4.
        list.getAdapter().notifyDataSetChanged();
        titles(list);
        assertEquals(base + 4, server.calls(LIST));

        // The pull gesture ends in the listener the app set on R.id.swipe (its animation needs a real screen).
        SwipeRefreshLayout swipe = act.findViewById(R.id.swipe);
        FeedStub.pull(swipe);
        // The refreshing state holds straight after the listener call, before the looper has
        // delivered the reload.
        assertTrue(swipe.isRefreshing());
        FeedStub.waitFor(() -> !swipe.isRefreshing());
        assertEquals(base + 5, server.calls(LIST));
        // After the refresh only page 1 is loaded, which holds five articles.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(ALL.get(0), text(row(0), R.id.tv_titre));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainWhenTheLastRowBindsAgain() throws Exception {
        FeedStub.start().fail(LIST, 2, 2); // the loader tries each request twice
        open();
        // Page 2 fails, so only page 1's five rows show. Rebinding the last row asks for page 2
        // again, this time with success, and paging then goes on to the end.
        assertEquals(ALL.subList(0, 5), titles(list));
        list.getAdapter().notifyDataSetChanged();
        assertEquals(ALL, titles(list));
    }

    @Test
    public void dayFilterShowsOnlyArticlesYoungerThanADay() throws Exception {
        open();
        titles(list);
        act.findViewById(R.id.tv_feed_day).performClick();
        // In the data only the six newest articles are less than a day old.
        assertEquals(ALL.subList(0, 6), titles(list));
    }

    @Test
    public void typingASearchShowsOnlyMatchesAndClearingItShowsAll() throws Exception {
        open();
        titles(list);
        type("inflation");
        // ALL.get(8) has no "inflation" in its title, so the search must also match text other
        // than the title.
        assertEquals(List.of(ALL.get(3), ALL.get(8)), titles(list));
        type("");
        assertEquals(ALL, titles(list));
    }

    @Test
    public void aSearchTypedWhileAPageLoadsIsAppliedOnceThatPageArrives() throws Exception {
        open();
        // Waits for page 1 only, before the last row's binding has asked for page 2.
        FeedStub.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // From here the page request is queued instead of run: the search is typed while page 2 is
        // still pending, held.size() shows that exactly one task was queued, and release runs it
        // on this thread.
        List<Runnable> held = FeedStub.hold();
        FeedStub.layOut(list); // the last row binds: the next page is asked for
        type("inflation");
        assertEquals(1, held.size());
        FeedStub.release(held);
        assertEquals(List.of(ALL.get(3), ALL.get(8)), titles(list));
    }

    void type(String query) {
        EditText box = act.findViewById(R.id.editText_search);
        // setText fires the box's text listeners just as typing would, with no key events.
        box.setText(query);
    }

    @Test
    public void translationTurnsFrenchRowsToEnglishAndBack() throws Exception {
        open();
        titles(list);
        View translate = act.findViewById(R.id.ll_translate);
        assertEquals(View.VISIBLE, translate.getVisibility());
        ((View) translate.getParent()).performClick(); // beside the control
        assertEquals(ALL, titles(list));
        translate.performClick();
        List<String> translated = new ArrayList<>(ALL);
        // Indexes 3, 7 and 10 are the three French titles in ALL.
        translated.set(3, "Euro zone inflation slows");
        translated.set(7, "Paris stock market closes higher");
        translated.set(10, "ECB prepares a rate cut");
        assertEquals(translated, titles(list));
        // The translated marker shows only on rows whose text was changed, not on English rows.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.tv_translated).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_translated).getVisibility());
        translate.performClick();
        assertEquals(ALL, titles(list));
        assertEquals(View.GONE, row(3).findViewById(R.id.tv_translated).getVisibility());
    }

    @Test
    public void savingFromARowSavesOnTheServerAndUnsavingRemovesIt() throws Exception {
        open();
        titles(list);
        // The id the app sends with its requests, used to look up the save on the stub.
        String user = act.settings.getUserId(act);
        row(0).findViewById(R.id.iv_save).performClick();
        // Waits until both the stub has the save and the side menu's count has caught up.
        FeedStub.waitFor(() -> server.saved(user, "a1") && act.settings.getSavedCountText().equals("1"));
        titles(list);
        // titles() rebinds the row first, so the icon is read from fresh binding.
        assertEquals(R.mipmap.bookmark_on_gris, icon(row(0)));
        row(0).findViewById(R.id.iv_save).performClick();
        FeedStub.waitFor(() -> !server.saved(user, "a1") && act.settings.getSavedCountText().equals("0"));
        titles(list);
        assertEquals(R.mipmap.bookmark_off_gris, icon(row(0)));
    }

    @Test
    public void savedEntryOfTheSideMenuListsOnlyThisUsersSavedArticles() throws Exception {
        open();
        titles(list);
        // a3 and a8 are ALL.get(2) and ALL.get(7). The save of a1 by another user on the same stub
        // must not appear in this user's list.
        act.contentLoader.saveArticle("a3");
        act.contentLoader.saveArticle("a8");
        new ApiClient2(act, act.getString(R.string.code_app), "another-user").saveArticle("a1");
        act.findViewById(R.id.ll_saved_articles).performClick();
        FeedStub.waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_ARTICLES_SAVED") != null);
        RecyclerView saved = act.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_ARTICLES_SAVED")
                .getView().findViewById(R.id.listView_articles);
        assertEquals(List.of(ALL.get(2), ALL.get(7)), titles(saved));
    }

    @Test
    public void shareFromARowSendsTheArticleLink() throws Exception {
        open();
        titles(list);
        row(0).findViewById(R.id.iv_share).performClick();
        // The share click starts an activity, and the shadow records the intent instead of running
        // it.
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("http://news.marketwire.example/markets/fed-holds-rates", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
