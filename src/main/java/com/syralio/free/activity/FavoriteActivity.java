/*
 * Loads the favourite words on a background AsyncTask and shows them with LessonAdapter, so
 * tapping a row plays the word as in any lesson list. The loader shows the loading view before it
 * starts and hides it when done. It creates the adapter only when at least one word comes back.
 */
package com.syralio.free.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.LessonAdapter;
import app.database.WordDao;
import app.model.Word;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

/**
 * The favourite words, with an empty view when there are none. The menu runs both quizzes on
 * the favourites (bundle_fav_id) once four are listed.
 */
public class FavoriteActivity extends BaseActivity {
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grammar_screen);
		initToolbar();
		initAds();
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.empty);
		listView.setOnItemClickListener(this);
		// The loader uses listView, emptyView and loadingView, all found above, so it must start
		// after them.
		new FavoritesLoader().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_quiz, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_quiz1 || id == R.id.action_settings) {
			// With no adapter, meaning no favourites were loaded, or with fewer than four words,
			// the quiz is refused with a toast.
			if (adapter == null || adapter.getCount() < 4) {
				Toast.makeText(this, "Four favourite words are needed for a quiz", Toast.LENGTH_SHORT).show();
				return true;
			}
			// action_settings opens QuizActivity and action_quiz1 opens QuizActivity1; both get
			// the same extras.
			Intent intent = new Intent(this, id == R.id.action_quiz1 ? QuizActivity1.class : QuizActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle_title", title);
			intent.putExtra("bundle_fav_id", "favorite");
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class FavoritesLoader extends AsyncTask<String, Void, ArrayList<Word>> {

		@Override
		protected ArrayList<Word> doInBackground(String... params) {
			WordDao dao = new WordDao(FavoriteActivity.this);
			try {
				dao.createDatabase();
				dao.open();
				// Assigns the activity's words field from the worker thread. If loading throws,
				// the returned value is whatever words held before, which is null on a first load.
				words = dao.getFavoriteWords();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dao.close();
			}
			return words;
		}

		@Override
		protected void onPostExecute(ArrayList<Word> result) {
			super.onPostExecute(result);
			// A null or empty result shows the empty view and leaves adapter unset, which the menu
			// check relies on.
			if (result != null && result.size() > 0) {
				adapter = new LessonAdapter(FavoriteActivity.this, result);
				listView.setAdapter(adapter);
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			loadingView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
	}
}
