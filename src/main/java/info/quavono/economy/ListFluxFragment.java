/*
 * Lists the feeds of one group, picked by the INDEX_LIST_GROUP argument from the activity's groups
 * list, using FluxAdapter on the article list layout. A header shows the group and category
 * labels, and tapping a feed asks the activity to refresh its content.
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

import core.common.android.utils.FontManager;

import app.feed.FluxAdapter;

import info.quavono.economy.menu.HeaderBar;
import info.quavono.objet.Group;
import info.quavono.objet.Param;
import info.quavono.utils.AppSettings;

import java.util.Arrays;

public class ListFluxFragment extends Fragment {

    public GestionActivity getGestion() {
        return (GestionActivity) getActivity();
    }

    AppSettings config;
    FontManager fontManager;
    Param param;

    private RecyclerView recyclerView;
    public FluxAdapter adapter;

    HeaderBar fluxMenu;

    Group group;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG", "ListFluxFragment");
        // Setup runs only on the first call; later calls return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
            Bundle args = getArguments();

            // The index must be valid for getGestion().groups, since get() throws
            // IndexOutOfBoundsException for an index outside the list.
            int group_index = args.getInt("INDEX_LIST_GROUP");
            // Without loaded groups there is nothing to list, so the activity goes home and the
            // bare inflated view is returned.
            if (getGestion().groups == null) {
                getGestion().showHome();
                return rootView;
            }
            // The shared layout wraps the list in a pull-to-refresh view, which is switched off
            // because this list has no reload.
            rootView.findViewById(R.id.swipe).setEnabled(false);
            group = getGestion().groups.get(group_index);

            fontManager = getGestion().getFontManager();
            FontManager.applyTypeface(rootView, fontManager.getDefaultTypeface());

            config = getGestion().settings;
            param = config.getParam();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.listView_articles);


            fluxMenu = new HeaderBar(getGestion(), (LinearLayout) rootView.findViewById(R.id.menu_base), config, fontManager, group.LIBELLE, group.CATEGORY.LIBELLE);

            // group.FLUX is an array; Arrays.asList wraps it as a fixed-size list backed by that
            // array, without copying.
            adapter = new FluxAdapter(getGestion(), getGestion().contentLoader, fontManager, group, Arrays.asList(group.FLUX));
            recyclerView.setAdapter(adapter);
            LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getGestion());
            recyclerView.setLayoutManager(recyclerLayoutManager);

            adapter.setClickListener(new FluxAdapter.FluxClickListener() {
                @Override
                public void onClick() {
                    getGestion().refreshContent();
                }
            });
        }
        return rootView;
    }
}
