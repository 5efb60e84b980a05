/*
 * Builds the sub-menu strip above the article list and appends it to a parent layout. The strip
 * offers four period options (live, day, week, month), a translate toggle that stays hidden until
 * showTranslate() is called, and an icon that starts an ad-removal purchase. The current period
 * and translate flag live in this object. Each tap updates the field first, restyles the views
 * from it, then reports the new value to the single FilterListener. setListener must run before
 * the user can tap, because the handlers call the listener without a check.
 */
package info.quavono.economy.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.common.android.utils.FontManager;
import core.common.android.utils.ViewUtils;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.objet.Param;
import info.quavono.utils.AppSettings;

public class ArticleListMenu {

    /**
     * Period choices the menu offers; one is selected at a time, and LIVE is selected at start.
     */
    public enum Period {
        LIVE, DAY, WEEK, MONTH
    }
    /**
     * Selected period, read by updatePeriodViews(). It starts at LIVE, which is why the
     * constructor emphasises liveText alone.
     */
    Period period = Period.LIVE;


    /**
     * Translation on/off state, flipped on each tap of the translate block and passed to
     * onTranslate.
     */
    boolean translate = false;


    protected FilterListener listener = null;


    /**
     * Receives the new period or translate state after the views have already been restyled to
     * match it.
     */
    public interface FilterListener {
        void onPeriod(Period period);
        void onTranslate(boolean is_translate);
    }




    GestionActivity activity;
    FontManager fontManager;

    public ImageView removeAdsIcon;


    TextView liveText;



    LinearLayout rightLayout;
    TextView dayText;
    TextView weekText;
    TextView monthText;

    LinearLayout translateLayout;
    ImageView translateIcon;
    TextView translateToText;








    /**
     * Inflates the strip, looks up its views, applies fonts and visibility, and wires every tap
     * handler before adding the strip to parent. configApp.IS_WITH_GROUP decides which period
     * options appear.
     */
    public ArticleListMenu(final GestionActivity activity, LinearLayout parent, final AppSettings appSettings, FontManager fontManager, Param configApp) {
        View sous_menu = View.inflate(activity, R.layout.sous_menu_list_art,null);
        this.activity = activity;
        this.fontManager = fontManager;

        FontManager.applyTypeface(sous_menu,fontManager.getDefaultTypeface());



        removeAdsIcon = sous_menu.findViewById(R.id.iv_remove_ads);




        liveText = sous_menu.findViewById(R.id.tv_feed_live);


        dayText = sous_menu.findViewById(R.id.tv_feed_day);
        monthText = sous_menu.findViewById(R.id.tv_feed_month);
        weekText = sous_menu.findViewById(R.id.tv_feed_week);


        translateIcon = sous_menu.findViewById(R.id.iv_translate);


        rightLayout = sous_menu.findViewById(R.id.ll_droite);

        translateLayout = sous_menu.findViewById(R.id.ll_translate);

        // Matches the initial LIVE period, since updatePeriodViews() does not run until the first
        // tap.
        liveText.setTypeface(fontManager.getEmphasisTypeface());
        // Hidden until showTranslate() makes it visible.
        translateLayout.setVisibility(View.GONE);

        // Shown only when ads are not yet removed and the activity's ad parameters allow removal.
        // For example, isAdsRemoved() false with REMOVE_ADS true gives VISIBLE; any other mix
        // gives GONE.
        removeAdsIcon.setVisibility(appSettings.isAdsRemoved() || !(activity.settings.getAdParams().REMOVE_ADS) ? View.GONE : View.VISIBLE);


        // In group mode the whole right-hand block is hidden; otherwise only the month option is
        // removed.
        if (configApp.IS_WITH_GROUP) {
            ViewUtils.setVisible(rightLayout, false);
        }
        else {
            monthText.setVisibility(View.GONE);
        }

        // PERIOD
        liveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four options follow the same pattern of store, restyle, notify, so the
                // listener sees styles already in line with its argument.
                period = Period.LIVE;
                updatePeriodViews();
                listener.onPeriod(period);
            }
        });

        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                period = Period.DAY;
                updatePeriodViews();
                listener.onPeriod(period);
            }
        });

        weekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                period = Period.WEEK;
                updatePeriodViews();
                listener.onPeriod(period);
            }
        });

        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                period = Period.MONTH;
                updatePeriodViews();
                listener.onPeriod(period);
            }
        });


        // TRANSLATE
        translateToText = sous_menu.findViewById(R.id.tv_translate_to);

        // The handler sits on the translate block, so only a tap on the shown control toggles
        // translation.
        translateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped first so that both updateTranslateViews() and the listener get the new
                // value.
                translate = !translate;
                updateTranslateViews();
                listener.onTranslate(translate);
            }
        });
        translateToText.setTypeface(fontManager.getEmphasisTypeface());






        removeAdsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the in-app purchase through the activity's manager.
                activity.inAppManager.launchPurchase();
            }
        });



        // Added last, so the strip enters the view hierarchy fully set up.
        parent.addView(sous_menu);
    }



    public void setListener(FilterListener listener) {
        this.listener = listener;


    }


    /**
     * Makes the translate block visible; nothing in this class hides it again.
     */
    public void showTranslate() {
        translateLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Gives the selected option the emphasis font and black text, and every other option the
     * default font and grey text. For example, with period WEEK, weekText is emphasised while
     * live, day and month turn grey.
     */
    void updatePeriodViews() {
        if (period == Period.LIVE) {
            liveText.setTypeface(fontManager.getEmphasisTypeface());
            liveText.setTextColor(ContextCompat.getColor(activity, R.color.coul_noir));
        }
        else {
            liveText.setTypeface(fontManager.getDefaultTypeface());
            liveText.setTextColor(ContextCompat.getColor(activity, R.color.coul_gris_text));
        }


        if (period == Period.DAY) {
            dayText.setTypeface(fontManager.getEmphasisTypeface());
            dayText.setTextColor(ContextCompat.getColor(activity, R.color.coul_noir));
        }
        else {
            dayText.setTypeface(fontManager.getDefaultTypeface());
            dayText.setTextColor(ContextCompat.getColor(activity, R.color.coul_gris_text));
        }


        if (period == Period.WEEK) {
            weekText.setTypeface(fontManager.getEmphasisTypeface());
            weekText.setTextColor(ContextCompat.getColor(activity, R.color.coul_noir));
        }
        else {
            weekText.setTypeface(fontManager.getDefaultTypeface());
            weekText.setTextColor(ContextCompat.getColor(activity, R.color.coul_gris_text));
        }


        if (period == Period.MONTH) {
            monthText.setTypeface(fontManager.getEmphasisTypeface());
            monthText.setTextColor(ContextCompat.getColor(activity, R.color.coul_noir));
        }
        else {
            monthText.setTypeface(fontManager.getDefaultTypeface());
            monthText.setTextColor(ContextCompat.getColor(activity, R.color.coul_gris_text));
        }
    }



    /**
     * While translate is true, shows the label in black with the on icon; otherwise it uses the
     * off color and the off icon.
     */
    void updateTranslateViews() {



        translateToText.setTextColor(ContextCompat.getColor(activity, translate ? R.color.coul_noir : R.color.translate_off));


        translateIcon.setImageResource(translate ? R.mipmap.translate_on : R.mipmap.translate_off);
    }
}
