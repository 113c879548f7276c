/*
 * Lays out RecyclerView children in wrapped lines. Each layout pass measures every child and
 * copies its size, margins and per-item newLine, gravity and weight into a FlowItem. FlowHelper
 * then groups those items into FlowLines, measures the lines and positions them within the
 * available box. Each view is finally placed at its line and item offsets plus o() and q().
 * FlowLayoutParams carries the per-item options read from XML, and all items of a pass share one
 * FlowConfig holding the box size and measure modes.
 */
package com.syralio.free.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.Styleable;

import com.syralio.free.customview.flow.FlowConfig;
import com.syralio.free.customview.flow.FlowHelper;
import com.syralio.free.customview.flow.FlowItem;
import com.syralio.free.customview.flow.FlowLine;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

  /**
   * Both lists are rebuilt from scratch on every onLayoutChildren call, so they describe only the
   * most recent pass.
   */
  List<FlowLine> lines = new ArrayList<>();
  List<FlowItem> items = new ArrayList<>();
  /**
   * One instance is handed to every FlowItem of a pass; because its width, height and modes are
   * set after the items are built, those are the values FlowHelper sees.
   */
  private final FlowConfig measureState = new FlowConfig();

  /**
   * Per-child options: gravity defaults to Gravity.NO_GRAVITY, weight to -1 and newLine to false;
   * the ViewGroup.LayoutParams constructor keeps these defaults because it reads no attributes.
   */
  public static class FlowLayoutParams extends RecyclerView.LayoutParams {

    private int gravity = Gravity.NO_GRAVITY;

    private float weight = -1F;

    public FlowLayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      readAttributes(c, attrs);
    }

    public FlowLayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    /**
     * Reads attributes by position in the FlowLayout_LayoutParams styleable array: index 1 as
     * newLine, 0 as gravity and 2 as weight, each falling back to the field default. The
     * TypedArray is recycled in finally even if a read throws.
     */
    private void readAttributes(Context c, AttributeSet attrs) {
      TypedArray a = c.obtainStyledAttributes(attrs, Styleable.FlowLayout_LayoutParams);
      try {
        newLine = a.getBoolean(1, false);
        gravity = a.getInt(0, Gravity.NO_GRAVITY);
        weight = a.getFloat(2, -1f);
      } finally {
        a.recycle();
      }
    }

    @ViewDebug.ExportedProperty(
        mapping = {
            @ViewDebug.IntToString(
                from = 0,
                to = "NONE"
            ),
            @ViewDebug.IntToString(
                from = Gravity.TOP,
                to = "TOP"
            ),
            @ViewDebug.IntToString(
                from = Gravity.BOTTOM,
                to = "BOTTOM"
            ),
            @ViewDebug.IntToString(
                from = Gravity.LEFT,
                to = "LEFT"
            ),
            @ViewDebug.IntToString(
                from = Gravity.RIGHT,
                to = "RIGHT"
            ),
            @ViewDebug.IntToString(
                from = Gravity.CENTER_VERTICAL,
                to = "CENTER_VERTICAL"
            ),
            @ViewDebug.IntToString(
                from = Gravity.FILL_VERTICAL,
                to = "FILL_VERTICAL"
            ),
            @ViewDebug.IntToString(
                from = Gravity.CENTER_HORIZONTAL,
                to = "CENTER_HORIZONTAL"
            ),
            @ViewDebug.IntToString(
                from = Gravity.FILL_HORIZONTAL,
                to = "FILL_HORIZONTAL"
            ),
            @ViewDebug.IntToString(
                from = Gravity.CENTER,
                to = "CENTER"
            ),
            @ViewDebug.IntToString(
                from = Gravity.FILL,
                to = "FILL"
            )
        })
    private boolean newLine = false;

    public int getGravity() {
      return gravity;
    }

    public float getWeight() {
      return weight;
    }

    public boolean isNewLine() {
      return newLine;
    }

  }

  /**
   * Gives each view its item width and height, then places it at o() or q() plus the line origin
   * plus the item's offset inside the line. For example, o() 8, line left 10, item left 30 and
   * width 50 give left 48 and right 98.
   */
  private void layoutLine(FlowLine line) {
    List<FlowItem> lineItems = line.getItems();
    for (int i = 0, size = lineItems.size(); i < size; i++) {
      FlowItem item = lineItems.get(i);
      View view = item.getView();
      a(
          view,
          item.getWidth(), item.getHeight()
      );

      int left = o() + line.getLeft() + item.getLeft();
      int top = q() + line.getTop() + item.getTop();
      int right = o() + line.getLeft() + item.getLeft() + item.getWidth();
      int bottom = q() + line.getTop() + item.getTop() + item.getHeight();
      a(view, left, top, right, bottom);
    }
  }

  /**
   * Used for children inflated from XML, so their layout attributes reach readAttributes.
   */
  @Override public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
    return new FlowLayoutParams(c, attrs);
  }

  @Override public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
    return new FlowLayoutParams(lp);
  }

  @Override public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
    return super.checkLayoutParams(lp);
  }

  @Override public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return null;
  }

  @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    a(recycler);
    int count = j();

    // Clearing both lists first keeps items from a previous pass out of the new lines.
    items.clear();
    lines.clear();
    for (int i = 0; i < count; i++) {
      View view = recycler.d(i);
      b(view);
      a(view, 0, 0);

      // The cast relies on every child carrying FlowLayoutParams from the generateLayoutParams
      // overrides above.
      FlowLayoutParams lp = (FlowLayoutParams) view.getLayoutParams();
      FlowItem item = new FlowItem(measureState, view);
      item.setWidth(view.getMeasuredWidth());
      item.setHeight(view.getMeasuredHeight());
      item.setNewLine(lp.isNewLine());
      item.setGravity(lp.getGravity());
      item.setWeight(lp.getWeight());
      item.setMargins(
          lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin
      );

      items.add(item);
    }
    // The box is set only after the items exist; since the items share measureState, fillLines
    // still reads these values. Both modes are fixed to EXACTLY, and the box width and height
    // become the constraints passed to resolveSize.
    measureState.setWidth(r() - p() - o());
    measureState.setHeight(h() - q() - n());
    measureState.setWidthMode(View.MeasureSpec.EXACTLY);
    measureState.setHeightMode(View.MeasureSpec.EXACTLY);
    measureState.setFillParent(true);

    FlowHelper.fillLines(items, lines, measureState);
    FlowHelper.measureLines(lines);

    // maxCrossSize is the widest line's width, and mainSize is the last line's top plus its
    // height. For example, a last line with top 120 and height 40 gives a mainSize of 160.
    int maxCrossSize = 0;
    for (int i = 0, size = lines.size(); i < size; i++) {
      FlowLine line = lines.get(i);
      maxCrossSize = Math.max(maxCrossSize, line.getWidth());
    }
    FlowLine lastLine = lines.get(lines.size() - 1);
    int mainSize = lastLine.getTop() + lastLine.getHeight();
    int widthSize = FlowHelper.resolveSize(
        measureState.getWidthMode(),
        measureState.getWidth(),
        maxCrossSize
    );
    int heightSize = FlowHelper.resolveSize(
        measureState.getHeightMode(),
        measureState.getHeight(),
        mainSize
    );
    // Lines are positioned with the resolved sizes before any view is placed, so layoutLine reads
    // final offsets.
    FlowHelper.layoutLines(lines, widthSize, heightSize, measureState);
    for (int i = 0, size = lines.size(); i < size; i++) {
      layoutLine(lines.get(i));
    }
  }
}
