/*
 * Top-level list of grammar categories. It requests data from DataManager with code 9 and shows
 * the result through a CategoryAdapter. Tapping a category opens GrammarActivity, passing the
 * category's id and title. The options menu comes from menu_favorite: its action_settings item
 * opens GrammarFavActivity titled "Favorite Grammar", and the home item finishes this screen.
 */
package temp.grammar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syralio.learnkorean.R;

import base.BaseActivity;

import model.BaseItem;

import java.util.ArrayList;

import data.DataCallback;
import data.DataManager;

import lesson.CategoryAdapter;
import lesson.GrammarCategory;

public class GrammarListActivity extends BaseActivity implements AdapterView.OnItemClickListener, DataCallback {
	private ListView listView;

	/**
	 * The id put here becomes GrammarActivity's bundleId, which it passes on to its own data
	 * request.
	 */
	private void openGrammarList(GrammarCategory select) {
		Intent i = new Intent(GrammarListActivity.this, GrammarActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("bundle_id", select.getId());
		i.putExtra("bundle_title", select.getTitle());
		startActivity(i);
	}

	public void initViews() {
	    initToolbar();
		// The null check lets a repeated initViews call reuse the list already bound.
		if (listView == null)
			listView = (ListView) findViewById(R.id.listView);
		showLoading();
	}

	public void setupListeners() {
		listView.setOnItemClickListener(this);
		DataManager.loadData(this, 9, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grammar_screen);
		initViews();
		setupListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_favorite, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the category without a network check, unlike the item taps in the other grammar
		// screens.
		GrammarCategory select = (GrammarCategory) parent.getAdapter().getItem(position);
		openGrammarList(select);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			// This id, not a favourites id, is the menu item that leads to the favourites screen.
			case R.id.action_settings: {
				Intent i = new Intent(GrammarListActivity.this, GrammarFavActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("bundle_title", "Favorite Grammar");
				startActivity(i);
			}
			break;
		}
		// The superclass is called for every item id, including after finish or startActivity
		// above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDataLoaded(ArrayList<? extends BaseItem> lst, String... s) {
		// On a null or empty result the list keeps no adapter and only the loading view is hidden.
		if (lst != null && lst.size() > 0) {
			CategoryAdapter adapter = new CategoryAdapter(this, (ArrayList<GrammarCategory>) lst);
			listView.setAdapter(adapter);
		}
		loadingView.setVisibility(View.GONE);
	}

}
