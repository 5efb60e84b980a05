/*
 * Builds a search bar and appends it to parent, reporting each change of the query to a single
 * SearchListener. Typing reports the text with byEnter false, releasing Enter reports it with
 * byEnter true, and a tap on the field calls onClear. The delete icon empties the field, hides the
 * keyboard and reports the empty query. updateDeleteIcon() keeps the icon visible only while the
 * field holds text, and it runs after each of these changes.
 */
package info.quavono.economy.menu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import core.common.android.utils.FontManager;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;

/**
 * Search bar with a clear icon; it reports text changes through SearchListener and flags the
 * query confirmed with Enter.
 */
public class SearchMenu {


    protected SearchListener listener = null;


    public interface SearchListener {
        void onQueryChanged(String query, boolean byEnter);
        void onClear();
    }


    ImageView deleteIcon;

    EditText searchInput;
    View separator;

    GestionActivity activity;
    FontManager fontManager;











    /**
     * Same as the full constructor, with an empty starting query.
     */
    public SearchMenu(GestionActivity activity, LinearLayout parent, FontManager fontManager) {
        this(activity,parent,fontManager,"");
    }



    /**
     * Emptying the text fires the text watcher, so the listener receives the empty query with
     * byEnter false.
     */
    public void clearText() {
        searchInput.getText().clear();
    }



    /**
     * Closes the soft keyboard for the window that holds the search field.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
    }


    public String getSearchText() {
        return searchInput.getText().toString();
    }




    public void hideSeparator() {
        separator.setVisibility(View.GONE);
    }








    public void setListener(SearchMenu.SearchListener listener) {
        this.listener = listener;
    }


    /**
     * Hidden when the field is empty, for example right after the delete icon clears it; visible
     * as soon as one character is present.
     */
    void updateDeleteIcon() {
        if (searchInput.getText().toString().equals("")) {
            deleteIcon.setVisibility(View.GONE);
        }
        else {
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }




    /**
     * init_text is set before the text watcher is attached, so the starting query is not reported
     * to the listener. updateDeleteIcon() near the end then shows or hides the icon to match it.
     * Every handler calls the listener without a check, so setListener must come before any user
     * input.
     */
    public SearchMenu(GestionActivity activity, LinearLayout parent, FontManager fontManager, String init_text) {





        View sous_menu = View.inflate(activity, R.layout.sous_menu_search, null);

        this.activity = activity;
        this.fontManager = fontManager;
        FontManager.applyTypeface(sous_menu,fontManager.getDefaultTypeface());




        separator = sous_menu.findViewById(R.id.v_sep);




        deleteIcon = sous_menu.findViewById(R.id.iv_delete);
        searchInput = sous_menu.findViewById(R.id.editText_search);
        searchInput.setText(init_text);
        searchInput.setTypeface(fontManager.getEmphasisTypeface());
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the field itself calls onClear, not onQueryChanged, and leaves the text
                // as it is.
                listener.onClear();
            }
        });


        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // The Enter key's release reports the current text with byEnter true; returning
                // false still lets the EditText handle the key.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER) {
                    listener.onQueryChanged(searchInput.getText().toString(), true);
                    updateDeleteIcon();
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Every text change, including clearText() and other programmatic edits, reports
                // with byEnter false.
                listener.onQueryChanged(searchInput.getText().toString(), false);
                updateDeleteIcon();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the text watcher; the explicit call below then reports the empty
                // query again, with byEnter false.
                searchInput.getText().clear();
                updateDeleteIcon();
                hideKeyboard();
                listener.onQueryChanged(searchInput.getText().toString(), false);
            }
        });


        updateDeleteIcon();

        parent.addView(sous_menu);
    }
}
