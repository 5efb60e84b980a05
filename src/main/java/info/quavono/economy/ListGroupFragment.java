/*
 * Shows the group list home screen with the main menu and a search box placed in the banner slot.
 * Pressing Enter with text hands the query to the activity's article screen. Pull-to-refresh runs
 * the adapter's search with the current box text. The view is built once and cached, but the
 * adapter is refreshed on every onCreateView call.
 */
package info.quavono.economy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.common.android.utils.FontManager;

import app.feed.GroupAdapter;

import info.quavono.economy.menu.MainMenu;
import info.quavono.economy.menu.SearchMenu;
import info.quavono.objet.Param;
import info.quavono.utils.AppSettings;

public class ListGroupFragment extends Fragment {

    public GestionActivity getGestion() {
        return (GestionActivity) getActivity();
    }

    AppSettings config;
    FontManager fontManager;
    Param param;

    private RecyclerView recyclerView;
    public GroupAdapter adapter;

    SwipeRefreshLayout swipeRefresh;

    MainMenu baseMenu;
    SearchMenu searchMenu;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG", "ListGroupFragment");
        // Only the first call builds the view; the adapter.refresh() below runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
            fontManager = getGestion().getFontManager();
            FontManager.applyTypeface(rootView, fontManager.getDefaultTypeface());

            config = getGestion().settings;
            param = config.getParam();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.listView_articles);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

            // The search box goes in the banner slot (sous_bandeau) rather than a separate search
            // slot, and starts with no text.
            searchMenu = new SearchMenu(getGestion(), (LinearLayout) rootView.findViewById(R.id.sous_bandeau), fontManager);
            searchMenu.hideSeparator();
            searchMenu.setListener(new SearchMenu.SearchListener() {
                @Override
                public void onQueryChanged(String query, boolean byEnter) {
                    // An empty query does nothing. Otherwise Enter clears the box and opens the
                    // articles screen with that query.
                    if (!query.equals("") && byEnter) {
                        searchMenu.clearText();
                        getGestion().showArticles(query);
                    }
                }

                // Clearing the box needs no action on this screen.
                @Override
                public void onClear() {

                }
            });

            baseMenu = new MainMenu(getGestion(), (LinearLayout) rootView.findViewById(R.id.menu_base), config, fontManager);
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);

            // The listener reads the adapter field only when a refresh happens, so creating the
            // adapter further down is still in time.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The indicator is switched on and the adapter's search runs with the box
                    // text, which may be empty. The indicator is then switched off as soon as
                    // startSearch returns.
                    swipeRefresh.setRefreshing(true);
                    adapter.startSearch(searchMenu.getSearchText());
                    swipeRefresh.setRefreshing(false);
                }

            });

            // Receives the same SwipeRefreshLayout as swipeRefresh, looked up again by id.
            adapter = new GroupAdapter(getGestion(), (SwipeRefreshLayout) rootView.findViewById(R.id.swipe), getGestion().contentLoader, fontManager);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getGestion());
            recyclerView.setLayoutManager(recyclerLayoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pull-to-refresh is enabled only while the first child's top is 0 or more, or
                    // the list is empty; for example, a top of -25 after scrolling disables it.
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                    0 : recyclerView.getChildAt(0).getTop();
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            adapter.setClickListener(new GroupAdapter.ItemClickListener() {

                @Override
                public void onClick() {
                    getGestion().refreshContent();
                }
            });
        }
        // Sits outside the if, so the list reloads whenever the fragment's view is requested
        // again, not only on first build; it relies on adapter having been set by the first call.
        adapter.refresh();
        return rootView;
    }
}
