/*
 * Shows a searchable list of every word, loaded in the background and filtered as the user types,
 * with a toolbar toggle for the stored volume flag. initViews wires the views, attaches the text
 * watcher and starts WordLoadTask. When the load succeeds, the task keeps a master copy in
 * allWords and hands the shared words list to the adapter. Each text change then rebuilds words in
 * place from allWords and tells the adapter to refresh. The player is stopped and released
 * whenever the screen pauses, stops or is destroyed.
 */
package com.syralio.free.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.adapter.LessonAdapter;
import app.database.WordDao;
import app.model.Word;

import com.syralio.learnkorean.R;

public class SearchScreen extends BaseActivity {

	private EditText searchField;

	private Button retryButton;

	private TextView emptyView;

	private MenuItem volItem;

	/**
	 * Master list of every loaded word; it stays null until a load finishes, and filtering only
	 * ever reads from it.
	 */
	private ArrayList<Word> allWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed, so the screen may stay open with part of its
		// views unwired.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_screen);

			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		try {
			volItem = menu.findItem(R.id.action_volume);
			// The icon mirrors the stored volume flag; onResume repeats this check so the icon
			// stays in step when the screen returns.
			if (prefs.getVolumes()) {
				volItem.setIcon(getResources().getDrawable(
						R.drawable.ic_action_volume_up));
			} else {
				volItem.setIcon(getResources().getDrawable(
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
		// The same stop-then-release pair runs in onPause, onStop and onDestroy, so the player is
		// freed at whichever of these comes first.
		stopPlayer();
		releasePlayer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			if (id == R.id.action_volume) {
				// The flag and the icon are flipped together, so the icon always shows the state
				// just saved.
				if (prefs.getVolumes()) {
					prefs.setVolumes(false);
					item.setIcon(getResources().getDrawable(
							R.drawable.ic_action_volume_off));
				} else {
					prefs.setVolumes(true);
					item.setIcon(getResources().getDrawable(
							R.drawable.ic_action_volume_up));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every item, the volume one included, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlayer();
		releasePlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// volItem is null until onCreateOptionsMenu has run, so the icon update is skipped
			// before the menu exists.
			if (volItem != null) {
				if (prefs.getVolumes()) {
					volItem.setIcon(getResources().getDrawable(
							R.drawable.ic_action_volume_up));
				} else {
					volItem.setIcon(getResources().getDrawable(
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
		releasePlayer();
	}

	public void initViews() {
		initToolbar();
		setupProgress();

		// The null checks let a repeated initViews call reuse views that were already looked up.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
		}
		if (searchField == null) {
			searchField = (EditText) findViewById(R.id.editSearch);
		}
		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keystrokes made before the load finishes, or after an empty load, leave the list
				// unchanged.
				if (allWords == null || allWords.size() <= 0) {
					return;
				}
				// words is the filtered view and is rebuilt from allWords on every change.
				words.clear();
				try {
					// An empty query restores the full list; otherwise the match is a
					// case-insensitive substring test, so "AP" keeps both "Apple" and "grape".
					if (s == null || s.length() == 0) {
						words.addAll(allWords);
					} else {
						for (int i = 0; i < allWords.size(); i++) {
							if (allWords.get(i).english.toLowerCase()
									.contains(s.toString().toLowerCase())) {
								words.add(allWords.get(i));
							}
						}
					}
					// The adapter receives the same lowercased query that the filter used, or an
					// empty string when there is none.
					adapter.setSearchText((s != null) ? s.toString().toLowerCase() : "");
					adapter.setWords(words);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The listener is attached only when the button is first found; each tap starts a fresh
		// load task.
		if (retryButton == null) {
			retryButton = (Button) findViewById(R.id.retry);
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new WordLoadTask().execute();
				}
			});
		}

		if (emptyView == null) {
			emptyView = (TextView) findViewById(R.id.empty);
		}
		listView.setOnItemClickListener(this);

		initAds();
		// The load starts last because onPostExecute uses listView, searchField and emptyView,
		// which must already be assigned.
		new WordLoadTask().execute();
	}

	private class WordLoadTask extends AsyncTask<String, Void, ArrayList<Word>> {

		@Override
		protected ArrayList<Word> doInBackground(String... params) {
			// Reads all words on a worker thread, then updates the list and the empty and loading
			// views on the UI thread.
			WordDao wordDao = new WordDao(SearchScreen.this);
			try {
				// The database is created before it is opened, and close runs in finally even when
				// either step fails.
				wordDao.createDatabase();
				wordDao.open();
				// The result is stored in the shared words field and returned, so onPostExecute's
				// result is that same list; on failure words keeps whatever it held before.
				words = wordDao.getWordsByCategory(-1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wordDao.close();
			}

			return words;
		}

		@Override
		protected void onPostExecute(ArrayList<Word> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// Shallow copy. result and words are the same list, and the watcher clears
				// words, so without this copy the first keystroke would empty the master list.
				allWords = (ArrayList<Word>) words.clone();
				// The adapter holds the same list that the watcher clears and refills, which is
				// why notifyDataSetChanged is enough to show a new filter.
				adapter = new LessonAdapter(SearchScreen.this, result);
				listView.setAdapter(adapter);
				// The search field becomes touch-focusable only after a non-empty load.
				searchField.setFocusableInTouchMode(true);
				emptyView.setVisibility(View.GONE);
			} else {
				// An empty or failed load leaves allWords empty, so the watcher returns early and
				// the empty view stays shown.
				allWords = new ArrayList<Word>();
				words = new ArrayList<Word>();
				emptyView.setVisibility(View.VISIBLE);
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
