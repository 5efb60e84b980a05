/*
 * Turns an existing layout into a checkable row with an icon, a title and a subtitle. A tap on the
 * container flips the checked flag, tells the ClickListener, then redraws the icon and text
 * colors. setChecked() changes the flag and redraws without calling the listener. The row is not
 * inflated here, so container must already hold the expected child views.
 */
package info.quavono.economy.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.common.android.utils.FontManager;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;

public class CheckItem {



    ImageView icon;

    /**
     * Starts false; it is flipped by taps and set by setChecked().
     */
    boolean checked = false;

    TextView titleText;
    TextView subtitleText;


    GestionActivity activity;
    FontManager fontManager;
    LinearLayout container;




    protected ClickListener listener = null;


    public interface ClickListener {
        void onClick();
    }


    /**
     * The subtitle is cleared and the unchecked colors are drawn here, so the row starts off
     * whatever the layout's own look.
     */
    public CheckItem(GestionActivity activity, LinearLayout container, FontManager fontManager) {



        this.activity = activity;
        this.fontManager = fontManager;

        this.container = container;


        FontManager.applyTypeface(container, fontManager.getDefaultTypeface());

        icon = container.findViewById(R.id.iv_image);

        titleText = container.findViewById(R.id.tv_text);
        subtitleText = container.findViewById(R.id.tv_text_2);

        subtitleText.setText("");

        titleText.setTypeface(fontManager.getEmphasisTypeface());


        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs after the flip but before the redraw. It must be set before
                // the first tap, since it is called without a check.
                checked = !checked;

                listener.onClick();

                updateColors();
            }
        });

        updateColors();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateColors();
    }



    public void setListener(ClickListener listener) {
        this.listener = listener;
    }




    public void setTitle(String title) {
        titleText.setText(title);
    }


    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }


    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }



    /**
     * Checked shows select_on with the title and subtitle in black; unchecked shows select_off
     * with both in grey.
     */
    void updateColors() {
        if (checked) {
            icon.setImageResource(R.mipmap.select_on);

            // TEXT
            titleText.setTextColor(ContextCompat.getColor(activity, R.color.coul_noir));
            subtitleText.setTextColor(ContextCompat.getColor(activity, R.color.coul_noir));
        }
        else {
            icon.setImageResource(R.mipmap.select_off);

            titleText.setTextColor(ContextCompat.getColor(activity, R.color.coul_gris_text));
            subtitleText.setTextColor(ContextCompat.getColor(activity, R.color.coul_gris_text));
        }
    }
}
