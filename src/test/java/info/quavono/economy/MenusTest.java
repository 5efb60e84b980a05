/*
 * Tests the home menu bar, the side menu and the rating dialog of GestionActivity under
 * Robolectric against the feed API stub. home() builds a fresh activity, waits for the article
 * list and returns its menu bar. click() presses a side-menu entry and returns the intent it
 * started, or null if none. Stored choices are checked through the SharedPreferences that
 * ConfigLoader loads, through a second activity built afterwards, and on the stub server.
 */
package info.quavono.economy;

import static info.quavono.economy.FeedStub.icon;
import static info.quavono.economy.FeedStub.shown;
import static info.quavono.economy.FeedStub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import feedapi.FeedApiServer;
import info.quavono.composant.ComposantOnOffComplet;
import info.quavono.utils.ConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * Tag of the home article list fragment.
     */
    static final String ARTICLES = "TAG_FRAGMENT_LIST_ARTICLES";
    FeedApiServer server;
    GestionActivity activity;

    /** A fresh app on its home screen (the article list); returns that screen's menu bar. */
    View home() throws Exception {
        server = FeedStub.start();
        activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        FeedStub.waitFor(() -> shown(activity, ARTICLES) != null);
        return shown(activity, ARTICLES).getView().findViewById(R.id.menu_base);
    }

    Intent click(View side, int id) {
        side.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each click is checked
        // on its own.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuBellTogglesNotificationsRateOpensTheDialogMenuOpensTheDrawer() throws Exception {
        View bar = home();
        String user = activity.settings.getUserId(activity);
        View bell = bar.findViewById(R.id.iv_notif);
        // Notifications start on, so the first click turns them off.
        assertEquals(R.mipmap.notif_on, icon(bell));
        bell.performClick();
        assertEquals(R.mipmap.notif_off, icon(bell));
        // Comparing against Boolean.FALSE also passes over a null result while the stub has not
        // yet stored a value.
        FeedStub.waitFor(() -> Boolean.FALSE.equals(server.notif(user)));
        bell.performClick();
        assertEquals(R.mipmap.notif_on, icon(bell));
        FeedStub.waitFor(() -> Boolean.TRUE.equals(server.notif(user)));

        bar.findViewById(R.id.iv_rate).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertTrue(rating.findViewById(R.id.rating_button_yes).isShown());
        // The dialog is dismissed so that later dialog checks read a new one.
        rating.dismiss();

        assertFalse(activity.drawer.isDrawerOpen(Gravity.RIGHT));
        bar.findViewById(R.id.iv_menu).performClick();
        // the drawer slides as the window draws, which Robolectric leaves to the test
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        FeedStub.waitFor(() -> {
            // The sleep lets animation time move on, so each draw shows the drawer further open.
            SystemClock.sleep(20);
            activity.getWindow().getDecorView().draw(canvas);
            return activity.drawer.isDrawerOpen(Gravity.RIGHT);
        });
    }

    @Test
    public void sideMenuShowsSavedCountAndSpecialTextAndOpensEachEntry() throws Exception {
        View bar = home();
        RecyclerView list = shown(activity, ARTICLES).getView().findViewById(R.id.listView_articles);
        FeedStub.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Saving the first article gives the side menu a saved count of "1" to show.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_save).performClick();
        FeedStub.waitFor(() -> activity.settings.getSavedCountText().equals("1"));
        bar.findViewById(R.id.iv_menu).performClick();
        View side = activity.findViewById(R.id.include_menu_side);
        assertEquals("1", text(side, R.id.tv_nb_art_saved));
        assertEquals(View.VISIBLE, side.findViewById(R.id.tv_special_text).getVisibility());
        // The special text comes from the stub's data and is visible only when that text is set.
        assertEquals("Markets data is delayed by 15 minutes.", text(side, R.id.tv_special_text));

        side.findViewById(R.id.ll_saved_articles).performClick();
        FeedStub.waitFor(() -> shown(activity, "TAG_FRAGMENT_LIST_ARTICLES_SAVED") != null);
        side.findViewById(R.id.tv_acceuil).performClick();
        FeedStub.waitFor(() -> shown(activity, ARTICLES) != null);

        side.findViewById(R.id.ll_titre_remove_ads).performClick();
        // The remove-ads title expands its detail, and pressing the price in a test does not mark
        // ads as removed.
        assertEquals(View.VISIBLE, side.findViewById(R.id.ll_detail_remove_ads).getVisibility());
        side.findViewById(R.id.tv_price).performClick();
        assertFalse(activity.settings.isAdsRemoved());

        // The rate entry starts no activity; it opens the rating dialog instead.
        assertNull(click(side, R.id.tv_notez_app));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rating_button_no).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        Intent apps = click(side, R.id.tv_nos_app);
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals(Uri.parse("http://apps.feedservice.example/"), apps.getData());
        Intent share = click(side, R.id.tv_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=info.quavono.economy"));
        Intent privacy = click(side, R.id.ll_app_info);
        assertEquals("http://api.site.example/privacy_policy.html", privacy.getDataString());
        // Contact starts a chooser, and the mail intent is carried inside it as EXTRA_INTENT.
        Intent mail = click(side, R.id.ll_contact_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void notificationSwitchesAreStoredAndShownByTheNextActivity() throws Exception {
        home();
        View side = activity.findViewById(R.id.include_menu_side);
        // The notification switches stay hidden until their entry is pressed.
        assertEquals(View.GONE, side.findViewById(R.id.ll_list_notif).getVisibility());
        side.findViewById(R.id.ll_notif).performClick();
        assertEquals(View.VISIBLE, side.findViewById(R.id.ll_list_notif).getVisibility());
        ComposantOnOffComplet sound = side.findViewById(R.id.switch_notif_sound);
        ComposantOnOffComplet vibration = side.findViewById(R.id.switch_notif_vibration);
        assertEquals(R.mipmap.switch_on, icon(sound.icon));
        assertEquals(R.mipmap.switch_on, icon(vibration.icon));
        // Sound is toggled once, to off, and vibration twice, back to on.
        sound.icon.performClick();
        vibration.icon.performClick();
        vibration.icon.performClick();
        assertEquals(R.mipmap.switch_off, icon(sound.icon));
        assertEquals(R.mipmap.switch_on, icon(vibration.icon));

        // A second activity reads the stored switches, which shows that the choices were saved and
        // not just shown.
        GestionActivity next = Robolectric.buildActivity(GestionActivity.class).setup().get();
        View nextSide = next.findViewById(R.id.include_menu_side);
        assertEquals(R.mipmap.switch_off, icon(((ComposantOnOffComplet) nextSide.findViewById(R.id.switch_notif_sound)).icon));
        assertEquals(R.mipmap.switch_on, icon(((ComposantOnOffComplet) nextSide.findViewById(R.id.switch_notif_vibration)).icon));
    }

    @Test
    public void ratingDialogNoClosesYesRecordsTheRatingThenOpensTheStoreOrAToast() throws Exception {
        View rate = home().findViewById(R.id.iv_rate);
        // The app's preferences, read to check the RATED flag after each answer.
        SharedPreferences prefs = new ConfigLoader(activity).load();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=info.quavono.economy"));
        // The store intent built above is the one the app is expected to start.
        shadowOf(activity.getApplication()).checkActivities(true); // nothing opens what no app handles

        // No closes the dialog without storing RATED and without starting anything.
        Dialog dialog = answer(rate, R.id.rating_button_no);
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("RATED", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no store app installed, Yes still stores RATED, then shows a toast instead of
        // starting an activity.
        dialog = answer(rate, R.id.rating_button_yes);
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("RATED", false));
        assertEquals("Could not open play google, please install the play google.", ShadowToast.getTextOfLatestToast());

        // Registering an app for the store intent lets the next Yes start it.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // Clearing the toasts lets the count below check only this answer.
        ShadowToast.reset();
        answer(rate, R.id.rating_button_yes);
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    static Dialog answer(View rate, int button) {
        // Each call opens a new dialog, presses one button and returns the dialog so the caller
        // can check that it closed.
        rate.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        return dialog;
    }
}
