/*
 * Custom LinearLayout that inflates an icon and a label, takes its label text and text size from
 * XML attributes, and acts as an on/off toggle. Tapping either the icon or the label flips the
 * state, reports the new value to the listener and then redraws the icon. setEnabled sets the
 * state from code and redraws without telling the listener. The click handler calls the listener
 * with no null check, so setOnEvent must come before the first tap.
 */
package info.quavono.composant;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.common.android.utils.FontManager;

import info.quavono.economy.R;

public class ComposantOnOffComplet extends LinearLayout {

    protected OnToggleListener listener = null;
    TextView label;
    public ImageView icon;
    /**
     * setEnabled below never calls super, so this flag holds the toggle and the View's own enabled
     * state is left unchanged.
     */
    boolean enabled = false;
    Context context;

    public interface OnToggleListener {
        void onToggle(boolean value);
    }

    public ComposantOnOffComplet(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ComposantOnOffComplet,
                0, 0);

        float textSize;
        String labelString;
        try {
            // The text size defaults to 10. getDimension returns pixels, and setTextSize applies
            // them as-is. The label is null when unset.
            textSize = typedArray.getDimension(R.styleable.ComposantOnOffComplet_tailleTexte, 10);
            labelString = typedArray.getString(R.styleable.ComposantOnOffComplet_libelle);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.composant_on_off_complet, this);
        icon = (ImageView) findViewById(R.id.iv_on_off);
        label = (TextView) findViewById(R.id.tv_libelle);
        label.setText(labelString);

        setTextSize(textSize);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first so the listener receives the new value, and then the
                // icon is redrawn.
                enabled = !enabled;
                listener.onToggle(enabled);
                updateIcon();
            }
        };

        icon.setOnClickListener(clickListener);
        label.setOnClickListener(clickListener);
    }

    /**
     * Picks the on or off image from the flag; init never calls this, so until the first tap or
     * setEnabled call the image comes from the layout.
     */
    private void updateIcon(){
        if(enabled)
            icon.setImageResource(R.mipmap.switch_on);
        else
            icon.setImageResource(R.mipmap.switch_off);
    }

    @Override
    public void setEnabled(boolean enabled){
        // Changes the state from code without notifying the listener.
        this.enabled = enabled;
        updateIcon();
    }

    public void setFont(FontManager fontManager){
        label.setTypeface(fontManager.getEmphasisTypeface());
    }

    public void setOnEvent(OnToggleListener listener){
        this.listener = listener;
    }

    public void setTextSize(float textSize){
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
