/*
 * A ScrollView that lays an adapter's text views into centred horizontal rows, wrapping each row
 * like a flow layout. The width budget maxWidth is 80% of the screen width. setAdapter stores the
 * adapter and runs layoutItems, which measures each item and starts a new row when the next item
 * would reach the budget. currentRow and rowWidth are shared between layoutItems, addToRow,
 * addRowWidth and finishRow. clear resets them and clearRows removes the built rows. getItemView
 * maps a flat item index back across the rows.
 */
package com.syralio.free.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syralio.learnkorean.R;

public class StaggeredTextGridView extends ScrollView {
	private LinearLayout rowContainer;
	private LinearLayout currentRow;
	/**
	 * Running sum of item widths plus the 7 px right margin of each item in the current row;
	 * finishRow and clear reset it.
	 */
	private int rowWidth;
	/**
	 * Also sets each row's height and the minimum item width, both maxWidth / 8.
	 */
	private int maxWidth;
	private final Context context;
	private BaseAdapter adapter;

	public StaggeredTextGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Resets only the row-building state; rows already added stay until clearRows.
	 */
	public void clear() {
		rowWidth = 0;
		currentRow = null;
	}

	/**
	 * Needs currentRow to be non-null. The 7 px right margin here is the same amount addRowWidth
	 * adds, so rowWidth tracks the space the row actually uses.
	 */
	private void addToRow(TextView item, int w) {
		currentRow.addView(item);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.rightMargin = 7;
		item.setLayoutParams(params);
		item.setMaxLines(1);
		addRowWidth(w);
	}

	private void layoutItems() {
		for (int i = 0; i < adapter.getCount(); ++i) {
			TextView item = (TextView) adapter.getView(i, null, this);
			int additionalPadding = item.getPaddingEnd()+item.getPaddingStart();
			String text = (String) adapter.getItem(i);
			// Example: on a 1080 px-wide screen, maxWidth is 864 and minW is 108, so an item
			// measuring 60 px of text plus 20 px of padding is widened from 80 to 108.
			int w = (int) (item.getPaint().measureText(text) + additionalPadding);
			int minW = maxWidth / 8;
			if (w < minW) w = minW;
			if (i != 0) {
				// Start a new row when the item would overflow the current one
				if (rowWidth + w >= maxWidth) {
					finishRow();
					rowContainer.addView(currentRow);
					currentRow = getRow();
				}
			} else {
				currentRow = getRow();
			}

			addToRow(item, w);

			// The last row is never replaced, so it is added here; with an empty adapter the loop
			// does not run and no row is added.
			if (i == adapter.getCount() - 1) {
				rowContainer.addView(currentRow);
			}
		}
	}

	private void init() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		maxWidth = (int) (displayMetrics.widthPixels * 0.8);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		rowContainer = new LinearLayout(context);
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		rowContainer.setLayoutParams(params);
		rowContainer.setGravity(Gravity.CENTER);
		this.addView(rowContainer);
	}
	
	// Pins the item's measured width once it has been laid out
	private void fixWidthOnLayout(final TextView view) {
		// The listener removes itself on its first call, so each width is pinned once.
		// removeOnGlobalLayoutListener needs API 16, which the NewApi suppression covers.
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int w = view.getWidth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				params.width = w;
				params.gravity = Gravity.CENTER;
				params.rightMargin = 7;
				
				view.setLayoutParams(params);
				view.setMaxLines(1);
	            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	@SuppressLint("InflateParams")
	private LinearLayout getRow() {
		// Inflated without a parent, so the layout params are set explicitly: full budget width
		// and maxWidth / 8 tall.
		LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.row_item_spanneble, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxWidth/8);
		params.gravity = Gravity.CENTER;
		params.topMargin = 7;
		view.setLayoutParams(params);
		view.setOrientation(LinearLayout.HORIZONTAL);
		return view;
	}

	private void addRowWidth(int w) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentRow.getLayoutParams();
		rowWidth += w + 7;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		currentRow.setLayoutParams(params);
	}

	private void finishRow() {
		// Only items in finished rows get their widths pinned, because finishRow is not called for
		// the last row.
		for (int i = 0; i < currentRow.getChildCount(); ++i) {
			TextView tv = (TextView) currentRow.getChildAt(i);
			fixWidthOnLayout(tv);
		}
		rowWidth = 0;
	}

	public TextView getItemView(int index) {
		int count = 0;
		for (int i = 0; i < rowContainer.getChildCount(); ++i) {
			LinearLayout row = (LinearLayout) rowContainer.getChildAt(i);
			// Example: rows of 3 and 2 items, index 4. Row 0 gives 4 < 3 false, so count becomes
			// 3; row 1 gives 4 < 5, so child 1 is returned. An index past the last item returns
			// null.
			if (index < count + row.getChildCount()) {
				return (TextView) row.getChildAt(index - count);
			} else {
				count += row.getChildCount();
			}
		}
		return null;
	}

	public void clearRows() {
		rowContainer.removeAllViews();
	}

	/**
	 * Each call appends rows to those already present. Adapter items must be Strings and their
	 * views TextViews, since layoutItems casts both.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		layoutItems();
	}

}
