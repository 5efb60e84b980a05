/*
 * Inflates a header bar with back, title, subtitle, rate and menu controls, wires each tap to the
 * activity and appends the bar to parent. It keeps no state, and all its work happens in the
 * constructor.
 */
package info.quavono.economy.menu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.common.android.utils.FontManager;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.utils.AppSettings;

public class HeaderBar {





    public HeaderBar(final GestionActivity activity, LinearLayout parent, final AppSettings appSettings, final FontManager fontManager, String titre, String sous_titre) {
        View sous_menu = View.inflate(activity, R.layout.menu_base_retour_flux,null);
        FontManager.applyTypeface(sous_menu,fontManager.getDefaultTypeface());

        sous_menu.findViewById(R.id.iv_retour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon acts as the activity's system back action.
                activity.onBackPressed();
            }
        });


        // The title gets the emphasis font and the subtitle the default one, overriding the
        // default font set on the whole bar just before.
        TextView text_titre = ((TextView)sous_menu.findViewById(R.id.text_titre));
        text_titre.setTypeface(fontManager.getEmphasisTypeface());
        text_titre.setText(titre);


        TextView text_sous_titre = ((TextView)sous_menu.findViewById(R.id.text_sous_titre));
        text_sous_titre.setTypeface(fontManager.getDefaultTypeface());
        text_sous_titre.setText(sous_titre);

        sous_menu.findViewById(R.id.iv_rate).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
           // The rating dialog and the side menu are opened through the activity, the same way as
           // on the main menu.
           GestionActivity.showRatingDialog(activity,fontManager,appSettings);
        } });

        sous_menu.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

            activity.openMenu();

        } });



        parent.addView(sous_menu);
    }

}
