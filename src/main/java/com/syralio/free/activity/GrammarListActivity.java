/*
 * Lists grammar categories and opens GrammarActivity for the tapped one, passing its id and name.
 * onCreate binds the list view, then CategoryLoader reads all categories from the database off the
 * main thread and sets the adapter. The options menu has a home item that closes the screen and a
 * second item that opens the favorites screen. Opening a category needs a network connection;
 * without one a short message is shown.
 */
package com.syralio.free.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.GrammarListAdapter;
import app.core.AppUtils;
import app.database.ContentDao;
import app.model.Category;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class GrammarListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Filled by the loader and indexed by tap position; it is the same list given to the adapter.
	 */
	private ArrayList<Category> categories;

	private void openCategory(int position) {
		Category cate = categories.get(position);
		Intent intent = new Intent(this, GrammarActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// GrammarActivity reads this extra with getString, so the id only arrives there if it is a
		// String.
		intent.putExtra("bundle_id", cate.getCateId());
		intent.putExtra("bundle_title", cate.getName());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grammar_screen);
			initViews();
			loadCategories();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_favorite, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The network is checked on every tap, not once when the screen opens.
		if (AppUtils.isNetworkAvailable(this)) {
			openCategory(position);
		} else {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// This menu id opens the favorites list with a fixed title rather than a settings screen.
		case R.id.action_settings:
			Intent intent = new Intent(this, GrammarFavActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bundle_title", "Favorite Grammar");
			startActivity(intent);
			break;
		}
		// Both handled cases still fall through to the superclass, and the method returns its
		// result.
		return super.onOptionsItemSelected(item);
	}

	public void initViews() {
		initToolbar();
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listView);
		}
		initAds();
	}

	public void loadCategories() {
		listView.setOnItemClickListener(this);
		new CategoryLoader().execute();
	}

	private class CategoryLoader extends
			AsyncTask<String, Void, ArrayList<Category>> {

		@Override
		protected ArrayList<Category> doInBackground(String... params) {
			ContentDao dao = new ContentDao(GrammarListActivity.this);
			try {
				dao.createDatabase();
				dao.open();
				// If this query throws, categories keeps its previous value, which is null on a
				// first load.
				categories = dao.getCategories();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed whether or not the read succeeded.
				dao.close();
			}
			return categories;
		}

		@Override
		protected void onPostExecute(ArrayList<Category> result) {
			super.onPostExecute(result);
			// With a null or empty result no adapter is set; the loading view is hidden either way.
			if (result != null && result.size() > 0) {
				GrammarListAdapter adapter = new GrammarListAdapter(
						GrammarListActivity.this, result);
				listView.setAdapter(adapter);
			}
			loadingView.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background read starts and hidden again in onPostExecute.
			loadingView.setVisibility(View.VISIBLE);
		}
	}

}
