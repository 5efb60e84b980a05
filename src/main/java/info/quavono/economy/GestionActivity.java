/*
 * Hosts the app's screens as fragments swapped into one container, and wires up the drawer menu,
 * settings, remote parameters, analytics, in-app purchase and ads. onCreate builds these in order
 * and ends with a ParamLoader load; a successful load stores the new Param and, on a first launch,
 * shows home. Each show method replaces the container with a tagged fragment, adds it to the back
 * stack and increments backStackCount, which onBackPressed decrements to decide when to finish. A
 * notification intent at launch or through onNewIntent can open an article in ViewActivity. The ad
 * and purchase callbacks find the main article list by tag to update its ads and its remove-ads
 * icon.
 */
package info.quavono.economy;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import app.tasks.ParamLoader;

import com.google.gson.Gson;
import lib.core.common.ads.AdsManager;
import lib.core.common.tools.FlurryHelper;
import core.common.android.utils.FontManager;
import core.common.android.utils.InAppManager;
import lib.core.common.tools.RatingListener;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import info.quavono.economy.menu.SideMenu;
import info.quavono.gcm.GcmInstanceIDListenerService;
import info.quavono.objet.Article;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.objet.Param;
import info.quavono.utils.ApiClient2;
import info.quavono.utils.AppSettings;
import info.quavono.utils.ConfigLoader;

import java.util.List;

/**
 * Une activite permettant de gerer les autres "Fragments".
 */
public class GestionActivity extends AppCompatActivity {
    public SideMenu sideMenu;
    public DrawerLayout drawer;
    public FontManager fontManager;
    public AppSettings settings;
    /**
     * Stays null until onCreate builds it; its purchase callback reads adsManager, which is built
     * after it.
     */
    public InAppManager inAppManager = null;
    public List<Group> groups;
    public AdsManager adsManager;
    public ApiClient2 contentLoader;
    /**
     * Loads the remote Param, and its callback replaces both param and the stored copy.
     */
    ParamLoader paramLoader;
    /**
     * Read from settings in onCreate so showHome can run before the remote load finishes, then
     * replaced on each successful load.
     */
    Param param;
    ProgressBar progressBar;
    Bundle savedState;
    /**
     * Counts the fragments this activity has pushed. It is restored from the fragment manager's
     * back stack in onCreate, incremented by each show method that commits and decremented in
     * onBackPressed.
     */
    int backStackCount = 0;
    /**
     * Set only when settings report a first launch in onCreate; it controls the progress bar, the
     * retry dialog and the deferred showHome in the param callback.
     */
    boolean firstLaunch = false;

    /**
     * Fragment tags passed to replace and to findFragmentByTag; the ad and purchase callbacks look
     * up tagArticles to reach the main article list.
     */
    String tagArticles = "TAG_FRAGMENT_LIST_ARTICLES";
    String tagArticlesSaved = "TAG_FRAGMENT_LIST_ARTICLES_SAVED";
    String tagFlux = "TAG_FRAGMENT_LIST_FLUX";
    String tagArticlesFromGroup = "TAG_FRAGMENT_LIST_ARTICLES_FROM_GROUP";
    String tagGroup = "TAG_FRAGMENT_LIST_GROUP";
    String tagNosApps = "TAG_FRAGMENT_NOS_APPS";

    /**
     * Shows a titleless rating dialog with a smiley before each button label. The yes button calls
     * listener.onRate and then opens the app's store page, while the no button only dismisses.
     */
    public static void showRatingDialog(final Context context, FontManager fontManager, final RatingListener listener) {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layer_rating);

        try{
            // A failure to clear the window background is only logged, so the dialog still shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch(Exception e){
            e.printStackTrace();
        }

        // The default typeface is applied across the dialog first, and only then do the title and
        // the yes button get the emphasis face.
        FontManager.applyTypeface(dialog.getWindow().getDecorView(), fontManager.getDefaultTypeface());

        ((TextView)dialog.findViewById(R.id.tv_titre)).setTypeface(fontManager.getEmphasisTypeface());

