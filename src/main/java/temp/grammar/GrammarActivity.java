/*
 * Lists the grammar items of one category. onCreate reads the "bundle_id" extra, initViews binds
 * the list and shows loading, and setupListeners attaches the click handler and asks DataManager
 * for data with request code 7 and that id. The results arrive in onDataLoaded, which appends them
 * to items and sets a GrammarAdapter over them. Tapping a row opens GrammarDetail with the item's
 * id and title, but only when a network is available.
 */
package temp.grammar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syralio.learnkorean.R;

import base.BaseActivity;

import model.BaseItem;

import java.util.ArrayList;
import java.util.Collection;

import data.DataCallback;
import data.DataManager;

import lesson.GrammarAdapter;
import lesson.GrammarItem;

public class GrammarActivity extends BaseActivity implements AdapterView.OnItemClickListener, DataCallback {
	private ListView listView;
	private ArrayList<GrammarItem> items;
	private String bundleId;

	public void initViews() {
	    initToolbar();
		showLoading();
		if (listView == null)
			listView = (ListView) findViewById(R.id.listView);
	}

	public void setupListeners() {
		listView.setOnItemClickListener(this);
		DataManager.loadData(this, 7, bundleId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grammar_screen);
		Bundle bundle = getIntent().getExtras();
		// Requires the launching intent to carry extras; without them this line throws.
		bundleId = bundle.getString("bundle_id");
		initViews();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void openDetail(int position) {
		// position is used directly as an index into items, the same list handed to the adapter.
		GrammarItem select = items.get(position);
		Intent i = new Intent(GrammarActivity.this, GrammarDetail.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("bundle_id", select.getId());
		i.putExtra("bundle_title", select.getTitle());
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (DataManager.isNetworkAvailable(this)) {
			openDetail(position);
		} else {
			DataManager.showNetworkError(this);
		}
	}

	@Override
	public void onDataLoaded(ArrayList<? extends BaseItem> lst, String... s) {
		// Every non-empty delivery is appended to items, so repeated callbacks accumulate; the
		// loading view is hidden either way.
		if (lst != null && lst.size() > 0) {
			if (items == null)
				items = new ArrayList<GrammarItem>();
			// Unchecked cast: it assumes request 7 delivers GrammarItem elements, and a wrong
			// element type only fails later when an item is read.
			items.addAll((Collection<? extends GrammarItem>) lst);
			GrammarAdapter adapter = new GrammarAdapter(this, items);
			listView.setAdapter(adapter);
		}
		loadingView.setVisibility(View.GONE);
	}

}
