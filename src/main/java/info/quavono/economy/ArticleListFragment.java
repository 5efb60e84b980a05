/*
 * Builds and keeps the article list screen: a RecyclerView fed by ArticleAdapter, a
 * pull-to-refresh wrapper, a header menu, an optional period/translation banner and a search box.
 * Fragment arguments pick the mode: saved articles only, a single feed with its group, or an
 * initial search. The menus drive the adapter through listeners. Period changes reload it and
 * typed text filters it, while the adapter in turn asks the activity to refresh or the banner to
 * show its translate control. The whole view is built once and cached in rootView.
 */
package info.quavono.economy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import core.common.android.utils.FontManager;

import app.feed.ArticleAdapter;

import info.quavono.economy.menu.ArticleListMenu;
import info.quavono.economy.menu.HeaderBar;
import info.quavono.economy.menu.MainMenu;
import info.quavono.economy.menu.SearchMenu;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.objet.Param;
import info.quavono.utils.AppSettings;

public class ArticleListFragment extends Fragment {

    /**
     * Casts the host activity, so this fragment must be hosted by GestionActivity; getActivity()
     * is null while detached, so calls belong inside the view lifecycle.
     */
    public GestionActivity getGestion() {
        return (GestionActivity) getActivity();
    }

    /**
     * Both stay false unless the arguments set them; savedOnly also decides whether the banner
     * menu is created at all.
     */
    boolean savedOnly = false;
    boolean hasFlux = false;
    AppSettings config;
    FontManager fontManager;
    Param param;

    private RecyclerView recyclerView;
    public ArticleAdapter adapter;

    SwipeRefreshLayout swipeRefresh;

    MainMenu baseMenu = null;
    HeaderBar fluxMenu = null;
    SearchMenu searchMenu = null;
    ArticleListMenu subBannerMenu;

    Flux flux = null;
    Group group = null;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the view; later calls return the same cached
        // view, so listeners and adapter state are not rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
            Bundle args = getArguments();
            String search = "";
            if (args != null) {
                if (args.containsKey("IS_FOR_ARTICLES_SAVED")) {
                    savedOnly = args.getBoolean("IS_FOR_ARTICLES_SAVED");
                }

                if (args.containsKey("SEARCH")) {
                    search = args.getString("SEARCH", "");
                }
                // Feed mode needs both keys, each holding a JSON object that Gson turns back into
                // Flux and Group; with only one of them the screen falls back to the main menu.
                if (args.containsKey("OBJ_FLUX") && args.containsKey("OBJ_GROUP")) {
                    hasFlux = true;
                    flux = new Gson().fromJson(args.getString("OBJ_FLUX"), Flux.class);
                    group = new Gson().fromJson(args.getString("OBJ_GROUP"), Group.class);
                }
            }

            fontManager = getGestion().getFontManager();
            FontManager.applyTypeface(rootView, fontManager.getDefaultTypeface());

            config = getGestion().settings;
            param = config.getParam();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.listView_articles);
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
            // The mode options are handed to the adapter once here; nothing below changes
            // savedOnly, flux or the initial search afterwards.
            adapter = new ArticleAdapter(getGestion(), swipeRefresh,  getGestion().contentLoader, fontManager, savedOnly, flux, search, config.getAdParams(), recyclerView);

            // In feed mode the header shows the feed label and its category label; otherwise the
            // main menu is used.
            if (hasFlux) {
                fluxMenu = new HeaderBar(getGestion(), (LinearLayout) rootView.findViewById(R.id.menu_base), config, fontManager, flux.LIBELLE, flux.CATEGORY.LIBELLE);
            } else {
                this.baseMenu = new MainMenu(getGestion(), (LinearLayout) rootView.findViewById(R.id.menu_base), config, fontManager);
            }

            // The period/translation banner exists only outside saved mode, which is why
            // onTranslationRequested checks subBannerMenu for null.
            if (!savedOnly) {
                subBannerMenu = new ArticleListMenu(getGestion(), (LinearLayout) rootView.findViewById(R.id.sous_bandeau), config, fontManager, param);
                subBannerMenu.setListener(new ArticleListMenu.FilterListener() {
                    @Override
                    public void onPeriod(ArticleListMenu.Period period) {
                        // Jumps to the top before filtering and reloading, so the new list isn't
                        // shown at the old scroll offset.
                        recyclerView.scrollToPosition(0);
                        adapter.setFilter(period);
                        adapter.reload();
                    }

                    @Override
                    public void onTranslate(boolean translate) {
                        adapter.setTranslationEnabled(translate);
                    }
                });
            }

            searchMenu = new SearchMenu(getGestion(), (LinearLayout) rootView.findViewById(R.id.menu_search), fontManager, search);
            searchMenu.setListener(new SearchMenu.SearchListener() {
                @Override
                public void onQueryChanged(String query, boolean byEnter) {
                    // Only changes reported without Enter filter the adapter; an Enter press does
                    // nothing here.
                    if (!byEnter) {
                        adapter.search(query);
                    }
                }

                @Override
                public void onClear() {
                    // Clearing the search turns translation back on in the adapter.
                    adapter.setTranslationEnabled(true);
                }
            });

            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    adapter.reload();
                }

            });

            recyclerView.setAdapter(adapter);
            LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getGestion());
            recyclerView.setLayoutManager(recyclerLayoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The first attached child's top is 0 when the list rests at its start and
                    // negative once scrolled, and an empty list counts as 0. Example: a top of -40
                    // disables pull-to-refresh and a top of 0 enables it, so a pull only refreshes
                    // from the top.
                    int topRowVerticalPosition =
                            (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                    0 : recyclerView.getChildAt(0).getTop();
                    swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                }
            });

            adapter.setActionListener(new ArticleAdapter.ArticleActionListener() {

                @Override
                public void onArticleOpened() {
                    // Opening an article asks the activity to refresh its content.
                    getGestion().refreshContent();
                }

                @Override
                public void onTranslationRequested() {
                    if (subBannerMenu != null) {
                        subBannerMenu.showTranslate();
                    }
                }
            });
            // An initial search from the arguments runs last, after every listener has been set.
            if (!search.equals("")) {
                adapter.search(search);
            }
        }
        return rootView;
    }
}
