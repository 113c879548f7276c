/*
 * Lists the grammar items of one category and opens a detail screen for the tapped item. onCreate
 * reads the category id from the intent as a String, binds the list view, then GrammarLoader
 * fetches the items from the database off the main thread and fills the list. Opening an item
 * needs a network connection; without one a short message is shown.
 */
package com.syralio.free.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.GrammarFavoriteAdapter;
import app.core.AppUtils;
import app.database.ContentDao;
import app.model.Grammar;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class GrammarActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ArrayList<Grammar> grammarItems;
	/**
	 * Category id read with getString, so it must be sent as a String extra or the query gets
	 * null.
	 */
	private String bundleId;

	private void openGrammarDetail(int position){
		// grammarItems is the same list handed to the adapter, so the tapped position indexes it
		// directly.
		Grammar grammar = grammarItems.get(position);
		Intent intent = new Intent(this, GrammarDetail.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("bundle_id", grammar.getId());
		intent.putExtra("bundle_title", grammar.getName());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grammar_screen);
			// With no extras this throws; the exception is only logged and the list is never
			// loaded.
			bundleId = getIntent().getExtras().getString("bundle_id");
			initViews();
			loadGrammar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (AppUtils.isNetworkAvailable(this)) {
			openGrammarDetail(position);
		} else {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void initViews() {
		initToolbar();
		initAds();
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
		}
	}

	public void loadGrammar() {
		listView.setOnItemClickListener(this);
		new GrammarLoader().execute();
	}

	private class GrammarLoader extends
			AsyncTask<String, Void, ArrayList<Grammar>> {

		@Override
		protected ArrayList<Grammar> doInBackground(String... params) {
			ContentDao dao = new ContentDao(GrammarActivity.this);
			try {
				dao.createDatabase();
				dao.open();
				// Assigns the shared field as well as returning it, so taps after loading can look
				// items up by position.
				grammarItems = dao.getGrammarsByCategory(bundleId);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed whether or not the read succeeded.
				dao.close();
			}
			return grammarItems;
		}

		@Override
		protected void onPostExecute(ArrayList<Grammar> result) {
			super.onPostExecute(result);
			// With a null or empty result no adapter is set; the loading view is hidden either way.
			if (result != null && result.size() > 0) {
				GrammarFavoriteAdapter adapter = new GrammarFavoriteAdapter(
						GrammarActivity.this, result);
				listView.setAdapter(adapter);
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
