/*
 * Builds the main top bar and appends it to parent: a banner text, a rating button, a button that
 * opens the side menu, and a notification icon. The icon toggles the user's notification setting,
 * saving it through a NotifSaver built from the app code and user id, then asks the side menu to
 * refresh. refreshNotifIcon() redraws the icon from the stored setting and is also public.
 */
package info.quavono.economy.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.common.android.utils.FontManager;

import app.tasks.NotifSaver;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.utils.AppSettings;

public class MainMenu {


    ImageView notifIcon;
    /**
     * Settings read by refreshNotifIcon(); this is the same object the click handler writes to.
     */
    AppSettings settings;
    NotifSaver notifHelper;


    public MainMenu(final GestionActivity activity,LinearLayout parent, final AppSettings appSettings, FontManager fontManager) {
        this.settings = appSettings;
        View sous_menu = View.inflate(activity, R.layout.menu_base,null);
        FontManager.applyTypeface(sous_menu,fontManager.getDefaultTypeface());

        ((TextView)sous_menu.findViewById(R.id.text_banniere)).setTypeface(fontManager.getEmphasisTypeface());
        notifIcon = sous_menu.findViewById(R.id.iv_notif);

        sous_menu.findViewById(R.id.iv_rate).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            GestionActivity.showRatingDialog(activity,fontManager,appSettings);
        } });

        sous_menu.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

            activity.openMenu();
        } });



        parent.addView(sous_menu);



        // NOTIFS
        notifHelper = new NotifSaver(activity,activity.getString(R.string.code_app), appSettings.getUserId(activity), appSettings);
        notifIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The notification setting is saved through notifHelper first, then the local
                // flag; the side menu refresh afterwards reads the updated settings.
                if (appSettings.isNotifEnabled()) {
                    notifHelper.saveNotifEnabled(false);
                    appSettings.setNotifEnabled(false);

                } else {
                    notifHelper.saveNotifEnabled(true);
                    appSettings.setNotifEnabled(true);
                }
                refreshNotifIcon();
                activity.sideMenu.refresh();
            }
        });
        // Draws the initial icon from the stored flag rather than leaving the layout's default.
        refreshNotifIcon();
    }


    /**
     * Shows notif_on when notifications are enabled in settings and notif_off otherwise.
     */
    public void refreshNotifIcon() {
        if (settings.isNotifEnabled()) {
            notifIcon.setImageResource(R.mipmap.notif_on);
        }
        else {
            notifIcon.setImageResource(R.mipmap.notif_off);
        }
    }
}
