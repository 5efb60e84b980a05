/*
 * Fills the side drawer panel passed in as a view. It holds links to home, saved articles, rating,
 * other apps, sharing, the privacy page and contact, plus a price text that starts a purchase. It
 * also has two collapsible sections: one for the notification sound and vibration switches, and
 * one for ad-removal details. Most link taps call into the activity and then close the drawer on
 * the right edge. Switch changes go straight into activity.settings, and refresh() redraws the
 * saved count, the switches and an optional special text from stored settings; the constructor
 * calls refresh() last, after every view is found.
 */
package info.quavono.economy.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.common.android.utils.FontManager;
import core.common.android.utils.InAppManager;

import app.tasks.NotifSaver;

import info.quavono.composant.ComposantOnOffComplet;
import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.utils.AppSettings;

public class SideMenu {


    ImageView removeAdsArrow;
    LinearLayout removeAdsDetail;
    LinearLayout removeAdsTitle;
    public LinearLayout removeAdsLayout;
    public TextView priceText;


    TextView homeText;
    TextView savedCount;
    ImageView notifArrow;
    LinearLayout notifList;
    LinearLayout notifHeader;
    ComposantOnOffComplet soundSwitch;
    ComposantOnOffComplet vibrationSwitch;
    LinearLayout savedArticlesLayout;
    TextView rateText;
    TextView otherAppsText;
    TextView shareText;
    TextView specialText;
    LinearLayout appInfoLayout;
    LinearLayout contactLayout;

    NotifSaver notifSaver;
    AppSettings settings;
    GestionActivity activity;