        Button button1 = (Button) dialog.findViewById(R.id.rating_button_yes);

        // Two leading spaces are added: the span over index 0 replaces the first one with the
        // smiley image, and the second stays as a gap, so a label L becomes image, space, L.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("  "+button1.getText());
        Drawable drawable;

        drawable = ContextCompat.getDrawable(context, R.mipmap.smiley_yes);
        // An ImageSpan draws using the drawable's bounds, so they are set here to its intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        stringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        button1.setText(stringBuilder, TextView.BufferType.SPANNABLE);

        button1.setTypeface(fontManager.getEmphasisTypeface());
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // onRate runs before the store is opened and inside the same try, so a failure
                    // in either one shows the toast; the dialog is dismissed in every case.
                    listener.onRate();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +   context.getPackageName())));
                }catch(Exception e){
                    Toast.makeText(context, "Could not open play google, please install the play google.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        Button button2 = (Button) dialog.findViewById(R.id.rating_button_no);

        SpannableStringBuilder ssb = new SpannableStringBuilder("  "+button2.getText());
        drawable = ContextCompat.getDrawable(context, R.mipmap.smiley_no);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        button2.setText(ssb, TextView.BufferType.SPANNABLE);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no button records nothing.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void setStatusBarStyle(Context context, Window window, boolean isLightStatusBar){
        // Before Lollipop, the window keeps its default status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // The status bar color only takes effect when the translucent flag is cleared and the
        // window draws system bar backgrounds, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorBanniere));

        // Dark status bar icons exist from Marshmallow on; this call replaces any other system UI
        // visibility flags on the decor view.
        if (isLightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Needs param to be set, either from settings in onCreate or from the loader. Group mode opens
     * the group list; otherwise the article list opens with an empty search.
     */
    public void showHome(){
        if(param.IS_WITH_GROUP)
            showGroups();
        else
            showArticles("");
    }

    private Tracker mTracker;

    /**
     * Synchronized lazy creation: a tracker is built once, and only if the analytics id resource
     * is non-empty. Otherwise null is returned, and callers must check for it.
     */
    public synchronized Tracker getTracker() {
        String sGAPageId = getString(R.string.analytics);

        if (mTracker == null && !sGAPageId.equals("")) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(sGAPageId);
        }
        return mTracker;
    }

    public FontManager getFontManager(){
        return fontManager;
    }

    public void initDrawer() {
        // Stored in the field that openMenu uses.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        this.drawer = drawer;

        try{
            // A transparent scrim leaves the content under the open drawer undimmed; any failure
            // is only logged.
            drawer.setScrimColor(Color.TRANSPARENT);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the drawer, then refreshes the side menu.
     */
    public void openMenu(){
        // DrawerLayout throws IllegalArgumentException if the layout has no drawer with right
        // gravity.
        drawer.openDrawer(Gravity.RIGHT);
        sideMenu.refresh();
    }

    /**
     * Only the main article list's (tagArticles) notification icon is refreshed. Nothing happens
     * when that fragment is absent.
     */
    public void refreshNotifIcon(){
        // The cast relies on tagArticles only ever being used by showArticles, which always adds
        // an ArticleListFragment.
        ArticleListFragment fragment = ((ArticleListFragment) getSupportFragmentManager().findFragmentByTag(tagArticles));

        if(fragment != null)
            fragment.baseMenu.refreshNotifIcon();
    }

    public void shareApp(){
        // Shares the store link, built from the package name, as plain text and passes it straight
        // to startActivity with no chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
        startActivity(share);
    }

    @Override
    public void onBackPressed() {
        // The count is decremented first, so when the last pushed fragment is popped it reaches
        // zero and the activity finishes instead of leaving an empty container. With home and a
        // flux list pushed (count 2), back returns to home (1), and the next back finishes (0).
        backStackCount--;

        if(backStackCount <= 0)
            finish();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = savedInstanceState;
        // A recreated activity gets its fragments and back stack back from the saved state.
        backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        setContentView(R.layout.activity_gestion);
        // The light_bar resource decides whether the status bar gets dark icons.
        setStatusBarStyle(this, getWindow(), getResources().getBoolean(R.bool.light_bar));

        progressBar = (ProgressBar) findViewById(R.id.progressBar_gestion);

        fontManager = new FontManager(getAssets());
        // Comes after setContentView, so the layout's views are under the decor view when the
        // typeface is applied.
        FontManager.applyTypeface(getWindow().getDecorView(), fontManager.getDefaultTypeface());

        initDrawer();

        settings = new AppSettings(new ConfigLoader(this).load());

        // Read before settings.init() and saveVersion run. On a first launch, the progress bar
        // stays up until the param callback succeeds, and home is not shown before then.
        if(settings.isFirstLaunch()) {
            firstLaunch = true;
            progressBar.setVisibility(View.VISIBLE);
        } else{
            progressBar.setVisibility(View.GONE);
        }

        settings.init();

        contentLoader = new ApiClient2(this, getString(R.string.code_app), settings.getUserId(this));
        sideMenu = new SideMenu(this, findViewById(R.id.include_menu_side), settings, fontManager);

        param = settings.getParam();
        paramLoader = new ParamLoader(this, getString(R.string.code_app), settings.getUserId(this));
        // The callback is set here, before load() is called later in onCreate.
        paramLoader.setCallback(new ParamLoader.ParamCallback() {
            @Override
            public void onError(String msg) {
                Log.i("DEBUG", "OnError:firstLaunch="+firstLaunch);

                // Errors only matter on a first launch, when no home is shown yet: Retry reruns
                // load with this same callback, and Exit closes the activity. On later launches
                // the error is only logged, and the stored param stays.
                if(firstLaunch) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GestionActivity.this);
                    builder.setMessage(R.string.une_erreur_est_survenue)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    paramLoader.load();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                    AlertDialog d = builder.create();
                    d.show();
                }
            }

            @Override
            public void onSuccess(Param param) {
                // Replaces both the stored param and the field, so later showHome calls use the
                // new value.
                settings.clearParam();
                settings.setParam(param);
                GestionActivity.this.param = param;

                // Only a first launch shows home here, because later launches already showed it
                // from the stored param and a second call would push another screen.
                if(firstLaunch) {
                    showHome();
                    progressBar.setVisibility(View.GONE);
                }

                try {
                    // Push registration happens only after a successful param load. The token is
                    // fetched asynchronously and passed to sendToken, and any exception here is
                    // logged without undoing the param update.
                    GcmInstanceIDListenerService instance = new GcmInstanceIDListenerService();
                    instance.init(GestionActivity.this);
                    FirebaseMessaging.getInstance().getToken().addOnSuccessListener(instance::sendToken);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Obtain the shared Tracker instance.

        mTracker = getTracker();

        // Null when the analytics id is empty; otherwise one screen view is sent for the main
        // screen.
        if (mTracker != null) {
            mTracker.setScreenName("Ecran principal");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        FlurryHelper.init(GestionActivity.this, getString(R.string.flurry));

        // The current version is saved on a first launch or whenever settings report a new
        // version.
        if(settings.isNewVersion() || firstLaunch)
            settings.saveVersion();

        // The result arrives through the callback set above.
        paramLoader.load();

        // Later launches show home right away, using the param read from settings above, unless
        // the activity is recreated with its fragments.
        if(!firstLaunch && backStackCount == 0){
            showHome();
        }

        // The launch intent may carry a notification payload, handled once.
        if(savedInstanceState == null)
            handleNotificationIntent(getIntent());

        // Cancel the notification with id 0.

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);

        // Built with the current ads-removed flag.
        inAppManager = new InAppManager(this, new InAppManager.InAppListener(){
            @Override
            public void onPriceLoaded() {
                // Shows the product price in the side menu.
                sideMenu.priceText.setText(inAppManager.product.getPrice());
            }

            // Persists the flag first, then hides every remove-ads entry. adsManager is assigned
            // after this manager is built, so it may still be null here, and the article fragment
            // may be absent.
            @Override
            public void hasAdsRemoved() {
                Log.i("DEBUG_MY_INAPP", "hasAdsRemoved called");
                Log.i("DEBUG_MY_INAPP", "myInApp.setOnEventListenerInApp.hasAdsRemoved");

                settings.setAdsRemoved(true);
                if(adsManager != null)
                    adsManager.removeAds();

                ArticleListFragment articleListFragment =  ((ArticleListFragment) getSupportFragmentManager().findFragmentByTag(tagArticles));

                if(articleListFragment != null) {
                    articleListFragment.adapter.removeAds();
                    articleListFragment.subBannerMenu.removeAdsIcon.setVisibility(View.GONE);
                }

                sideMenu.removeAdsLayout.setVisibility(View.GONE);
            }
        }, settings.isAdsRemoved());

        // Gets its own FontManager instance rather than the field; its listener reacts to remote
        // settings, rating requests and native ad loads.
        adsManager = new AdsManager(getApplication(), GestionActivity.this, settings.getUserId(this), false, getString(R.string.link_api_gestion_app), settings, new FontManager(getAssets()),
                new AdsManager.AdsListener() {
                    @Override
                    public void onClickNative() {

                    }

                    @Override
                    public void onLoaded() {

                    }

                    @Override
                    public void onCampagne(Campagne campagne) {

                    }

                    @Override
                    public void onShowRating() {
                        // settings is passed as the rating listener.
                        showRatingDialog(GestionActivity.this, getFontManager(), settings);
                    }

                    @Override
                    public void onClosed() {

                    }

                    @Override
                    public void onCanShow(boolean canShow) {

                    }

                    @Override
                    public void onParamGestionApp(ParamGestionApp paramGestionApp) {
                        ArticleListFragment articleListFragment = ((ArticleListFragment) getSupportFragmentManager().findFragmentByTag(tagArticles));

                        // The remove-ads entries show only when ads are not yet removed and the
                        // remote REMOVE_ADS flag is on; otherwise both the side menu entry and the
                        // list icon are hidden.
                        if(!settings.isAdsRemoved() && paramGestionApp.REMOVE_ADS){
                            if(articleListFragment != null)
                                articleListFragment.subBannerMenu.removeAdsIcon.setVisibility(View.VISIBLE);

                            sideMenu.removeAdsLayout.setVisibility(View.VISIBLE);
                        } else{
                            if(articleListFragment != null)
                                articleListFragment.subBannerMenu.removeAdsIcon.setVisibility(View.GONE);

                            sideMenu.removeAdsLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNativeLoaded(ObjRecyclerViewAbstract x) {
                        ArticleListFragment articleListFragment = ((ArticleListFragment) getSupportFragmentManager().findFragmentByTag(tagArticles));

                        // Native ads go to the main article list's adapter only when that list
                        // exists.
                        if(articleListFragment != null)
                            articleListFragment.adapter.setNativeAds(adsManager.getNativeAds(), adsManager);
                    }

                    @Override
                    public void onNativeClicked(ObjRecyclerViewAbstract x) {

                    }
                }, null
        );

        // adsManager is assigned last in onCreate, and onPause and onResume call it without a null
        // check.
        adsManager.load();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("DEBUG", "onNewIntent");
        // The payload is handled from the intent argument before setIntent runs, and setIntent
        // only makes getIntent return this newer intent.
        handleNotificationIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        adsManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adsManager.onResume();
    }

    void refreshContent(){
        // Refreshing content only refreshes the ads here.
        adsManager.refresh();
    }

    public void showArticles(String str) {
        ArticleListFragment frag = (ArticleListFragment)getSupportFragmentManager().findFragmentByTag(tagArticles);

        // A call while this list is visible does nothing, even with a different search string;
        // otherwise a new instance is pushed rather than a hidden one being reused.
        if(frag == null || !frag.isVisible()) {
            ArticleListFragment fragment = new ArticleListFragment();
            Bundle bundle = new Bundle();
            // The search string reaches the fragment as the SEARCH argument, and showHome passes
            // an empty one.
            bundle.putString("SEARCH", str);
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // replace with addToBackStack lets back restore the previous screen, and each push
            // increments backStackCount to match.
            fragmentTransaction.replace(R.id.include_fragment_main, fragment, tagArticles);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            backStackCount++;
        }
    }

    public void showArticlesFromGroup(Group group, Flux f) {
        ArticleListFragment frag = (ArticleListFragment)getSupportFragmentManager().findFragmentByTag(tagArticlesFromGroup);

        if(frag == null || !frag.isVisible()) {
            ArticleListFragment fragment = new ArticleListFragment();
            Bundle bundle = new Bundle();
            // The group and flux travel as Gson JSON strings under OBJ_FLUX and OBJ_GROUP, so the
            // fragment must read them back with the same types.
            bundle.putString("OBJ_FLUX", new Gson().toJson(f));
            bundle.putString("OBJ_GROUP", new Gson().toJson(group));
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.include_fragment_main, fragment, tagArticlesFromGroup);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            backStackCount++;
        }
    }

    public void showSavedArticles(){
        ArticleListFragment frag = (ArticleListFragment)getSupportFragmentManager().findFragmentByTag(tagArticlesSaved);

        if(frag == null || !frag.isVisible()) {
            ArticleListFragment fragment = new ArticleListFragment();
            Bundle bundle = new Bundle();
            // The same fragment class, switched to saved articles by this flag.
            bundle.putBoolean("IS_FOR_ARTICLES_SAVED", true);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.include_fragment_main, fragment, tagArticlesSaved);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            backStackCount++;
        }
    }

    public void showFluxList(int index) {
        ListFluxFragment frag = (ListFluxFragment)getSupportFragmentManager().findFragmentByTag(tagFlux);

        if(frag == null || !frag.isVisible()){
            ListFluxFragment  fragment = new ListFluxFragment();

            Bundle b = new Bundle();
            // The index reaches the fragment as INDEX_LIST_GROUP.
            b.putInt("INDEX_LIST_GROUP", index);
            fragment.setArguments(b);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.include_fragment_main, fragment, tagFlux);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            backStackCount++;
        }
    }

    public void showGroups() {
        ListGroupFragment frag = (ListGroupFragment)getSupportFragmentManager().findFragmentByTag(tagGroup);

        if(frag == null || !frag.isVisible()){
            // The group list is pushed without arguments.
            ListGroupFragment  fragment = new ListGroupFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.include_fragment_main, fragment, tagGroup);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            backStackCount++;
        }
    }

    /**
     * Returns true only when a NEW_ARTICLE payload opened ViewActivity; other types, empty extras
     * or missing extras leave it false.
     */
    boolean handleNotificationIntent(Intent intent) {
        boolean handled = false;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.i("DEBUG", "bundle != null");
            // getInt returns 0 when NOTIF is absent.
            Log.i("DEBUG", "bundle.getInt(\"NOTIF\")=" + String.valueOf(bundle.getInt("NOTIF")));

            if (!bundle.isEmpty()) {
                // Missing keys default to an empty string, so a payload without TYPE is ignored,
                // and an article can end up with empty fields.
                final String TYPE = bundle.getString("TYPE", "");

                if(TYPE.equals("NEW_ARTICLE")){
                    Article a = new Article();
                    a.ID = bundle.getString("ID", "");
                    a.LIEN = bundle.getString("URL", "");
                    a.LANGUE_BASE = bundle.getString("LANGUE_BASE", "");

                    // The article is passed as Gson JSON under OBJ_ART, with the URL extra stored
                    // as LIEN.
                    Intent i = new Intent(GestionActivity.this, ViewActivity.class);
                    Bundle b = new Bundle();
                    b.putString("OBJ_ART", new Gson().toJson(a));
                    i.putExtras(b);startActivity(i);
                    handled = true;
                }
            }
        } else {
            Log.i("DEBUG", "bundle == null");
        }

        return handled;
    }
}
