/*
 * Fills a list with grammar entries, each row showing a 1-based number on a colored badge, the
 * entry name and a favorite icon. Rows are recycled through a view holder kept in the view tag.
 * Tapping the icon flips the entry's favorite flag in memory, swaps the icon and writes the new
 * flag through ContentDao. The adapter reads the same list object it was given, so getCount and
 * getItem reflect that list directly.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.ContentDao;
import app.model.Grammar;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class GrammarFavoriteAdapter extends ArrayAdapter<Grammar> {
    private Context context;
    private ArrayList<Grammar> items;
    private LayoutInflater inflater;
    /**
     * Eight badge colors as ARGB ints; applyColor picks one from the row position.
     */
    private final int[] colors = {0xff5cb65c, 0xffbc1c48, 0xff5fccff, 0xfff5a832, 0xffd64136, 0xff2e7bcd, 0xff5cb65c, 0xffd64136};

    public GrammarFavoriteAdapter(Context context, ArrayList<Grammar> items) {
        super(context, 0, items);

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Opens a fresh ContentDao on each tap and runs createDatabase and open before the update,
     * then closes it. Any exception is printed and swallowed, so the click handler never learns
     * that a write failed.
     */
    private void saveFavorite(int favorite, String id) {
        try {
            ContentDao dao = new ContentDao(context);
            dao.createDatabase();
            dao.open();
            dao.updateFavorite(favorite, id);
            dao.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Grammar getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder holder;
        // A null convertView means no recycled row is available, so views are inflated and their
        // lookups cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grammar_adapter, null);
            holder = new FavoriteViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.number = (TextView) convertView.findViewById(R.id.imgView);
            holder.favIcon = (ImageView) convertView.findViewById(R.id.imgFav);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }
        final Grammar grammar = getItem(position);
        // Only a flag of exactly 1 shows the active icon; any other value shows the inactive one.
        if (grammar.getFavorite() == 1) {
            holder.favIcon.setImageResource(R.drawable.ic_favorite_active);
        } else {
            holder.favIcon.setImageResource(R.drawable.ic_action_favorite);
        }
        final ImageView favIconView = holder.favIcon;
        // The listener is replaced on every bind, so a recycled row toggles the grammar it now
        // shows, not the one it showed before.
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A flag of 0 becomes 1; any other value becomes 0.
                if (grammar.getFavorite() == 0) {
                    grammar.setFavorite(1);
                    favIconView.setImageResource(R.drawable.ic_favorite_active);
                } else {
                    grammar.setFavorite(0);
                    favIconView.setImageResource(R.drawable.ic_action_favorite);
                }
                // save
                saveFavorite(grammar.getFavorite(), grammar.getId());
            }
        });
        holder.title.setText(grammar.getName());
        holder.number.setText("" + (position + 1));
        // position % 10 yields 0–9; e.g. position 17 gives 7, and position 9 gives 9, which
        // applyColor folds to 1.
        applyColor(holder.number, position % 10);
        return convertView;
    }


    private class FavoriteViewHolder {
        private TextView title;
        private TextView number;
        private ImageView favIcon;
    }

    /**
     * Folds pos 8 or 9 back to 0 or 1 by subtracting the array length, so colors cycle every ten
     * rows, with rows 8 and 9 reusing the first two colors. The badge background must be a
     * GradientDrawable or the cast throws.
     */
    private void applyColor(TextView tv, int pos) {
        GradientDrawable drawable = (GradientDrawable) tv.getBackground();
        if (pos >= colors.length) {
            pos -= colors.length;
        }
        drawable.setColor(colors[pos]);
    }
}
