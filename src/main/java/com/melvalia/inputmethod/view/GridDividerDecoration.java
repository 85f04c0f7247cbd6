/*
 * Draws a drawable between and around the items of a vertical GridLayoutManager, and reserves room
 * for it. The constructor reads the sizes and the edge flags from a TypedArray. getItemOffsets
 * gives each item dividerHeight of space above it and a share of dividerWidth beside it.
 * drawVertical paints horizontal strips into the space above and below items, and drawHorizontal
 * paints vertical strips at inner column edges. Both use the GridLayoutManager's span lookup (span
 * group for the row, span index and span size for the column) to find the first and last rows and
 * columns. A horizontal grid gets zero offsets and nothing drawn.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格版分割线
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
	/**
	 * When this is null nothing is drawn, but getItemOffsets still reserves the space.
	 */
	private Drawable drawable;

	private boolean drawStartEdge;
	private boolean drawEndEdge;
	private int dividerWidth;
	private int dividerHeight;
	/**
	 * Orientation is read from this manager; the row and column helpers read the parent's current
	 * layout manager instead.
	 */
	private RecyclerView.LayoutManager layoutManager;
	private Context context;

	public GridDividerDecoration(Context context, TypedArray divArray, RecyclerView.LayoutManager layoutManager) {
		this.context = context;
		this.layoutManager = layoutManager;
		if (divArray != null) {
			drawStartEdge = divArray.getBoolean(1, true);
			drawEndEdge = divArray.getBoolean(3, true);
			// A nonzero size at index 0 sets both width and height. Otherwise index 5 gives the
			// height and index 2 the width. A missing value gives 0, which means no space and no
			// visible strip.
			int dividerSize = divArray.getDimensionPixelSize(0, 0);
			if (dividerSize == 0) {
				dividerHeight = divArray.getDimensionPixelSize(5, 0);
				dividerWidth = divArray.getDimensionPixelSize(2, 0);
			} else {
				dividerHeight = dividerSize;
				dividerWidth = dividerSize;
			}
			drawable = divArray.getDrawable(4);
			// The array is recycled here, so the caller must not use it afterwards.
			divArray.recycle();
		}
	}

	@Override
	public void b(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (null == drawable) {
			return;
		}
		drawVertical(c, parent);
		drawHorizontal(c, parent);
	}

	/**
	 * Each strip spans the child's own left to right edge and is drawn in the space getItemOffsets
	 * reserved above it, or below it for the last row.
	 */
	private void drawVertical(Canvas canvas, RecyclerView recyclerView) {
		if (!(layoutManager instanceof GridLayoutManager)) {
			return;
		}
		if (((GridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.VERTICAL) {
			int childCount = recyclerView.getChildCount();
			int left;
			int right;
			int top;
			int bottom;
			for (int i = 0; i < childCount; i++) {
				View child = recyclerView.getChildAt(i);

				left = child.getLeft();
				right = child.getRight();

				// 画顶部线
				if (isFirstRow(child, recyclerView)) {
					// 第一行且是最后一行
					if (isLastRow(child, recyclerView)) {
						if (drawStartEdge) {
							top = child.getTop() - dividerHeight;
							bottom = child.getTop();
							drawable.setBounds(left, top, right, bottom);
							drawable.draw(canvas);
						}

						if (drawEndEdge) {
							top = child.getBottom();
							bottom = top + dividerHeight;
							drawable.setBounds(left, top, right, bottom);
							drawable.draw(canvas);
						}
						continue;
					} else if (!drawStartEdge) {
						// A first row with the start edge off gets no top strip, and since it is
						// not also the last row it needs no bottom strip either.
						continue;
					}
				}
				top = child.getTop() - dividerHeight;
				bottom = child.getTop();

				drawable.setBounds(left, top, right, bottom);
				drawable.draw(canvas);

				// 画底部线
				if (isLastRow(child, recyclerView) && drawEndEdge) {
					top = child.getBottom();
					bottom = top + dividerHeight;
					drawable.setBounds(left, top, right, bottom);
					drawable.draw(canvas);
				}
			}
		}
	}

	// 绘制分割线
	private void drawHorizontal(Canvas canvas, RecyclerView recyclerView) {
		if (!(layoutManager instanceof GridLayoutManager)) {
			return;
		}
		// The strips are vertical, but they are drawn only for vertical grids, matching the column
		// space that getItemOffsets reserves there.
		if (((GridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.VERTICAL) {
			int childCount = recyclerView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = recyclerView.getChildAt(i);

				// Starting dividerHeight above the child makes the strip reach the horizontal
				// strip above it, so the crossings are filled; the first and last rows follow the
				// edge flags.
				int top = child.getTop() - dividerHeight;
				int bottom = child.getBottom();
				if (isFirstRow(child, recyclerView) && !drawStartEdge) {
					top = child.getTop();
				}
				if (isLastRow(child, recyclerView) && drawEndEdge) {
					bottom = child.getBottom() + dividerHeight;
				}
				// 画左侧线
				if (!isFirstColumn(child, recyclerView)) {
					// Each inner edge gets a strip dividerWidth/2 wide, so two neighbours together
					// fill the gap; with dividerWidth 12 each side paints 6.
					int left1 = child.getLeft() - dividerWidth / 2;
					int right1 = child.getLeft();
					drawable.setBounds(left1, top, right1, bottom);
					drawable.draw(canvas);
				}
				// 画右侧线
				if (!isLastColumn(child, recyclerView)) {
					int left2 = child.getRight();
					int right2 = child.getRight() + dividerWidth / 2;
					drawable.setBounds(left2, top, right2, bottom);
					drawable.draw(canvas);
				}
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int top, bottom, left, right;

		// This cast requires the layout manager passed in to be a GridLayoutManager.
		int orientation = ((GridLayoutManager) layoutManager).getOrientation();
		switch (orientation) {
		case GridLayoutManager.VERTICAL:
			// 每个item上下左右的分割线绘制都在内部画的
			// left跟right平均截取掉item间部分的dividerWidth
			top = dividerHeight;
			if (isFirstRow(view, parent) && !drawStartEdge) {
				top = 0;
			}
			bottom = 0;
			if (isLastRow(view, parent) && drawEndEdge) {
				bottom = dividerHeight;
			}

			int spanCount = getSpanCount(parent);
			// This splits dividerWidth so every column loses the same total width. Example:
			// dividerWidth 12 and spanCount 3 give left 8 and right 4. The first column gets 0/8,
			// a middle one 4/4 and the last 8/0, which is 8 each. A middle column at span index i
			// gets i * dividerWidth / spanCount on its left. Integer division may drop a pixel.
			left = dividerWidth * (spanCount - 1) / spanCount;
			right = dividerWidth - left;
			// An item that is both first and last column, such as one spanning the full width,
			// gets no side offsets.
			if (isFirstColumn(view, parent) && isLastColumn(view, parent)) { // 第一列且是最后一列
				left = 0;
				right = 0;
			} else if (isFirstColumn(view, parent)) {
				// The first column puts the larger share on its right: with dividerWidth 12 and 3
				// columns, left 0 and right 8.
				right = left;
				left = 0;
			} else if (isLastColumn(view, parent)) {
				right = 0;
			} else {
				// Span size also counts here: with dividerWidth 12 and 4 columns, an item at span
				// index 1 spanning 2 columns gets left 12*1/4 = 3 and right 12 - 12*3/4 = 3.
				int spanIndex = getSpanIndex2(parent, view);
				left = dividerWidth * spanIndex / spanCount;
				right = dividerWidth - dividerWidth * (spanIndex + getSpanSize3(parent, view)) / spanCount;
			}
			break;
		case GridLayoutManager.HORIZONTAL:
		default:
			// Horizontal grids get no space and, as the draw methods check for vertical grids, no
			// strips either.
			left = 0;
			right = 0;
			top = 0;
			bottom = 0;
		}
		outRect.set(left, top, right, bottom);
	}

	// 是否列头
	private boolean isFirstColumn(View view, RecyclerView parent) {
		return getSpanIndex2(parent, view) == 0;
	}

	// 是否列尾
	private boolean isLastColumn(View view, RecyclerView parent) {
		boolean isLastColumn = false;
		GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
		int spanCount = layoutManager.b();
		// 是否最后一列
		if (spanCount == getSpanIndex2(parent, view) + 1) {
			isLastColumn = true;
		} else if (getSpanSize3(parent, view) == spanCount) {
			isLastColumn = true;
		} else {
			int currentPos = getItemPosition(view);
		}

		return isLastColumn;
	}

	// 判断是否第一行
	private boolean isFirstRow(View view, RecyclerView parent) {
		return getSpanGroupIndex2(parent, view) == 0;
	}

	// 判断是否最后一行
	private boolean isLastRow(View view, RecyclerView parent) {
		int spanCount = getSpanCount(parent);
		int itemCount = getItemCount2(parent);
		// The item is in the last row when its span group is the same as the last item's, so
		// items spanning several columns are counted correctly.
		return getSpanGroupIndex2(parent, view) == ((GridLayoutManager) parent.getLayoutManager()).a()
				.getSpanGroupIndex(itemCount - 1, spanCount);
	}

	// 列数
	private int getSpanCount(RecyclerView parent) {
		return ((GridLayoutManager) parent.getLayoutManager()).b();
	}

	// 获取View的位置
	private int getItemPosition(View view) {
		return ((RecyclerView.LayoutParams) view.getLayoutParams()).g();
	}

	private int getItemCount2(RecyclerView parent) {
		// The RecyclerView must have an adapter set, otherwise this call throws
		// NullPointerException.
		return parent.getAdapter().getItemCount();
	}

	private int getSpanSize3(RecyclerView parent, View view) {
		// The span size is the number of columns the item covers, taken from the layout manager's
		// span lookup.
		return ((GridLayoutManager) parent.getLayoutManager()).a().getSpanSize(getItemPosition(view));
	}

	private int getSpanIndex2(RecyclerView parent, View view) {
		return ((GridLayoutManager) parent.getLayoutManager()).a().getSpanIndex(getItemPosition(view),
				getSpanCount(parent));
	}

	private int getSpanGroupIndex2(RecyclerView parent, View view) {
		return ((GridLayoutManager) parent.getLayoutManager()).a().getSpanGroupIndex(getItemPosition(view),
				getSpanCount(parent));
	}
}
