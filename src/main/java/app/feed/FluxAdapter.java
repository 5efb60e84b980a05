/*
 * Lists one group's fluxes in a RecyclerView, using GroupAdapter's row holder. Each bound row
 * shows the group's image, the flux name and its category, and a notification check. A tap on the
 * check flips Flux.NOTIF in place and sends the flag through FlagUpdater, and turning it on also
 * marks the group followed. Tapping the row asks GestionActivity to show the articles for that
 * group and flux, then calls the listener set by setClickListener.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.FlagUpdater;

import core.common.android.utils.FontManager;

import com.squareup.picasso.Picasso;

import info.quavono.economy.GestionActivity;
import info.quavono.economy.R;
import info.quavono.economy.menu.CheckItem;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.utils.ApiClient2;

import java.util.List;

public class FluxAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    Group group; // Group whose fluxes are listed
    GestionActivity activity;

    /**
     * This is the caller's list itself, not a copy, and getItemCount and onBindViewHolder both
     * read it, so the caller's changes show once the adapter is notified.
     */
    private List<Flux> fluxes;

    /**
     * Stays null until setClickListener runs; a row click calls it right after
     * showArticlesFromGroup.
     */
    FluxClickListener clickListener = null;

    FlagUpdater store;

    FontManager styleProvider;

    public FluxAdapter(GestionActivity activity, ApiClient2 store, FontManager styleProvider, Group group, List<Flux> fluxes) {
        this.activity = activity;
        this.group = group;
        this.styleProvider = styleProvider;
        this.fluxes = fluxes;

        // Flag changes made from the rows go through this wrapper around the given ApiClient2.
        this.store = new FlagUpdater(store);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupAdapter.GroupViewHolder holder, int position) {
        try {
            final Flux flux = fluxes.get(position);

            // An empty IMAGE shows the default round drawable; otherwise Picasso loads the URL
            // cropped to the view, with the same drawable as placeholder.
            if (group.IMAGE.equals("")) {
                holder.image.setImageResource(R.drawable.rond_image_article);
            } else {
                Picasso.get().load(group.IMAGE).fit().centerCrop().placeholder(R.drawable.rond_image_article).into(holder.image);
            }

            holder.title.setText(flux.LIBELLE);
            holder.category.setText(flux.CATEGORY.LIBELLE);
            // The holder and layout are shared with GroupAdapter. The count, separator and
            // follow button are cleared or hidden because a flux row has no use for them.
            holder.fluxCount.setText("");

            holder.separator.setVisibility(View.GONE);

            holder.notifButton.setContainerVisibility(View.VISIBLE);
            holder.notifButton.setChecked(flux.NOTIF);
            holder.notifButton.setListener(new CheckItem.ClickListener() {
                @Override
                public void onClick() {
                    // Flips the model flag and the check together, so the row shows the new value
                    // that is then sent as FLUX_NOTIF. Example: with NOTIF false and the group not
                    // followed, a tap gives NOTIF true, a FLUX_NOTIF true update and a GROUP true
                    // update; the next tap sends FLUX_NOTIF false and leaves the group followed.
                    holder.notifButton.setChecked(flux.NOTIF = !flux.NOTIF);

                    store.updateFlag("FLUX_NOTIF", flux.ID, flux.NOTIF);

                    // A notified flux makes its group followed too
                    if (!group.FOLLOWED && flux.NOTIF) {
                        group.FOLLOWED = true;
                        store.updateFlag("GROUP", group.ID, true);
                    }
                }
            });

            holder.followButton.setContainerVisibility(View.GONE);

            // Cliquer sur le flux va changer la vue principale des articles à ceux-là
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showArticlesFromGroup(group, flux);
                    clickListener.onClick();
                }
            });

        } catch (Exception e) {
            // Any exception while binding is only printed, and the row is left as the holder last
            // showed it.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public GroupAdapter.GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_group, parent, false);
        // The holder type comes from GroupAdapter so both lists share the cell_group layout.
        return new GroupAdapter.GroupViewHolder(view, styleProvider, activity);
    }

    public void setClickListener(FluxClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return fluxes.size();
    }

    public interface FluxClickListener {
        void onClick();
    }
}
