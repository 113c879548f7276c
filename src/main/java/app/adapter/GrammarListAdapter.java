/*
 * Fills a list with grammar categories, each row showing the category name and a 1-based number on
 * a colored badge, recycling rows through a view holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Category;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class GrammarListAdapter extends ArrayAdapter<Category> {
    private ArrayList<Category> items;
    private LayoutInflater inflater;
    /**
     * Eight badge colors as ARGB ints, indexed by applyColor.
     */
    private final int[] colors = {0xff5cb65c, 0xffbc1c48, 0xff5fccff, 0xfff5a832, 0xffd64136, 0xff2e7bcd, 0xff5cb65c, 0xffd64136};

    public GrammarListAdapter(Context context, ArrayList<Category> items) {
        super(context, 0, items);

        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Category getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GrammarViewHolder holder;
        // Only newly inflated rows look up their views; recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grammar_list_adapter, null);
            holder = new GrammarViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.number = (TextView) convertView.findViewById(R.id.imgView);
            convertView.setTag(holder);
        } else {
            holder = (GrammarViewHolder) convertView.getTag();
        }
        final Category category = getItem(position);
        holder.title.setText(category.getName());
        // Badge text is 1-based: position 0 shows "1".
        holder.number.setText("" + (position + 1));
        applyColor(holder.number, position % 10);
        return convertView;
    }


    private class GrammarViewHolder {
        private TextView title;
        private TextView number;
    }

    /**
     * Receives position % 10, so pos is 0–9; values 8 and 9 drop by the array length to 0 and 1,
     * e.g. row 19 gets colors[1]. The badge background must be a GradientDrawable or the cast
     * throws.
     */
    private void applyColor(TextView tv, int pos) {
        GradientDrawable drawable = (GradientDrawable) tv.getBackground();
        if (pos >= colors.length) {
            pos -= colors.length;
        }
        drawable.setColor(colors[pos]);
    }
}
