/*
 * Shows one article, passed as JSON in the OBJ_ART extra, in a configured WebView. A toolbar
 * offers refresh, external browser, share, rating and bookmark, plus a translation toggle for
 * foreign-language articles. On start it records the view and sends an analytics screen hit when a
 * tracker exists. It then sets the bookmark icon and asks AmpLinkFetcher for a link, whose
 * callback loads that link, or the article's own link on error. The article's SAVED flag is the
 * state shared by the save button and updateSaveIcon.
 */
package info.quavono.economy;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import lib.core.common.tools.FlurryHelper;
import core.common.android.utils.FontManager;

import app.tasks.AmpLinkFetcher;
import app.tasks.ArticleSaver;
import app.tasks.ArticleUnsaver;
import app.tasks.ArticleViewRecorder;

import info.quavono.objet.Article;
import info.quavono.utils.AppSettings;
import info.quavono.utils.ApiClient2;
import info.quavono.utils.ConfigLoader;
import info.quavono.utils.DMWebVideoView;

import java.net.URLEncoder;
import java.util.Locale;

public class ViewActivity extends AppCompatActivity {

    AppSettings appConfig;
    Article article;
    FontManager fontManager;
    ApiClient2 contentLoader;
    AmpLinkFetcher ampLinkFetcher;
    ArticleViewRecorder viewRecorder;
    ArticleSaver articleSaver;
    /**
     * Two-letter lowercase language of the device locale, filled in onCreate; compared with the
     * article's base language and used as the translation target.
     */
    String languageCode = "";
    int zoomLevel;

    /**
     * Set to the link AmpLinkFetcher returns; stays empty when it reports an error instead.
     */
    String loadedUrl = "";

