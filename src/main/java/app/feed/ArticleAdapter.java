/*
 * Shows a paged list of articles mixed with ad rows in a RecyclerView, loads pages through an
 * ArticlesLoader, and can translate articles as they are bound. The constructor asks for page 1.
 * After that, each bind of the last row asks for the next page while no load runs and the end has
 * not been reached. The loader callbacks add each answer; if page is 2 when an answer arrives,
 * that answer is a first page and replaces the list. The fields page, loading, endReached and
 * reloadPending are shared by binds, reload and the callbacks, so a reload waits while a load
 * runs. Ad rows come from the ad holders, and article rows use view type 0 with ArticleHolder.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.tasks.ArticlesLoader;
import app.tasks.ArticleSaver;
import app.tasks.ArticleUnsaver;
import app.tasks.TranslationLoader;

import lib.common.core.util.AdConfig;
import core.common.android.utils.FontManager;
import lib.common.core.ads.AdAdapter;
import lib.common.core.ads.AdViewHolder;
import lib.common.core.ads.AdmobAdHolderBase;
import lib.common.core.ads.FacebookAdHolderBase;
import lib.common.core.ads.NativeAdHolderBase;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.economy.ViewActivity;
import info.quavono.economy.menu.ArticleListMenu;
import info.quavono.objet.Article;
import info.quavono.objet.Articles;
import info.quavono.objet.Flux;
import info.quavono.utils.ApiClient2;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ArticleAdapter extends AdAdapter {
    public ArticlesLoader feedLoader; // Responsible for loading articles of a page
    /**
     * Stays null until setActionListener is called, so it must be set before any article is bound
     * or clicked: bind and the row click handler call it directly.
     */
    ArticleActionListener actionListener = null;

    FontManager styleProvider; // To apply the style on the text

    GestionActivity activity;
    SwipeRefreshLayout refreshLayout; // Loading circle header
    String language = ""; // Current app language

    /**
     * Number of the next page to request. After loadPage(page++) asks for page 1, it holds 2.
     */
    int page = 1;
    /**
     * Set when a page comes back empty, which stops further last-row requests. Only reload clears
     * it.
     */
    boolean endReached = false;
    /**
     * Set by the last-row bind and by reload, and cleared by both loader callbacks. The
     * constructor's first request does not set it.
     */
    boolean loading = false;
    /**
     * When true, bind starts translations and the loader includes hidden items.
     */
    boolean translationEnabled = false;
    /**
     * Set the first time a translatable article is bound while translation is off. Nothing in this
     * class clears it, so the listener hears of it at most once per adapter.
     */
    boolean translating = false;
    /**
     * Set by reload when a load is running, and consumed by runPendingReload in the next loader
     * callback.
     */
    boolean reloadPending = false;


    public ArticleAdapter(GestionActivity activity, SwipeRefreshLayout refreshLayout, ApiClient2 store, FontManager styleProvider, boolean statusModeEnabled, Flux flux, String initialQuery, ParamGestionApp paramGestionApp, RecyclerView recyclerView) {
        super(paramGestionApp, recyclerView);

        // A default locale such as "fr_FR" becomes "fr_fr", then "fr". bind compares this with
        // each article's LANGUE_BASE.
        language = Locale.getDefault().toString().toLowerCase();
        if (language.length() > 2) language = language.substring(0, 2);

        this.styleProvider = styleProvider;
        this.activity = activity;
        this.refreshLayout = refreshLayout;

        feedLoader = new ArticlesLoader(store, statusModeEnabled, flux);
        feedLoader.setCallback(new ArticlesLoader.ArticlesCallback() {
            @Override
            public void onSuccess(Articles articles) {
                try {
                    loading = false;
                    // If a reload was asked for during this load, this answer is dropped without
                    // being added, and the reload runs instead.
                    if (runPendingReload()) return;

                    // page is 2 only when the answer is for page 1, from the constructor or from
                    // reload. Example: reload calls loadPage(1) and leaves page at 2, so its
                    // answer clears the list. The later answer for page 2 arrives with page at 3
                    // and is appended.
                    if (page == 2) {
                        items.clear();
                    }

                    // A null ARTICLES array throws here. The catch below stops the spinner, and
                    // loading has already been cleared.
                    addArticles(Arrays.asList(articles.ARTICLES));
                    refreshLayout.setRefreshing(false);

                    // An empty page ends paging; addArticles also sets this for an empty list.
                    if (articles.ARTICLES.length == 0){
                        endReached = true;
                    }

                    // The footer is shown again after every first page, including after a reload.
                    if (page == 2) showFooter(true);
                } catch (Exception e) {
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // Clearing loading and stepping page back lets the next bind of the last row ask
                // for the failed page again. endReached is left as it was.
                loading = false;
                // Example: a last-row bind asked for page 3 and left page at 4; the error brings
                // page back to 3.
                page--;
                if (runPendingReload()) return;

                refreshLayout.setRefreshing(false);
            }
        });

        // The footer and the spinner are shown before the first answer; onSuccess or onError stops
        // the spinner.
        showFooter(true);
        feedLoader.setQuery(initialQuery);
        feedLoader.loadPage(page++);
        refreshLayout.setRefreshing(true);
    }

    /**
     * Appends the page and redraws every row, because positions after the old end are new.
     */
    private void addArticles(List<Article> articles) {
        if (articles.isEmpty()) {
            endReached = true;
        } else {
            this.items.addAll(articles);
        }

        notifyDataSetChanged();
    }

    @Override
    public View createAdmobView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads_admob, parent, false);
    }

    @Override
    public View createNativeView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public View createFacebookView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads_facebook, parent, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows keep the type that the base adapter chose. Every other row gets 0, which
        // onCreateViewHolder maps to cell_article.
        int viewTypeAd = super.getItemViewType(position);

        if (items.get(position).isAd()) {
            return viewTypeAd;
        }

        // Article cells use view type 0
        return 0;
    }

    @Override
    public View createDefaultAdView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ads, parent, false);
    }

    @Override
    public AdViewHolder createAdmobHolder(View view, int position) {
        return new AdmobAdHolder(view, position);
    }

    @Override
    public AdViewHolder createNativeHolder(View view, int position) {
        return new NativeAdHolder(view, position);
    }

    @Override
    public AdViewHolder createFacebookHolder(View view, int position) {
        return new FacebookAdHolder(view, position);
    }

    @Override
    public AdViewHolder createDefaultAdHolder(View view, int position) {
        return new NativeAdHolder(view, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base adapter handles ad rows first. This method then handles paging and article
        // rows.
        super.onBindViewHolder(holder, position);
        try {

            // Example: with 10 rows and page 2, binding position 9 asks for page 2 and moves page
            // to 3. A second bind of row 9 before the answer does nothing, because loading is
            // true.
            if ((position == getItemCount()- 1) && !loading && !endReached) {
                loading = true;
                feedLoader.loadPage(page++);
            }

            ObjRecyclerViewAbstract item = items.get(position);
            // Only article rows are bound here. Ad holders bind themselves in their constructors.
            if (holder.getItemViewType() == 0) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.bind((Article) item);
            }
        } catch (Exception e) {
            // Any failure while binding is printed and the row keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base adapter's holder is created for every type. For type 0 it is discarded and an
        // ArticleHolder is used instead.
        RecyclerView.ViewHolder mainVH = super.onCreateViewHolder(parent, viewType);
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_article, parent, false);
            return new ArticleHolder(view, styleProvider);
        }
        return mainVH;
    }

    /**
     * Turning translation on redraws the rows so bind starts translations. Turning it off reloads
     * the feed, which replaces the article objects whose titles and descriptions translations
     * overwrote.
     */
    public void setTranslationEnabled(boolean translationEnabled) {
        this.translationEnabled = translationEnabled;
        feedLoader.setIncludeHidden(translationEnabled);

        notifyDataSetChanged();
        if (!translationEnabled) reload();
    }

    /**
     * While a page is loading, the reload waits for that page's answer. It resets to page 1 and
     * requests it, which leaves page at 2 so the answer replaces the list.
     */
    public void reload() {
        if (loading) {
            reloadPending = true;
            return;
        }

        refreshLayout.setRefreshing(true);
        // endReached is cleared so paging can resume. loading is set so last-row binds do not
        // request pages until page 1 answers.
        endReached = false;
        loading = true;
        page = 1;
        feedLoader.loadPage(page++);
    }

    /**
     * The query is stored at once; the reload may wait for a load that is running.
     */
    public void search(String query) {
        feedLoader.setQuery(query);
        reload();
    }

    /**
     * Called from the loader's callbacks: the answer of the load that a reload waited for is
     * dropped, and the reload runs once the loader is free again.
     */
    private boolean runPendingReload() {
        if (!reloadPending) return false;
        reloadPending = false;
        // Posting to the main looper runs the reload after the current callback has returned.
        // Returning true tells the callback to skip the rest of its handling.
        new Handler(Looper.getMainLooper()).post(this::reload);
        return true;
    }

    public void setFilter(ArticleListMenu.Period period) {
        // Only changes the loader's mode. The change takes effect on the next page request or
        // reload, because no reload is started here.
        feedLoader.setMode(period);
    }


    public void setActionListener(ArticleActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ArticleActionListener {
        // Notified when an article is opened and when a translatable article is shown
        void onArticleOpened();
        void onTranslationRequested();
    }

    /**
     * Builds the AdMob row from the views of its layout and binds it at once for the position
     * given at creation. A bind failure is shown as a short toast and printed.
     */
    public class AdmobAdHolder extends AdmobAdHolderBase {
        public AdmobAdHolder(View itemView, int position) {
            super(activity, itemView,
                    itemView.findViewById(R.id.native_icon_image),
                    itemView.findViewById(R.id.tv_titre),
                    itemView.findViewById(R.id.tv_description),
                    itemView.findViewById(R.id.tv_sponsored),
                    itemView.findViewById(R.id.native_ad_call_to_action),
                    itemView.findViewById(R.id.native_media_admob),
                    itemView.findViewById(R.id.una)
            );
            try {
                bind(position, activity.fontManager);
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as the AdMob holder, using the Facebook ad views. A bind failure is shown as a
     * toast and printed.
     */
    public class FacebookAdHolder extends FacebookAdHolderBase {
        public FacebookAdHolder(View itemView, int position) {
            super(activity, itemView,
                    itemView.findViewById(R.id.tv_titre),
                    itemView.findViewById(R.id.tv_description),
                    itemView.findViewById(R.id.tv_sponsored),
                    itemView.findViewById(R.id.native_ad_call_to_action),
                    itemView.findViewById(R.id.rl_view),
                    itemView.findViewById(R.id.ll_ad_choices_container),
                    itemView.findViewById(R.id.native_media_fb),
                    itemView.findViewById(R.id.native_ad_container_fb),
                    itemView.findViewById(R.id.native_icon_image_fb),
                    itemView.findViewById(R.id.rl_image)

            );
            try {
                bind(position, activity.fontManager);
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    public class NativeAdHolder extends NativeAdHolderBase {
        public NativeAdHolder(View itemView, int position) {
            super(activity, itemView,
                    new AdConfig(activity, activity.settings.getAdParams(), activity.getString(R.string.link_api_gestion_app)),
                    itemView.findViewById(R.id.native_icon_image),
                    itemView.findViewById(R.id.native_cover_image),
                    itemView.findViewById(R.id.tv_titre),
                    itemView.findViewById(R.id.tv_description),
                    itemView.findViewById(R.id.tv_sponsored),
                    itemView.findViewById(R.id.native_ad_call_to_action),
                    itemView.findViewById(R.id.rl_view),
                    itemView.findViewById(R.id.rl_image)
                    );
            try {
                bind(position, activity.fontManager);
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Supplies the app name and the launcher icon to the base holder.
         */
        @Override
        public String getAppName() {
            return activity.getString(R.string.app_name);
        }

        @Override
        public int getIconResource() {
            return R.mipmap.ic_launcher;
        }

    }

    /**
     * This class includes all the views of an Article, to show a nice view.
     */
    public class ArticleHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView, descriptionView, sourceView, dateView, translatedView;
        ImageView image, shareButton, saveButton;

        /**
         * Caches the row views once. The default typeface is applied to the whole row first, then
         * the title gets the emphasis typeface; reversing the two calls would overwrite the
         * title's typeface.
         */
        public ArticleHolder(View itemView, FontManager styleProvider) {
            super(itemView);
            this.rootView = itemView;

            this.image = itemView.findViewById(R.id.iv_image);
            this.shareButton = itemView.findViewById(R.id.iv_share);
            this.titleView = itemView.findViewById(R.id.tv_titre);
            this.saveButton = itemView.findViewById(R.id.iv_save);
            this.descriptionView = itemView.findViewById(R.id.tv_description);
            this.sourceView = itemView.findViewById(R.id.tv_source_date);
            this.dateView = itemView.findViewById(R.id.tv_date);
            this.translatedView = itemView.findViewById(R.id.tv_translated);

            FontManager.applyTypeface(itemView, styleProvider.getDefaultTypeface());
            this.titleView.setTypeface(styleProvider.getEmphasisTypeface());
        }

        /**
         * Binds the given article to the views of this holder.
         */
        public void bind(final Article article) {

            // BIND IMAGE
            if (article.IMAGE.equals("")) {
                // The image is hidden when the article has no image or an earlier download of it
                // failed.
                image.setVisibility(View.GONE);
            } else {
                if (article.FAILED_TO_DOWNLOAD_IMAGE) {
                    image.setVisibility(View.GONE);
                } else {
                    this.image.setVisibility(View.VISIBLE);
                    // The image is fitted and center-cropped into the view, with a white
                    // placeholder shown until it loads.
                    Picasso.get()
                            .load(article.IMAGE)
                            .fit()
                            .centerCrop()
                            .placeholder(R.color.coul_blanc)
                            .into(this.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Fall back to Glide when Picasso fails, unless the row now shows
                                    // another article
                                    if (getAdapterPosition() != RecyclerView.NO_POSITION && items.get(getAdapterPosition()) == article)
                                        com.bumptech.glide.Glide.with(activity).load(article.IMAGE).into(image);
                                }
                            });
                }
            }

            // BIND THE TITLE AND DESCRIPTION TEXTS
            this.titleView.setText(article.TITRE);
            this.descriptionView.setText(article.DESCRIPTION);

            // DATE
            dateView.setText(Html.fromHtml(article.DATE_COUNTDOWN.getTextAffichage(activity)));
            dateView.setVisibility(View.VISIBLE);

            // OTHER INFORMATIONS
            sourceView.setText(article.SOURCE);

            // BIND THE CLICK LISTENER
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole article is serialised with Gson and passed under "OBJ_ART". The
                    // listener is told only after the activity has been started.
                    bundle.putString("OBJ_ART", new Gson().toJson(article));
                    Intent intent = new Intent(activity, ViewActivity.class);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    actionListener.onArticleOpened();
                }
            });

            // SHARE BUTTON
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentSend = new Intent(Intent.ACTION_SEND);
                    intentSend.setType("text/plain");
                    // Shares the article's LIEN value as plain text through an ACTION_SEND intent,
                    // with no chooser.
                    intentSend.putExtra(Intent.EXTRA_TEXT, article.LIEN);
                    activity.startActivity(intentSend);
                }
            });

            // SAVE BUTTON
            saveButton.setImageResource(article.SAVED ? R.mipmap.bookmark_on_gris : R.mipmap.bookmark_off_gris);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request matches the current state: unsave when saved, save otherwise.
                    if (article.SAVED) new ArticleUnsaver(activity.settings, activity.contentLoader).unsave(article.ID);
                    else new ArticleSaver(activity.settings, activity.contentLoader).save(article.ID);
                    // The flag is flipped at once, without waiting for the request. The redraw of
                    // every row then updates the bookmark icon.
                    article.SAVED = !article.SAVED;
                    notifyDataSetChanged();
                }
            });

            // Loading translation
            if (!article.TRAD_DONE && !translationEnabled && !article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals(language) && !translating && !article.LANGUE_BASE.equals("--")) {
                // Translation is disabled and the article is translatable:
                // notify the listener once
                translating = true;
                // Example: app language "fr", an article with LANGUE_BASE "en" and TRAD_DONE
                // false, translation off and translating false, so the listener is notified. Empty
                // and "--" languages never qualify.
                actionListener.onTranslationRequested();
                Log.i("DEBUG", "onEvent.onArticleTranslable");
            }

            // The translated badge appears only on translated articles whose base language is set
            // and differs from the app language.
            if (article.TRAD_DONE && !article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals(language) && !article.LANGUE_BASE.equals("--")) {
                translatedView.setVisibility(View.VISIBLE);
            } else {
                translatedView.setVisibility(View.GONE);
            }

            // Translate the article when translation is enabled
            if (!article.TRAD_DONE && !article.TRAD_EN_COURS && translationEnabled && !article.LANGUE_BASE.equals("") && !article.LANGUE_BASE.equals("--")) {
                // Marked before the request starts, so binding this article again meanwhile does
                // not send a second request. Unlike the checks above, this one does not compare
                // LANGUE_BASE with the app language.
                article.TRAD_EN_COURS = true;

                TranslationLoader loader = new TranslationLoader(feedLoader.service, article);
                loader.setCallback(new TranslationLoader.TranslationCallback() {
                    @Override
                    public void onSuccess(Article translated) {
                        // The translation is done, so remove "translation pending" sign and apply the change
                        article.TITRE = translated.TITRE;
                        article.DESCRIPTION = translated.DESCRIPTION;
                        article.TRAD_EN_COURS = false;
                        article.TRAD_DONE = true;
                        // The redraw shows the new texts and, through the TRAD_DONE check above,
                        // the translated badge.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        // TRAD_DONE stays false, so a later bind with translation on will try
                        // again.
                        article.TRAD_EN_COURS = false;
                        // A problem occurred in the translation, no changes made since the original article is displayed
                    }
                });
                loader.start();
            }

        }

    }
}
