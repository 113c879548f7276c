/*
 * Fills a home grid with items, each cell showing a title and an icon on a colored background.
 * Cell and icon sizes are derived from the screen width once in the constructor and applied only
 * when a cell is first inflated. Recycled cells keep those sizes and reuse the view holder in
 * their tag. Each bind picks a new random background color, and two binds in a row never get the
 * same color index.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppUtils;
import app.model.Item;

import com.syralio.learnkorean.R;

import java.util.ArrayList;
import java.util.Random;

public class HomeGridAdapter extends ArrayAdapter<Item> {
    private Context context;
    private ArrayList<Item> items;
    private LayoutInflater inflater;
    private AbsListView.LayoutParams itemParams;
    private LinearLayout.LayoutParams imageParams;
    private int screenWidth;
    private final int[] colors = {0xfff5a832, 0xffd64136, 0xff5fccff, 0xffbc1c48, 0xff5cb65c, 0xfff5a832, 0xff2e7bcd};
    /**
     * Index of the color used by the previous bind; it starts at 0, so the very first pick is
     * never index 0.
     */
    private int lastIndex;

    public HomeGridAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);

        // Any exception here is printed and swallowed, leaving the fields after the failing step
        // at their defaults.
        try {
            this.context = context;
            this.items = items;
            this.screenWidth = AppUtils.getScreenWidth(this.context);
            // Square cells are a third of the screen width minus 12 pixels, and icons are a sixth;
            // e.g. a 1080-pixel width gives 348-pixel cells and 180-pixel icons.
            this.itemParams = new AbsListView.LayoutParams(screenWidth / 3 - 12, screenWidth / 3 - 12);
            this.imageParams = new LinearLayout.LayoutParams(screenWidth / 6, screenWidth / 6);
            this.imageParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.inflater = LayoutInflater.from(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void pickRandomColor(final ImageView img) {
        Random rand = new Random();
        int index;
        // Redraws until the index differs from the last one; with seven colors each draw succeeds
        // with probability 6/7, so the loop ends quickly.
        do {
            index = rand.nextInt(colors.length);
        } while (index == lastIndex);
        lastIndex = index;
        ((GradientDrawable) img.getBackground()).setColor(colors[index]);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_adapter, null);
            holder = new HomeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.image = (ImageView) convertView.findViewById(R.id.imgView);
            // Layout params are set only on newly inflated cells; recycled cells already carry
            // them.
            convertView.setLayoutParams(itemParams);
            holder.image.setLayoutParams(imageParams);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        Item item = getItem(position);
        holder.title.setText(item.text);
        // Item.position is used here as a drawable resource ID.
        holder.image.setImageResource(item.position);
        // The color is picked again on every bind, so a cell's color changes whenever it is
        // rebound, e.g. while scrolling.
        pickRandomColor(holder.image);
        return convertView;
    }


    private class HomeViewHolder {
        private TextView title;
        private ImageView image;
    }
}
