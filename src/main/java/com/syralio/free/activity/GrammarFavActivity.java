/*
 * Shows the grammar items marked as favorites and opens a detail screen for a tapped one when a
 * network is available. onCreate binds the list and empty-state views, then FavoritesLoader reads
 * the favorites from the database off the main thread. Either the list gets an adapter or the
 * empty view is shown. The onDestroy and onStop overrides only call the superclass.
 */
package com.syralio.free.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.GrammarFavoriteAdapter;
import app.core.AppUtils;
import app.database.ContentDao;
import app.model.Grammar;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class GrammarFavActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set by the loader's background step and read by onItemClick after loading.
	 */
	private ArrayList<Grammar> favorites;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grammar_screen);
			initViews();
			loadFavorites();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		if (AppUtils.isNetworkAvailable(this)) {
			// favorites is the list given to the adapter, so position maps to the tapped row. Without
			// a network the tap does nothing, with no message.
			final Grammar grammar = favorites.get(position);
			Intent intent = new Intent(this, GrammarDetail.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle_id", grammar.getId());
			intent.putExtra("bundle_title", grammar.getName());
			startActivity(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initViews() {
		initToolbar();
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
		}
		// Looked up once and reused; the loader toggles it depending on whether any favorites
		// exist.
		if (emptyView == null)
			emptyView = (TextView) findViewById(R.id.empty);
		initAds();
	}

	public void loadFavorites() {
		// The listener is attached before loading starts; until the adapter is set there are no
		// rows to tap.
		listView.setOnItemClickListener(this);
		new FavoritesLoader().execute();
	}

	private class FavoritesLoader extends
			AsyncTask<String, Void, ArrayList<Grammar>> {

		@Override
		protected ArrayList<Grammar> doInBackground(String... params) {
			ContentDao dao = new ContentDao(GrammarFavActivity.this);
			try {
				dao.createDatabase();
				dao.open();
				// If this query throws, favorites keeps its previous value, which is null on a
				// first load, and the empty view is shown.
				favorites = dao.getFavoriteGrammars();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed whether or not the read succeeded.
				dao.close();
			}
			return favorites;
		}

		@Override
		protected void onPostExecute(ArrayList<Grammar> result) {
			super.onPostExecute(result);
			// The empty view is shown for both a null and an empty result, and hidden as soon as
			// one favorite exists.
			if (result != null && result.size() > 0) {
				GrammarFavoriteAdapter adapter = new GrammarFavoriteAdapter(
						GrammarFavActivity.this, result);
				listView.setAdapter(adapter);
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
			// Hidden in both branches, so the spinner never stays up after loading ends.
			loadingView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
		}
	}

}
