/*
 * Feeds a RecyclerView menu in which each row shows a title and an icon drawn on a background
 * tinted by row position. RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * views, then onBindViewHolder to fill that row with the item at a given position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.model.IndexedText;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<IndexedText> items;
    /**
     * Twelve ARGB colors indexed directly by row position, so the list may hold at most twelve
     * items before bindImage indexes past the array.
     */
    private final int[] colors = {0xffe91e63, 0xff5fccff, 0xfff5a832, 0xffd64136, 0xff5cb65c, 0xff2e7bcd, 0xffe91e63, 0xff5fccff, 0xfff5a832, 0xffd64136, 0xff5cb65c, 0xff2e7bcd};

    public MenuAdapter(Context context, ArrayList<IndexedText> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    private void bindImage(ImageView view, int id, int position) {
        // The icon background must be a GradientDrawable or this cast throws.
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        drawable.setColor(colors[position]);
        // The icon comes from the item's position field, passed to AppUtils.getDrawable as a
        // drawable resource ID.
        view.setImageDrawable(AppUtils.getDrawable(context, items.get(position).position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder viewholder, int position) {
        IndexedText item = items.get(position);
        viewholder.title.setText(item.text);
        bindImage(viewholder.icon, item.position, position);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewgroup, int position) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching the row to RecyclerView.
        View view = inflater.inflate(R.layout.menu_adapter, viewgroup, false);
        return new MenuViewHolder(view);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public MenuViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.btnImage);
            title = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
