/*
 * Binds a list of menu entries, each an icon resource and a title, into item views of a
 * RecyclerView. Binding also sets the icon's top margin by position, giving the first four entries
 * more space above the icon than the rest.
 */
package com.prinelia.agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinelia.agency.R;

import io.simi.graphics.ImageLoader;
import io.simi.utils.Unit;
import io.simi.widget.ImageRoundView;
import io.simi.widget.RecyclerView;

import java.util.Vector;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.HomeMenuViewHolder> {

    private Context context;
    private Vector<HomeMenuModel> data = new Vector<HomeMenuModel>();
    private ImageLoader mLoader;

    /**
     * Plain holder for one menu entry; the icon is a drawable resource id, not a URL.
     */
    public static class HomeMenuModel {
        public int iconResId;
        public String title;
        public HomeMenuModel(int resId, String title) {
            this.iconResId = resId;
            this.title = title;

        }
    }

    public HomeMenuAdapter(Context context, Vector<HomeMenuModel> data) {

        this.context = context;
        mLoader = ImageLoader.getInstance(context);
        this.data = data;
    }

    @Override
    public HomeMenuViewHolder onCreateViewHolder(ViewGroup root) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_company_menu, root, false);
        return new HomeMenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(HomeMenuViewHolder holder, int pos) {
        HomeMenuModel model = data.get(pos);
        holder.nameView.setText(model.title);
        holder.imageView.setImageResource(model.iconResId);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        // Positions 0 to 3 get a 24dp top margin and position 4 onward gets 8dp, so position 4
        // takes the 8dp branch. Setting the margin in both branches keeps a recycled view from
        // carrying over the other value. The other three margins are kept as they are.
        if (pos >= 4) {
            params.setMargins(params.leftMargin, Unit.dp2px(context, 8), params.rightMargin, params.bottomMargin);
        } else {
            params.setMargins(params.leftMargin, Unit.dp2px(context, 24), params.rightMargin, params.bottomMargin);
        }
        // Reassigning the params makes the margin change take effect.
        holder.imageView.setLayoutParams(params);
    }

    class HomeMenuViewHolder extends RecyclerView.ViewHolder {

        public ImageRoundView imageView;
        public TextView nameView;

        public HomeMenuViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageRoundView) itemView.findViewById(R.id.item_home_image);
            nameView = (TextView) itemView.findViewById(R.id.item_home_name);

        }
    }
}
