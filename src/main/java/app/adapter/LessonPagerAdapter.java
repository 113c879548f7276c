package app.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.model.Word;

import com.syralio.free.customview.AudioPageView;
import com.syralio.free.customview.QuizOneView;
import com.syralio.free.customview.QuizThreeView;

import java.util.List;

public class LessonPagerAdapter extends PagerAdapter {
    // This holds quizzes and contents
    private List<Word> items;
    // Android layout inflater
    private LayoutInflater inflater;
    // Context used to create the page views
    private Context context;

    /**
     * Construct a new lesson pager adapter
     *
     * @param ctx   context of the app
     * @param items list of contents and quizzes, they will be displayed in order
     */
    public LessonPagerAdapter(Context ctx, List<Word> items) {
        this.context = ctx;
        this.items = items;
        initInflater();
    }

    /**
     * Created only once, on first use.
     */
    private void initInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public interface PagerCallback {
        void onPlayWord(Word word, MediaPlayer.OnCompletionListener listener);

        void onAnswerSelected(Word word, String answer, boolean correct);

        void onSpeakRequested(Word word, boolean ignored);

        void onClose();
    }

    /**
     * POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged.
     * Without it, pages would keep showing the old list after setItems.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The page type cycles with position: 0, 3, 6… are QuizOneView, 1, 4, 7… are
        // AudioPageView, and 2, 5, 8… are QuizThreeView. For example, position 7 gives 7 % 3 = 1,
        // an audio page.
        int index = position % 3;
        LinearLayout view = null;
        switch (index) {
            case 0: {
                view = new QuizOneView(context);
                QuizOneView content = (QuizOneView) view;
                // This page receives the whole list plus its position, not just one word.
                content.loadQuestion(items, position);
                break;
            }

            case 1: {
                view = new AudioPageView(context);
                AudioPageView quiz = (AudioPageView) view;
                quiz.setData(items.get(position));
                break;
            }

            case 2: {
                view = new QuizThreeView(context);
                QuizThreeView quiz = (QuizThreeView) view;
                quiz.setData(items.get(position));
                break;
            }
        }
        // QuizActivity1 finds the current page by this tag.
        view.setTag("myview" + position);
        // The view itself is returned as the page key, and isViewFromObject matches it by
        // identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    /**
     * Sets the new quizzes and contents to display
     *
     * @param items a list of quizzes and contents
     */
    public void setItems(final List<Word> items) {
        // Does not notify the pager. Call notifyDataSetChanged afterwards for the new items to
        // appear.
        this.items = items;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