    private Tracker tracker;

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; only at its first page does it blank the
        // content and leave the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.webView.loadData("", "text/html", "UTF-8");
            super.onBackPressed();
        }
    }

    ImageView openExternalButton;
    ImageView translateButton;
    ImageView refreshButton;
    ImageView backButton;
    ImageView shareButton;
    ImageView rateButton;
    ImageView saveButton;

    /**
     * Whether the translated page is on screen; flipped by the translate button.
     */
    boolean translated = false;

    private DMWebVideoView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        GestionActivity.setStatusBarStyle(this, getWindow(), getResources().getBoolean(R.bool.light_bar));

        // Example: a default locale of fr_FR becomes "fr_fr" and is cut to "fr"; a bare "de" stays
        // as it is.
        languageCode = Locale.getDefault().toString().toLowerCase();
        if(languageCode.length() > 2){
            languageCode = languageCode.substring(0, 2);
        }

        fontManager = new FontManager(getAssets());
        appConfig = new AppSettings(new ConfigLoader(this).load());
        contentLoader = new ApiClient2(this, getString(R.string.code_app), appConfig.getUserId(this));
        viewRecorder = new ArticleViewRecorder(contentLoader);
        articleSaver = new ArticleSaver(appConfig, new ApiClient2(this, getString(R.string.code_app), appConfig.getUserId(this)));
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry OBJ_ART as Article JSON, which Gson turns back into the
        // article shown here.
        article = new Gson().fromJson(bundle.getString("OBJ_ART"), Article.class);
        openExternalButton = (ImageView) findViewById(R.id.iv_open_ext);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
        backButton = (ImageView) findViewById(R.id.iv_retour);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        rateButton = (ImageView) findViewById(R.id.iv_rate);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        translateButton = (ImageView) findViewById(R.id.iv_translate);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_wv);
        webView = (DMWebVideoView) findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setAllowAutomaticNativeFullscreen(true);
        webView.getSettings().setSupportZoom(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        CookieManager cookieManager = CookieManager.getInstance();

        // Before Lollipop a CookieSyncManager has to be created before cookies are used; later
        // versions sync on their own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        cookieManager.setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The WebView's own text zoom is handed to appConfig.getTextZoom, and the value it returns
        // is applied and kept in zoomLevel.
        zoomLevel = appConfig.getTextZoom(webView.getSettings().getTextZoom());
        webView.getSettings().setTextZoom(zoomLevel);
        // Replaces the plain client set above; deferring to the default handling keeps followed
        // links loading inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden but keeping its space at 100 percent, and visible with the current value
                // at any lower progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        });

        ampLinkFetcher = new AmpLinkFetcher(this);
        ampLinkFetcher.setCallback(new AmpLinkFetcher.AmpCallback() {
            @Override
            public void onLink(String url) {
                // The fetched link is kept in loadedUrl and loaded; the bar is hidden here, and
                // the chrome client shows it again as the page loads.
                loadedUrl = url;
                webView.loadUrl(loadedUrl);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                // Falls back to the article's own link.
                webView.loadUrl(article.LIEN);
                progressBar.setVisibility(View.GONE);
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
        openExternalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the URL currently shown, which may be a followed link or the translated
                // page rather than article.LIEN; article.LIEN while no page is shown yet.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl() != null ? webView.getUrl() : article.LIEN));
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FlurryHelper.init(this, getString(R.string.flurry));
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the URL currently loaded, which may differ from article.LIEN after the
                // AMP link, navigation or translation.
                sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                startActivity(sendIntent);
            }

        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GestionActivity.showRatingDialog(ViewActivity.this, fontManager, appConfig);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SAVED picks unsave or save; the flag is then flipped and the icon redrawn to
                // match, with the same contentLoader used for both requests.
                if (article.SAVED) {
                    new ArticleUnsaver(appConfig, contentLoader).unsave(article.ID);
                    Toast.makeText(ViewActivity.this, R.string.removed, Toast.LENGTH_SHORT).show();
                } else {
                    new ArticleSaver(appConfig, contentLoader).save(article.ID);
                    Toast.makeText(ViewActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                }
                article.SAVED = !article.SAVED;
                updateSaveIcon();
            }
        });


        tracker = getTracker();
        if (tracker != null) {
            tracker.setScreenName("Ecran view");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Records the view once per onCreate, so a recreated activity records it again.
        viewRecorder.record(article.ID);

        // The translate button appears only when the article names a base language that differs
        // from the device's. For example, base "en" on a device with code "fr" shows it, while
        // "fr" or an empty base keeps it hidden.
        if (!article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals(languageCode)) {
            translateButton.setVisibility(View.VISIBLE);
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Flipped first so the branch below loads the new state. When encoding or
                        // loading throws, for example because no page URL is available yet, the
                        // catch flips it back so the flag and icon still agree.
                        translated = !translated;
                        if (translated) {
                            // Wraps the current page's URL, URL-encoded, in a translation request
                            // aimed at the device language.
                            webView.loadUrl("http://translate.google.com/translate?js=n&sl=auto&tl=" + languageCode + "&u=" + URLEncoder.encode(webView.getUrl(),"UTF-8"));
                        } else {
                            // Switching back loads article.LIEN, not loadedUrl.
                            webView.loadUrl(article.LIEN);
                        }
                        translateButton.setImageResource(translated ? R.mipmap.translation_on : R.mipmap.translation_off);
                    }catch (Exception e){translated = !translated; e.printStackTrace();}
                }
            });
        }

        updateSaveIcon();
        ampLinkFetcher.fetch(article.LIEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
        // Calls WebView.onPause on the view through reflection; any failure is only logged.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        // Matching reflective call to WebView.onResume; any failure is only logged.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the tracker lazily, at most once per activity; synchronized so concurrent callers
     * share one instance. With an empty analytics id it stays null and onCreate skips the screen
     * hit.
     */
    synchronized public Tracker getTracker() {
        String trackingId = getString(R.string.analytics);
        if (tracker == null && !trackingId.equals("")) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(trackingId);
        }
        return tracker;
    }

    /**
     * Called after every SAVED change and once at the end of onCreate.
     */
    void updateSaveIcon(){
        saveButton.setImageResource(article.SAVED ? R.mipmap.bookmark_on : R.mipmap.bookmark_off);
    }
}