    /**
     * The settings field, set from appSettings, is only read in refresh(). activity.settings is a
     * separate object reached through the activity.
     */
    public SideMenu(final GestionActivity activity, View listFeedSideMenu, final AppSettings appSettings, final FontManager fontManager) {
        this.activity = activity;

        notifSaver = new NotifSaver(this.activity,activity.getString(R.string.code_app), appSettings.getUserId(this.activity), appSettings);
        this.settings = appSettings;


        FontManager.applyTypeface(listFeedSideMenu, fontManager.getDefaultTypeface());

        // The empty handler makes the panel clickable, so taps on its blank space are taken by the
        // panel instead of reaching views behind the drawer.
        listFeedSideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });



        // PRIX
        priceText = listFeedSideMenu.findViewById(R.id.tv_price);
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase starts only when the activity has an InAppManager; otherwise the
                // tap does nothing.
                InAppManager inAppManager = activity.inAppManager;
                if (inAppManager != null) {
                    inAppManager.launchPurchase();
                }
            }
        });



        // ACCEUIL
        homeText = listFeedSideMenu.findViewById(R.id.tv_acceuil);
        homeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the home list first, then closes the drawer, which opens from the right.
                activity.showHome();
                activity.drawer.closeDrawer(Gravity.RIGHT);
            }
        });



        // SUPPRIMER PUB
        removeAdsLayout = listFeedSideMenu.findViewById(R.id.ll_remove_ads);

        // NOTIFICATIONS
        notifArrow = listFeedSideMenu.findViewById(R.id.iv_arrow_notif);
        notifList = listFeedSideMenu.findViewById(R.id.ll_list_notif);
        // Starts collapsed; a tap on notifHeader expands or collapses it.
        notifList.setVisibility(View.GONE);
        notifHeader = listFeedSideMenu.findViewById(R.id.ll_notif);
        notifHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A collapsed list opens with the hide arrow; an open list collapses with the show
                // arrow.
                if (notifList.getVisibility() == View.GONE) {
                    notifList.setVisibility(View.VISIBLE);
                    notifArrow.setImageResource(R.mipmap.arrow_hide);
                } else {
                    notifList.setVisibility(View.GONE);
                    notifArrow.setImageResource(R.mipmap.arrow_show);
                }

                // The article list's notification icon is refreshed on every toggle, whether the
                // list was opened or closed.
                activity.refreshNotifIcon();

            }
        });


        // SUPP PUB
        removeAdsArrow = listFeedSideMenu.findViewById(R.id.iv_arrow_remove_ads);
        removeAdsDetail = listFeedSideMenu.findViewById(R.id.ll_detail_remove_ads);
        removeAdsTitle = listFeedSideMenu.findViewById(R.id.ll_titre_remove_ads);
        // The ad-removal details start collapsed and toggle the same way as the notification list,
        // but refresh nothing else.
        removeAdsDetail.setVisibility(View.GONE);
        removeAdsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (removeAdsDetail.getVisibility() == View.GONE) {
                    removeAdsDetail.setVisibility(View.VISIBLE);
                    removeAdsArrow.setImageResource(R.mipmap.arrow_hide);
                } else {
                    removeAdsDetail.setVisibility(View.GONE);
                    removeAdsArrow.setImageResource(R.mipmap.arrow_show);
                }
            }
        });











        soundSwitch = listFeedSideMenu.findViewById(R.id.switch_notif_sound);
        soundSwitch.setOnEvent(new ComposantOnOffComplet.OnToggleListener() {
            @Override
            public void onToggle(boolean b) {
                // Writes the new sound choice straight to activity.settings, where refresh() reads
                // it back later.
                SideMenu.this.activity.settings.setNotifSoundEnabled(b);
            }
        });
        // The initial switch state comes from the stored sound setting.
        soundSwitch.setEnabled(SideMenu.this.activity.settings.isNotifSoundEnabled());

        vibrationSwitch = listFeedSideMenu.findViewById(R.id.switch_notif_vibration);
        vibrationSwitch.setOnEvent(new ComposantOnOffComplet.OnToggleListener() {
            @Override
            public void onToggle(boolean b) {
                SideMenu.this.activity.settings.setNotifVibrationEnabled(b);
            }
        });
        // Vibration works the same way as sound, read and written through activity.settings.
        vibrationSwitch.setEnabled(SideMenu.this.activity.settings.isNotifVibrationEnabled());










        // MES ARTICLES SAUVEGARDES
        savedArticlesLayout = listFeedSideMenu.findViewById(R.id.ll_saved_articles);
        savedArticlesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the saved articles view, then closes the drawer.
                activity.showSavedArticles();
                activity.drawer.closeDrawer(Gravity.RIGHT);
            }
        });
        // The count text is filled by refresh() from settings.
        savedCount = listFeedSideMenu.findViewById(R.id.tv_nb_art_saved);
        savedCount.setTypeface(fontManager.getEmphasisTypeface());


        // Note notre application
        rateText = listFeedSideMenu.findViewById(R.id.tv_notez_app);
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GestionActivity.showRatingDialog(activity, fontManager, appSettings);
                activity.drawer.closeDrawer(Gravity.RIGHT);
            }
        });


        // NOS APPS
        otherAppsText = listFeedSideMenu.findViewById(R.id.tv_nos_app);
        otherAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target address comes from the app parameters and is opened with ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appSettings.getParam().URL_NOS_APPS));
                activity.startActivity(browserIntent);
                activity.drawer.closeDrawer(Gravity.RIGHT);
            }
        });


        //PARTAGER
        shareText = listFeedSideMenu.findViewById(R.id.tv_share_app);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.shareApp();
                activity.drawer.closeDrawer(Gravity.RIGHT);
            }
        });
        // refresh() shows or hides this text depending on SPECIAL_TEXT.
        specialText = listFeedSideMenu.findViewById(R.id.tv_special_text);

        // APPLI
        appInfoLayout = listFeedSideMenu.findViewById(R.id.ll_app_info);
        appInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity throws when no app can handle the view intent, and the exception
                // is printed. Because closeDrawer follows it inside the try, the drawer then stays
                // open.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.site.example/privacy_policy.html"));
                    activity.startActivity(i);
                    activity.drawer.closeDrawer(Gravity.RIGHT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // CONTACT
        contactLayout = listFeedSideMenu.findViewById(R.id.ll_contact_us);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // ACTION_SEND with type message/rfc822 asks for an email client, with the
                    // recipient passed as a one-element EXTRA_EMAIL array. The chooser gets an
                    // empty title, and the drawer is left open.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                    emailIntent.setType("message/rfc822");
                    activity.startActivity(Intent.createChooser(emailIntent, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        refresh();
    }


    /**
     * Redraws the values that can change while the drawer exists: the saved count from settings,
     * both switches from activity.settings, and the special text. MainMenu calls it after toggling
     * notifications.
     */
    public void refresh() {
        savedCount.setText(settings.getSavedCountText());

        soundSwitch.setEnabled(activity.settings.isNotifSoundEnabled());
        vibrationSwitch.setEnabled(activity.settings.isNotifVibrationEnabled());



        String special_text = settings.getParam().SPECIAL_TEXT;

        // Null and empty both hide the text; any other value is shown as it is.
        if (special_text == null || special_text.equals("")) {
            specialText.setVisibility(View.GONE);
        }
        else {
            specialText.setVisibility(View.VISIBLE);
            specialText.setText(special_text);
        }
    }





}
