package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.AppUtils;

import com.syralio.learnkorean.R;

import java.util.List;

/**
 * Shows each string of the list as one clickable label. A click disables and blanks that label,
 * then reports the word and its position to the listener.
 */
public class WordAdapter extends ArrayAdapter<String> {
    private Context context;
    private OnWordClickListener onWordClickListener;
    private List<String> words;
    private String highlightWord;
    /**
     * -1 means no item is marked. highlight() sets it together with highlightWord.
     */
    private int highlightPosition = -1;
    /**
     * When set, the next matching getView also applies the extra highlight, then clears
     * highlightOnce so that this happens once.
     */
    private boolean highlightOnce;

    /**
     * Adapter constructor
     *
     * @param context context
     * @param words   words to display
     */
    public WordAdapter(Context context, List<String> words) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, words);
        this.context = context;
        this.words = words;
    }

    /**
     * Set background item
     *
     * @param view       text view
     * @param background background item
     */
    private void setBackground(final TextView view, final Drawable background) {
        // setBackground(Drawable) exists only from API 16, so older releases use the deprecated
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Set background item with a given state
     *
     * @param view       text view
     * @param background background item
     * @param isClickable state of text view
     */
    private void setBackground(final TextView view, final Drawable background, final boolean isClickable) {
        setBackground(view, background);
        view.setClickable(isClickable);
    }

    /**
     * OnWordClickListener setter
     *
     * @param onWordClickListener listener
     */
    public void setOnWordClickListener(final OnWordClickListener onWordClickListener) {
        this.onWordClickListener = onWordClickListener;
    }

    /**
     * OnWordClickListener interface
     */
    public interface OnWordClickListener {
        /**
         * On word click event
         *
         * @param text     word
         * @param position word position
         */
        void onWordClick(final String text, final int position);
    }

    /**
     * Highlighting a word in words
     *
     * @param word     word to be highlighted
     * @param position highlighted word position
     * @param view     word view
     */
    public void highlight(final String word, final int position, final TextView view) {
        highlightWord = word;
        highlightPosition = position;
        // Rebinds just the given row at once instead of notifying the whole list, so the clicked
        // label is restored in place.
        getView(position, view, null);
    }

    /**
     * Highlighting a word in words
     *
     * @param word     word to be highlighted
     * @param position highlighted word position
     * @param view     word view
     */
    public void highlight(final String word, final int position, final TextView view, final boolean highlightOnce) {
        highlightWord = word;
        highlightPosition = position;
        this.highlightOnce = highlightOnce;
        getView(position, view,  null);
    }

    /**
     * Set new words to display
     *
     * @param words new words
     */
    public void setWords(final List<String> words) {
        // Only swaps the reference. The list redraws only after notifyDataSetChanged is called.
        this.words = words;
    }

    @Override
    public int getCount() {
        // Counts the current words list rather than the one given to the super constructor, so
        // setWords takes effect here.
        return words.size();
    }

    @Override
    public String getItem(final int position) {
        try {
            // An out-of-range position yields "Sample" instead of throwing.
            return words.get(position);
        } catch (final Exception exp) {
            return "Sample";
        }
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_item_word, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Applying list item background
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.selector_items);
        // Every bind resets the background, because a recycled row may still carry the clicked
        // background.
        setBackground(viewHolder.label, drawable);

        try {
            final String text = words.get(position);
            viewHolder.label.setText(text);

            // A row matches only on both text and position, so the same word elsewhere stays
            // unmarked. highlightWord is cleared so the mark applies once.
            if (text.equals(highlightWord) && position == highlightPosition) {
                highlightWord = null;
                // Re-enabling clicks on the highlighted item
                setBackground(viewHolder.label, drawable, true);

                if (highlightOnce) {
                    highlightOnce = false;

                    AppUtils.applyHighlight(viewHolder.label);
                }
            }

            // position is captured at each bind, so a recycled view reports the row it was last
            // bound to.
            viewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView view = (TextView) v;
                    final String word = view.getText().toString();

                    // The label is disabled and emptied until highlight() restores it. The word is
                    // read before the text is cleared.
                    setBackground(view, ContextCompat.getDrawable(context, R.drawable.bg_item_click), false);
                    view.setText("");

                    if (onWordClickListener != null) {
                        onWordClickListener.onWordClick(word, position);
                    }
                }
            });
        } catch (final Exception exp) {
            exp.printStackTrace();
        }
        return convertView;
    }

    /**
     * View holder pattern: Improves a ListView's performance by reusing
     * references into the list.
     *
     */
    private class ViewHolder {
        private TextView label;

        public ViewHolder(final View view) {
            label = (TextView) view.findViewById(R.id.txtWord);
        }
    }
}
