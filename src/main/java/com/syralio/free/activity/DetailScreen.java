/*
 * Shows the words of one lesson as a list and lets the user toggle a sound preference or jump to
 * one of two quiz screens for the same lesson. onCreate reads the lesson id, title and optional
 * word id from the intent, then initList wires the views and starts DetailLoader. DetailLoader
 * reads the words from the database off the main thread, then fills the list and, when a word id
 * was passed, highlights and scrolls to that word. Player and recorder are stopped on pause, stop
 * and destroy; only pause releases them.
 */
package com.syralio.free.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.adapter.LessonAdapter;
import app.core.CategoryList;
import app.database.WordDao;
import app.model.Item;
import app.model.Word;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class DetailScreen extends BaseActivity {
    /**
     * Category id passed as "bundle_id"; also forwarded to the quiz screens.
     */
    private int lessonId;

    /**
     * Kept from onCreateOptionsMenu so onResume can refresh its icon; null until the menu is
     * built.
     */
    private MenuItem volumeItem;

    /**
     * Word id to highlight once loading finishes; 0 means none and is also what getInt returns
     * when the extra is absent.
     */
    private int pathId = 0;

    /**
     * Linear scan returning the position of the first word whose id matches, or -1. For ids [5, 9,
     * 12] and wordId 9 it returns 1.
     */
    private int indexOfWord(ArrayList<Word> words, int wordId) {
        for (int i = 0; i < words.size(); i++) {
            final Word w = words.get(i);
            if (wordId == w.id)
                return i;
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Bundle bundle = getIntent().getExtras();
            // Without extras the activity returns before any layout is set, leaving an empty
            // screen.
            if (bundle == null)
                return;
            lessonId = bundle.getInt("bundle_id");
            title = bundle.getString("bundle_title");
            pathId = bundle.getInt("bundle_path");
            setContentView(R.layout.detail_screen);
            initList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        try {
            volumeItem = menu.findItem(R.id.action_volume);
            // The icon mirrors the stored preference: volume-up when it is on, volume-off when it
            // is off.
            if (prefs.getVolumes()) {
                volumeItem.setIcon(getResources().getDrawable(
                        R.drawable.ic_action_volume_up));
            } else {
                volumeItem.setIcon(getResources().getDrawable(
                        R.drawable.ic_action_volume_off));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
        stopRecorder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_volume:
            try {
                // Flips the stored preference and sets the icon for the new state in one step, so
                // the two cannot disagree.
                if (prefs.getVolumes()) {
                    prefs.setVolumes(false);
                    item.setIcon(getResources().getDrawable(
                            R.drawable.ic_action_volume_off));
                } else {
                    prefs.setVolumes(true);
                    item.setIcon(getResources().getDrawable(
                            R.drawable.ic_action_volume_up));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        // Both quiz entries pass the same title and lesson id; only the target activity differs.
        case R.id.action_quiz1: {
            Intent intent = new Intent(this, QuizActivity1.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_title", title);
            intent.putExtra("bundle_id", lessonId);
            startActivity(intent);
        }
            break;
        case R.id.action_settings: {
            Intent intent = new Intent(this, QuizActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_title", title);
            intent.putExtra("bundle_id", lessonId);
            startActivity(intent);
        }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayer();
        stopRecorder();
        // Release only after stopping, then null the references so later code can tell they must
        // be created again.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The preference may have changed on another screen, so the icon is re-synced on every
            // resume; before the menu exists there is nothing to update. Errors here are ignored
            // without logging.
            if (volumeItem != null) {
                if (prefs.getVolumes()) {
                    volumeItem.setIcon(getResources().getDrawable(
                            R.drawable.ic_action_volume_up));
                } else {
                    volumeItem.setIcon(getResources().getDrawable(
                            R.drawable.ic_action_volume_off));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
        stopRecorder();
    }

    /**
     * Must run after setContentView, since it looks up views from the detail layout.
     */
    public void initList() {
        initToolbar();
        initAds();
        if (listView == null) {
            listView = (ListView) findViewById(R.id.listView);
        }
        try {
            listView.setOnItemClickListener(this);
        } catch (Exception e) {
            // If the list view is missing, the click listener cannot be attached and the screen
            // closes itself.
            finish();
        }
        initBanner();
        // Loading is started last so the list and loading view already exist when the task's
        // callbacks run.
        new DetailLoader().execute();
    }

    private class DetailLoader extends AsyncTask<String, Void, ArrayList<Word>> {

        @Override
        protected ArrayList<Word> doInBackground(String... params) {
            // Runs on a worker thread and writes the shared words and title fields that
            // onPostExecute then reads.
            WordDao dao = new WordDao(DetailScreen.this);
            try {
                dao.createDatabase();
                dao.open();
                // If this query throws, words keeps whatever value it held before and that is
                // returned.
                words = dao.getWordsByCategory(lessonId);

                if (pathId != 0) {
                    CategoryList cl = new CategoryList();
                    ArrayList<Item> categories = cl.buildCategories();
                    // Here lessonId is used as a position in the built category list, not looked
                    // up by id, so it must lie within that list's range.
                    title = categories.get(lessonId).text;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed whether or not the read succeeded.
                dao.close();
            }
            return words;
        }

        @Override
        protected void onPostExecute(ArrayList<Word> result) {
            super.onPostExecute(result);
            // With no words the list stays without an adapter; only the loading view is hidden
            // below.
            if (result != null && result.size() > 0) {
                adapter = new LessonAdapter(DetailScreen.this, result);
                listView.setAdapter(adapter);
                loadingView.setVisibility(View.GONE);

                // start from pathId if startActivity with path extra
                if (pathId != 0) {
                    DetailScreen.this.setTitle(title);
                    // pathId is matched against word ids. If pathId is 42 and the word with id 42
                    // sits at position 3, row 3 is selected and scrolled to; an unknown id selects
                    // nothing.
                    final int position = indexOfWord(result, pathId);
                    if (position != -1) {
                        adapter.setSelectedPosition(position);
                        adapter.notifyDataSetChanged();
                        listView.smoothScrollToPosition(position);
                    }
                    // Cleared so the highlight and title change happen only once for this activity
                    // instance.
                    pathId = 0;
                }

            }
            loadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

}
