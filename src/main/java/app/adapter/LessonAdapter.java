/*
 * Binds a list of Word objects to recycled rows and writes favourite toggles straight back to the
 * database through WordDao. Callers change what the rows show through setWords, setSearchText and
 * setSelectedPosition. None of these refresh the list, so notifyDataSetChanged must follow, as
 * BaseActivity's row tap does. The list passed in is held, not copied, so a caller that edits it
 * changes the rows. Tapping the record control hands the word's four fields to RecordActivity as
 * extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.Prefs;
import app.database.WordDao;
import app.model.Word;

import com.syralio.free.activity.RecordActivity;
import com.syralio.learnkorean.R;

import java.util.ArrayList;

/**
 * One row a word: Korean, romanization (hidden when the setting says Hide) and English with the
 * search text marked. The heart toggles the word's favourite and the record control opens
 * RecordActivity for the word.
 */
public class LessonAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final Prefs prefs;
    /**
     * Replaced as a whole by setWords; getCount and getItem read it directly, so it must not be
     * null.
     */
    private ArrayList<Word> words;
    private String searchText = "";
    /**
     * -1 means no row is marked; getView compares every position to it.
     */
    private int selectedPosition = -1;

    public LessonAdapter(Context context, ArrayList<Word> words) {
        this.context = context;
        this.words = words;
        this.inflater = LayoutInflater.from(context);
        this.prefs = new Prefs(context);
    }

    public void setWords(ArrayList<Word> words) {
        this.words = words;
        // A new list starts with no row marked, since the old position would point at an unrelated
        // word.
        selectedPosition = -1;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Word getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marks every case-insensitive occurrence of the search text.
     */
    private CharSequence markSearchText(String text) {
        // With no search text, or no text to search, the plain string is returned without spans.
        if (AppUtils.isEmpty(searchText) || AppUtils.isEmpty(text)) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        String lower = text.toLowerCase();
        int start = lower.indexOf(searchText);
        // Each search resumes at the end of the last match, so matches never overlap: with text
        // "aaaa" and search "aa" the spans cover 0–2 and 2–4, not 1–3.
        while (start >= 0) {
            marked.setSpan(new BackgroundColorSpan(AppUtils.HIGHLIGHT_COLOR), start, start + searchText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lower.indexOf(searchText, start + searchText.length());
        }
        return marked;
    }

    private void saveFavorite(Word word) {
        // A fresh WordDao is built for each toggle, and createDatabase runs before open every
        // time. close runs even when the update throws; the exception is only printed.
        WordDao dao = new WordDao(context);
        try {
            dao.createDatabase();
            dao.open();
            dao.updateFavorite(word.favorite, word.id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view in the row is set again below, listeners included, and
        // no state from the previously shown word survives.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lesson_adapter, parent, false);
        }
        final Word word = getItem(position);
        TextView korean = (TextView) convertView.findViewById(R.id.tvKorean);
        TextView korean1 = (TextView) convertView.findViewById(R.id.tvKorean1);
        TextView english = (TextView) convertView.findViewById(R.id.tvEng);
        final ImageView favorite = (ImageView) convertView.findViewById(R.id.imgFav);
        korean.setText(word.korean);
        korean1.setText(word.korean1);
        // Romanization visibility follows the setting each time a row binds, so a changed setting
        // shows on the next refresh.
        korean1.setVisibility(prefs.getRoman() ? View.VISIBLE : View.GONE);
        english.setText(markSearchText(word.english));
        // The marked row gets a light blue background. Every other row is reset to transparent,
        // which recycled rows need.
        convertView.setBackgroundColor(position == selectedPosition ? 0xffd6ecff : Color.TRANSPARENT);
        favorite.setImageResource(word.favorite == 1 ? R.drawable.ic_favorite_active : R.drawable.ic_action_favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // favorite holds 1 or 0. The in-memory word is flipped and the icon updated before
                // the write, so the row shows the new state even if saving fails.
                word.favorite = word.favorite == 1 ? 0 : 1;
                favorite.setImageResource(word.favorite == 1 ? R.drawable.ic_favorite_active : R.drawable.ic_action_favorite);
                saveFavorite(word);
            }
        });
        convertView.findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordActivity.class);
                // The adapter may hold a non-activity context, and starting an activity from one
                // needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("korean", word.korean);
                intent.putExtra("korean1", word.korean1);
                intent.putExtra("english", word.english);
                intent.putExtra("audio", word.audio);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
