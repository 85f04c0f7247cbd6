/*
 * Feeds a grid of font store items into a RecyclerView using two kinds of row. Items whose getType
 * is 1 get a CustomFontAdViewHolder that spans the whole row, and all others get a
 * CustomFontHolder with the default span. When a row is bound, margins come from ItemMarginHelper
 * with the stored layout manager. Font rows also get the selected position and every registered
 * click listener, with the row position as the view tag, which TagClickListener later reads back.
 * Changing the selection refreshes both the newly chosen row and the previous one.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customfont;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.melvalia.inputmethod.settings.ui.bean.BaseStoreItem;
import com.melvalia.inputmethod.settings.ui.fragment.ItemMarginHelper;
import com.melvalia.inputmethod.settings.ui.holder.BaseStoreHolder;
import com.melvalia.inputmethod.settings.ui.holder.CustomFontAdViewHolder;
import com.melvalia.inputmethod.settings.ui.holder.CustomFontHolder;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;

import java.util.List;

public class CustomFontAdapter extends BaseRecyclerAdapter<BaseStoreItem> {

	private RecyclerView.LayoutManager layoutManager;
	private SparseArray<TagClickListener> clickListeners = new SparseArray<>();
	private int selectedPosition = RecyclerView.NO_POSITION;

	public CustomFontAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public int getItemViewType(int position) {
		BaseStoreItem item = (BaseStoreItem) getItem(position);
		// Any type other than 1 falls into view type 0.
		return item.getType() == 1 ? 1 : 0;
	}

	@Override
	protected int getSpanSize2(int position, int spanCnt) {
		int size = super.getSpanSize2(position, spanCnt);
		// Example: with spanCnt 3, a type-1 row takes all 3 columns, while other rows keep the
		// base class's size.
		return getItemViewType(position) == 1 ? spanCnt : size;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		// The holder is refreshed from its item on recycling, not just released.
		recycleViewHolder((BaseViewHolder2) holder);
	}

	public BaseViewHolder2 createItemHolder (ViewGroup parent, int viewType) {
		if(viewType == 1){
			return new CustomFontAdViewHolder(context, parent);
		}else{
			return new CustomFontHolder(context, parent);
		}
	}

	public void recycleViewHolder (BaseViewHolder2 viewH) {
		super.onViewRecycled(viewH);
		// Calls updateItem with the item at the holder's current adapter position; it returns
		// quietly when no item is found there.
		int position = viewH.getAdapterPosition();
		if (viewH instanceof BaseStoreHolder) {
			final BaseStoreItem dataObj = (BaseStoreItem) getItem (position);
			if (dataObj == null) return;
			((BaseStoreHolder)viewH).updateItem (position, dataObj);
		}
	}

	@Override
	protected void bindItem(final BaseViewHolder2 holder, int position) {
		// Margins use whatever layout manager setLayoutManager last stored.
		ItemMarginHelper.applyItemMargins(holder, position, getLayoutManager());

		if (holder instanceof BaseStoreHolder) {
			BaseStoreItem dataObj = (BaseStoreItem) getItem(position);
			// Only font holders get the selection and click listeners; other store holders are
			// bound with their data only.
			if (holder instanceof CustomFontHolder) {
				((CustomFontHolder) holder).setSelectedPosition(selectedPosition);
				bindClickListeners(holder, position);
			}
			((BaseStoreHolder) holder).bindItem(position, dataObj);
		}
	}

	private void bindClickListeners(BaseViewHolder2 holder, int position) {
		// Each registered view id gets its listener plus a position tag. TagClickListener only
		// forwards clicks whose tag is an Integer, so this tag is what reaches onTagClick.
		for (int i = 0; i < clickListeners.size(); i++) {
			int viewId = clickListeners.keyAt(i);
			holder.setOnClickListener(viewId, clickListeners.valueAt(i));
			holder.setTag(viewId, position);
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		// Example: moving from 2 to 5 refreshes rows 5 and 2. A negative value or the same
		// position is stored with no refresh at all.
		if (selectedPosition >= 0 && this.selectedPosition != selectedPosition) {
			notifyItemChanged(selectedPosition);
			if (this.selectedPosition >= 0) {
				notifyItemChanged(this.selectedPosition);
			}
		}
		this.selectedPosition = selectedPosition;
	}

	/**
	 * 刷新元素
	 *
	 * @param item the item
	 */
	public void refreshItem(BaseStoreItem item) {
		// Found by equals through indexOfItem; an item not in the list refreshes nothing.
		int position = indexOfItem(item);
		if (position >= 0) {
			notifyItemChanged(position);
		}
	}

	/**
	 * 定位元素
	 *
	 * @param dataObj the data obj
	 * @return position position
	 */
	public int indexOfItem(BaseStoreItem dataObj) {
		return dataList.indexOf(dataObj);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	public RecyclerView.LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public void putClickListener(int viewId, TagClickListener clickListener) {
		clickListeners.put(viewId, clickListener);
	}

	public static abstract class TagClickListener implements View.OnClickListener {
		/**
		 * Final so subclasses cannot bypass the tag check; clicks on views without an Integer tag
		 * are ignored.
		 */
		@Override
		public final void onClick(View v) {
			Object tag = v.getTag();
			if (tag instanceof Integer) {
				onTagClick(v, (int) tag);
			}
		}

		public abstract void onTagClick(View v, int position);
	}
}
