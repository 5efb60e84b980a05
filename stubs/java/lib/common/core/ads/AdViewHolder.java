// Stand-in for the maker's ads library: the holder of an ad row (no ad arrives here).
package lib.common.core.ads;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import core.common.android.utils.FontManager;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position, FontManager fontManager) {
    }
}
