/*
 * Lists groups of feeds in a RecyclerView. Groups load page by page through a GroupsLoader into
 * activity.groups; this adapter resets that list and reads it for every count and bind. pageNumber
 * is the next page to request. A bind of the last row requests it while no load runs and the end
 * has not been reached, and an answer arriving with pageNumber 2 replaces the list. Each row can
 * follow a group, and for a single-feed group it can toggle notifications. Both change the group
 * objects at once and send flags through FlagUpdater.
 */
package app.feed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import core.common.android.utils.FontManager;

import com.squareup.picasso.Picasso;

import app.tasks.FlagUpdater;
import app.tasks.GroupsLoader;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.economy.menu.CheckItem;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.objet.Groups;
import info.quavono.utils.ApiClient2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    /**
     * Next page to request; 2 after the first request for page 1.
     */
    int pageNumber = 1;
    boolean endReached = false;
    boolean loading = false;
    GestionActivity activity;
    public GroupsLoader groupsLoader;
    FontManager styleHelper;
    SwipeRefreshLayout refreshLayout;
    FlagUpdater flagUpdater;
    ItemClickListener clickListener = null;

    public GroupAdapter(GestionActivity activity, SwipeRefreshLayout refreshLayout, ApiClient2 service, FontManager styleHelper) {
        this.activity = activity;
        this.styleHelper = styleHelper;

        this.refreshLayout = refreshLayout;

        // The adapter starts the activity's shared group list empty; any groups it held before are
        // dropped.
        activity.groups = new ArrayList<>(0);

        flagUpdater = new FlagUpdater(service);

        groupsLoader = new GroupsLoader(service);
        groupsLoader.setCallback(new GroupsLoader.GroupsCallback() {
            @Override
            public void onError(String error) {
                // The failed page is asked for again by the next request.
                loading = false;
                // Example: a bind asked for page 3 and left pageNumber at 4; the error brings it
                // back to 3.
                pageNumber--;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Groups result) {
                try {
                    loading = false;
                    // The first page of a new search replaces the current list
                    if (pageNumber == 2) {
                        activity.groups.clear();
                    }
                    // An empty GROUP array adds nothing and ends paging, through appendGroups or
                    // through the length check below.
                    appendGroups(Arrays.asList(result.GROUP));
                    refreshLayout.setRefreshing(false);
                    if (result.GROUP.length == 0) {
                        endReached = true;
                    }
                }
                catch (Exception e) {
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        });

        // The first request does not set loading or start the spinner.
        groupsLoader.load(pageNumber++);
    }

    private void appendGroups(List<Group> groups) {
        if (groups.isEmpty()) {
            endReached = true;
        }
        else {
            activity.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row after the groups have been changed outside this adapter.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {
        try {

            // Load the next page when the last item is bound
            if (position == getItemCount() - 1) {
                if (!loading) {
                    if (!endReached) {
                        loading = true;
                        // Example: with 20 groups and pageNumber 2, binding position 19 requests
                        // page 2 and leaves pageNumber at 3.
                        groupsLoader.load(pageNumber++);
                    }
                }
            }

            final Group item = activity.groups.get(position);
            // Groups without an image show the round placeholder drawable.
            if (item.IMAGE.equals("")) {
                holder.image.setImageResource(R.drawable.rond_image_article);
            }
            else {
                Picasso.get()
                        .load(item.IMAGE)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.rond_image_article)
                        .into(holder.image);
            }

            // Multi-feed groups show the group's label, category and feed count, and hide the
            // notification toggle. Otherwise the row shows the first feed. An empty FLUX array
            // fails at FLUX[0]; that error is caught below and printed.
            if (item.FLUX.length > 1) {
                holder.title.setText(item.LIBELLE);
                holder.category.setText(item.CATEGORY.LIBELLE);
                holder.fluxCount.setText(activity.getString(R.string._1_s_fluxs, String.valueOf(item.FLUX.length)));

                // The separator is shown only when there is a category label to separate.
                if (item.CATEGORY.LIBELLE.equals("")) {
                    holder.separator.setVisibility(View.GONE);
                }
                else {
                    holder.separator.setVisibility(View.VISIBLE);
                }

                holder.notifButton.setContainerVisibility(View.GONE);
            }
            else {
                holder.title.setText(item.FLUX[0].LIBELLE);
                holder.category.setText(item.FLUX[0].CATEGORY.LIBELLE);
                holder.separator.setVisibility(View.GONE);

                if (item.FLUX[0].CATEGORY.LIBELLE.equals("")) {
                    // Here the feed count is 1. It is shown only when the feed has no category
                    // label.
                    holder.fluxCount.setText(activity.getString(R.string._1_s_fluxs, String.valueOf(item.FLUX.length)));
                }
                else {
                    holder.fluxCount.setText("");
                }

                holder.notifButton.setContainerVisibility(View.VISIBLE);
                holder.notifButton.setChecked(item.FLUX[0].NOTIF);
                holder.notifButton.setListener(new CheckItem.ClickListener() {
                    @Override
                    public void onClick() {
                        // The flag is flipped and sent at once.
                        item.FLUX[0].NOTIF = !item.FLUX[0].NOTIF;
                        holder.notifButton.setChecked(item.FLUX[0].NOTIF);
                        flagUpdater.updateFlag("FLUX_NOTIF", item.FLUX[0].ID, item.FLUX[0].NOTIF);

                        // Enabling notifications also follows the group
                        if (!item.FOLLOWED) {
                            if (item.FLUX[0].NOTIF) {
                                item.FOLLOWED = true;
                                item.NB_FOLLOWERS++;
                                holder.followButton.setChecked(true);
                                // Example: 41 followers becomes 42, shown as " (42)".
                                holder.followButton.setSubtitle(" ("+String.valueOf(item.NB_FOLLOWERS)+")");
                                flagUpdater.updateFlag("GROUP", item.ID, item.FOLLOWED);
                            }
                        }
                    }
                });
            }

            holder.followButton.setChecked(item.FOLLOWED);
            holder.followButton.setSubtitle(" ("+String.valueOf(item.NB_FOLLOWERS)+")");
            holder.followButton.setListener(new CheckItem.ClickListener() {
                @Override
                public void onClick() {
                    // The follower count changes by one in the matching direction before the flag
                    // is sent.
                    item.FOLLOWED = !item.FOLLOWED;
                    holder.followButton.setChecked(item.FOLLOWED);
                    if (item.FOLLOWED) {
                        item.NB_FOLLOWERS++;
                    }
                    else {
                        item.NB_FOLLOWERS--;
                    }
                    flagUpdater.updateFlag("GROUP", item.ID, item.FOLLOWED);

                    if (!item.FOLLOWED) {
                        // Unfollowing turns off notifications on every feed of the group.
                        for (int i = 0; i < item.FLUX.length; i++) {
                            item.FLUX[i].NOTIF = false;
                            holder.notifButton.setChecked(item.FLUX[i].NOTIF);
                            flagUpdater.updateFlag("FLUX_NOTIF", item.FLUX[i].ID, item.FLUX[i].NOTIF);
                        }
                    }
                    else {
                        // Following turns on notifications only for feeds marked A_LA_UNE that
                        // have them off.
                        for (int i = 0; i < item.FLUX.length; i++) {
                            if (!item.FLUX[i].NOTIF) {
                                if (item.FLUX[i].A_LA_UNE) {
                                    item.FLUX[i].NOTIF = true;
                                    // The toggle reflects the last feed changed; in a single-feed
                                    // group, that is the only feed.
                                    holder.notifButton.setChecked(item.FLUX[i].NOTIF);
                                    flagUpdater.updateFlag("FLUX_NOTIF", item.FLUX[i].ID, item.FLUX[i].NOTIF);
                                }
                            }
                        }
                    }
                    holder.followButton.setSubtitle(" ("+String.valueOf(item.NB_FOLLOWERS)+")");
                }
            });

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-feed groups open that feed's articles. Larger groups open the list of
                    // their fluxes at the position captured when this row was bound.
                    if (item.FLUX.length == 1) {
                        activity.showArticlesFromGroup(item, item.FLUX[0]);
                    }
                    else {
                        activity.showFluxList(position);
                    }

                    // Called after navigation, so setClickListener must be called before any row
                    // is clicked.
                    clickListener.onClick();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_group, parent, false);
        return new GroupViewHolder(itemView, styleHelper, activity);
    }

    public void startSearch(String query) {
        // Ignored while a load runs, without storing the query. The caller must search again once
        // loading ends.
        if (!loading) {
            groupsLoader.setQuery(query);
            refreshLayout.setRefreshing(true);
            pageNumber = 1;
            endReached = false;
            loading = true;
            // pageNumber becomes 2, so the answer replaces the current list.
            groupsLoader.load(pageNumber++);

        }
    }

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Wraps the follow and notification layouts in CheckItem controls. Colour is applied to the
     * whole row before the title gets the emphasis typeface.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, category, fluxCount;
        View separator;
        View view;
        CheckItem followButton, notifButton;

        public GroupViewHolder(View view, FontManager styleHelper, GestionActivity activity) {
            super(view);
            this.view = view;

            separator = view.findViewById(R.id.v_sep);
            image = view.findViewById(R.id.iv_image);
            title = view.findViewById(R.id.tv_libelle);
            category = view.findViewById(R.id.tv_cat);
            fluxCount = view.findViewById(R.id.tv_nb_flux);

            followButton = new CheckItem(activity, (LinearLayout) view.findViewById(R.id.cb_follow), styleHelper);
            notifButton = new CheckItem(activity, (LinearLayout) view.findViewById(R.id.cb_notif), styleHelper);

            FontManager.applyColor(view, styleHelper.getColor());
            Typeface typeFace = styleHelper.getEmphasisTypeface();
            title.setTypeface(typeFace);
            followButton.setTitle(activity.getString(R.string.suivre));
            notifButton.setTitle(activity.getString(R.string.notifications));

        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the activity's shared list, which the loader callbacks
        // fill.
        return activity.groups.size();
    }

    public interface ItemClickListener {
        void onClick();
    }
}
