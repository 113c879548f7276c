/*
 * Shows favourite grammar items. It requests data from DataManager with code 8 and no id, fills
 * the list with a GrammarAdapter, or shows the empty view when nothing comes back. Tapping a row
 * reads the item from the adapter and opens GrammarDetail with its id and title.
 */
package temp.grammar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syralio.learnkorean.R;

import base.BaseActivity;

import model.BaseItem;

import java.util.ArrayList;

import data.DataCallback;
import data.DataManager;

import lesson.GrammarAdapter;
import lesson.GrammarItem;

public class GrammarFavActivity extends BaseActivity implements AdapterView.OnItemClickListener, DataCallback {
	private ListView listView;
	private TextView emptyView;

	public void initViews() {
	    initToolbar();
		listView = (ListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.empty);
		showLoading();
	}

	public void setupListeners() {
		listView.setOnItemClickListener(this);
		DataManager.loadData(this, 8, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is inside the try as well, so a setup failure is only printed and the
		// screen keeps whatever was bound.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.grammar_screen);
			initViews();
			setupListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network the tap does nothing and shows no message.
		if (DataManager.isNetworkAvailable(this)) {
			GrammarItem select = (GrammarItem) parent.getAdapter().getItem(position);
			Intent i = new Intent(GrammarFavActivity.this, GrammarDetail.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("bundle_id", select.getId());
			i.putExtra("bundle_title", select.getTitle());
			startActivity(i);
		}
	}

	@Override
	public void onDataLoaded(ArrayList<? extends BaseItem> lst, String... s) {
		if (lst != null && lst.size() > 0) {
			// Unchecked cast: it assumes request 8 delivers a list of GrammarItem.
			GrammarAdapter adapter = new GrammarAdapter(this, (ArrayList<GrammarItem>) lst);
			listView.setAdapter(adapter);
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		loadingView.setVisibility(View.GONE);
	}

}
