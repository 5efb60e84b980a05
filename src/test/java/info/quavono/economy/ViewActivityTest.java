/*
 * Robolectric tests of the article viewer and of ApiClient2 errors, run against the feed API stub.
 * The viewer helpers pass an Article as JSON under OBJ_ART and return once the WebView has loaded
 * a URL; tap clicks a view and returns the intent it started. The tests cover opening from a list
 * row with its toolbar actions, AMP link resolution, opening outside before any load, a
 * notification intent that opens the viewer and survives recreation, and an API error mapped to
 * ServerException.
 */
package info.quavono.economy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import feedapi.FeedApiServer;
import info.quavono.objet.Article;
import info.quavono.utils.ApiClient2;
import info.quavono.utils.ConfigLoader;
import info.quavono.utils.ServerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {
    /**
     * Set by the tests that query the stub's recorded views and saves.
     */
    FeedApiServer server;

    /** The viewer started as ArticleAdapter starts it, once its first page has loaded. */
    ViewActivity viewer(Intent intent) throws Exception {
        ViewActivity v = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        // url is null until the WebView loads something, and waitFor also needs the background
        // tasks to be idle, so the returned viewer has finished looking up its page.
        FeedStub.waitFor(() -> url(v) != null);
        return v;
    }

    ViewActivity viewer(String id, String link) throws Exception {
        Article a = new Article();
        a.ID = id;
        a.LIEN = link;
        a.LANGUE_BASE = "en";
        return viewer(new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra("OBJ_ART", new Gson().toJson(a)));
    }

    static String url(ViewActivity v) {
        return shadowOf((WebView) v.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static Intent tap(ViewActivity v, int id) {
        v.findViewById(id).performClick();
        // Returns and consumes the next intent the viewer started, or null when it started none.
        return shadowOf(v).getNextStartedActivity();
    }

    @Test
    public void viewerOfATappedRowRecordsTheViewShowsTheAmpPageAndRunsItsToolbar() throws Exception {
        server = FeedStub.start();
        GestionActivity act = Robolectric.buildActivity(GestionActivity.class).setup().get();
        FeedStub.waitFor(() -> act.findViewById(R.id.listView_articles) != null);
        RecyclerView list = act.findViewById(R.id.listView_articles);
        FeedStub.waitFor(() -> { // lays the rows out until page 2 (with the French a8) shows
            FeedStub.layOut(list);
            return list.getChildCount() > 7;
        });
        // Read before the tap, so the later wait checks that opening the viewer recorded exactly
        // one more view of a8.
        int views = server.views("a8");
        // commit writes synchronously, so the stored zoom is there when the viewer sets up its
        // WebView.
        new ConfigLoader(act).load().edit().putInt("TEXT_ZOOM", 150).commit();
        // Index 7 is the eighth row; its click starts the viewer, whose intent is taken next from
        // the shadow.
        list.getChildAt(7).performClick();
        ViewActivity v = viewer(shadowOf(act).getNextStartedActivity());
        assertEquals(150, ((WebView) v.findViewById(R.id.webView)).getSettings().getTextZoom());
        // This is the page the viewer resolved for a8; refresh, open outside and share all use it
        // rather than the article link.
        String amp = "http://eco.lejournal.example/amp/finance/bourse";
        assertEquals(amp, url(v));
        FeedStub.waitFor(() -> server.views("a8") == views + 1);

        tap(v, R.id.iv_refresh);
        assertEquals(1, shadowOf((WebView) v.findViewById(R.id.webView)).getReloadInvocations());
        Intent outside = tap(v, R.id.iv_open_ext);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(amp, outside.getDataString());
        Intent share = tap(v, R.id.iv_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(amp, share.getStringExtra(Intent.EXTRA_TEXT));
        tap(v, R.id.iv_rate);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.rating_button_yes));
        // The toast is checked at once, while the save reaching the stub for this user has to be
        // waited for.
        tap(v, R.id.iv_save);
        assertEquals(v.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        FeedStub.waitFor(() -> server.saved(act.settings.getUserId(act), "a8"));

        // The first tap loads Google Translate into English, with the AMP page as its encoded u
        // parameter; the second tap loads the article's own link, not the AMP page.
        tap(v, R.id.iv_translate);
        assertEquals("http://translate.google.com/translate?js=n&sl=auto&tl=en&u=" + URLEncoder.encode(amp, "UTF-8"), url(v));
        tap(v, R.id.iv_translate);
        assertEquals("http://eco.lejournal.example/finance/bourse", url(v));
        tap(v, R.id.iv_retour);
        assertTrue(v.isFinishing());
    }

    @Test
    public void ampLinkIsResolvedFromRelativeAbsoluteAndSingleQuotedTagsElseTheArticleLinkShows() throws Exception {
        server = FeedStub.start();
        assertEquals("http://news.marketwire.example/amp/markets/fed-holds-rates",
                url(viewer("a1", "http://news.marketwire.example/markets/fed-holds-rates")));
        assertEquals("http://amp.ledgerdaily-cdn.example/amp/oil-prices",
                url(viewer("a3", "http://www.ledgerdaily.example/economy/oil-prices")));
        assertEquals("http://www.ledgerdaily.example/amp/economy/jobs-report",
                url(viewer("a7", "http://www.ledgerdaily.example/economy/jobs-report")));
        assertEquals("http://news.marketwire.example/asia/yen-slides",
                url(viewer("a5", "http://news.marketwire.example/asia/yen-slides")));
    }

    @Test
    public void openOutsideBeforeAnyPageLoadsOpensTheArticleLink() throws Exception {
        FeedStub.start();
        List<Runnable> held = FeedStub.hold(); // the AMP link is still being looked for
        Article a = new Article();
        a.LIEN = "http://news.marketwire.example/asia/yen-slides";
        ViewActivity v = Robolectric.buildActivity(ViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewActivity.class).putExtra("OBJ_ART", new Gson().toJson(a))).setup().get();
        // No page has loaded yet, so opening outside has only LIEN to use.
        assertEquals(a.LIEN, tap(v, R.id.iv_open_ext).getDataString());
        // Puts the executor back and runs the held tasks so none stay queued.
        FeedStub.release(held);
    }

    @Test
    public void notificationIntentOpensTheViewerWithItsArticle() throws Exception {
        FeedStub.start();
        Intent notif = new Intent(RuntimeEnvironment.getApplication(), GestionActivity.class).putExtra("TYPE", "NEW_ARTICLE")
                .putExtra("ID", "a5").putExtra("URL", "http://news.marketwire.example/asia/yen-slides").putExtra("LANGUE_BASE", "en");
        ActivityController<GestionActivity> screen = Robolectric.buildActivity(GestionActivity.class, notif).setup();
        GestionActivity act = screen.get();
        // The viewer is started during setup itself; its intent carries the notification's ID, URL
        // and LANGUE_BASE as an Article in OBJ_ART.
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), started.getComponent().getClassName());
        Article a = new Gson().fromJson(started.getStringExtra("OBJ_ART"), Article.class);
        assertEquals("a5", a.ID);
        assertEquals("http://news.marketwire.example/asia/yen-slides", a.LIEN);
        assertEquals("en", a.LANGUE_BASE);

        // turned: the notification is not handled again, and home is not pushed a second time
        FeedStub.waitFor(() -> FeedStub.shown(act, "TAG_FRAGMENT_LIST_ARTICLES") != null);
        GestionActivity turned = screen.recreate().get();
        FeedStub.waitFor(() -> FeedStub.shown(turned, "TAG_FRAGMENT_LIST_ARTICLES") != null);
        assertNull(shadowOf(turned).getNextStartedActivity());
        // Both the fragment manager and the activity's own backStackCount must stay at one entry
        // after recreation.
        assertEquals(1, turned.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, turned.backStackCount);
    }

    @Test
    public void anApiErrorAnswerWithACodeThrowsThatCodeAndMessage() throws Exception {
        FeedStub.start();
        try {
            // An unknown app code makes the stub answer with an error code, which surfaces as a
            // ServerException carrying 404 and the server's message.
            new ApiClient2(RuntimeEnvironment.getApplication(), "nosuchapp", "u1").getParam();
            // Reached only when getParam returns instead of throwing.
            fail();
        } catch (ServerException e) {
            assertEquals(404, e.code);
            assertEquals("Unknown app code: nosuchapp", e.getMessage());
        }
    }
}
