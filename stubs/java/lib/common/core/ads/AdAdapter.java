// Stand-in for the maker's ads library: a list adapter over the rows in items, with native ads
// mixed in among them. No ad arrives here, so only the list's own rows show.
package lib.common.core.ads;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import lib.core.common.ads.AdsManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the ad rows; the subclass gives the types of its own rows.
     */
    public static final int TYPE_NATIVE_AD = 1;
    /**
     * One ad after this many rows.
     */
    static final int AD_INTERVAL = 5;

    protected List<ObjRecyclerViewAbstract> items = new ArrayList<>();

    public AdAdapter(ParamGestionApp paramGestionApp, RecyclerView recyclerView) {
    }

    public abstract View createAdmobView(ViewGroup parent);

    public abstract View createNativeView(ViewGroup parent);

    public abstract View createFacebookView(ViewGroup parent);

    public abstract View createDefaultAdView(ViewGroup parent);

    public abstract AdViewHolder createAdmobHolder(View view, int position);

    public abstract AdViewHolder createNativeHolder(View view, int position);

    public abstract AdViewHolder createFacebookHolder(View view, int position);

    public abstract AdViewHolder createDefaultAdHolder(View view, int position);

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isAd() ? TYPE_NATIVE_AD : 0;
    }

    /**
     * Makes the ad rows; null for the subclass's own rows.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NATIVE_AD) {
            return createNativeHolder(createNativeView(parent), 0);
        }
        return null;
    }

    /**
     * Ad holders are bound when they are made; the subclass binds its own rows.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * The loading footer belongs to the ads library's own row types; this list has none.
     */
    public void showFooter(boolean show) {
    }

    public void removeAds() {
        items.removeIf(ObjRecyclerViewAbstract::isAd);
        notifyDataSetChanged();
    }

    /**
     * Puts one ad after every AD_INTERVAL rows.
     */
    public void setNativeAds(List<ObjRecyclerViewAbstract> ads, AdsManager adsManager) {
        int position = AD_INTERVAL;
        for (ObjRecyclerViewAbstract ad : ads) {
            if (position > items.size()) break;
            items.add(position, ad);
            position += AD_INTERVAL + 1;
        }
        notifyDataSetChanged();
    }
}
