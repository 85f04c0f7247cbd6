/*
 * Keeps a private copy of the rows for a ListView and builds each row through a ListItemHolder
 * that subclasses create and fill. getView makes a new holder with onCreateViewHolder and stores
 * it in the row's tag, or, for a recycled row, reads the holder back from the tag and calls
 * onReuseViewHolder. Either way it then calls onBindViewHolder. updateDatas replaces every row.
 * updateItem, notifyItemDelete and notifyItemInsert change one position and then, once
 * onBindListView has supplied the ListView, call getView again on the visible rows that the change
 * moved.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于ListView的adapter类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/**
	 * Used only in the log line written when no ListView has been bound yet.
	 */
	private static final String TAG = "f";

	protected Context mContext;
	protected List<T> mDatas = null;
	private ListView mBindListView;

	/**
	 * The caller's list is not kept: its items go into a new ArrayList, so a null or empty list
	 * gives an empty adapter.
	 */
	public BaseListAdapter(Context context, List<T> list) {
		mContext = context;
		mDatas = new ArrayList<T>();
		if (list != null && list.size() > 0) {
			mDatas.addAll(list);
		}
	}

	/**
	 * 与ListView进行绑定
	 */
	public void onBindListView(ListView listView) {
		// updateItem, notifyItemDelete and notifyItemInsert need this to redraw. Without it they
		// skip the in-place rebind and only log.
		this.mBindListView = listView;
	}

	/**
	 * Clearing first means a null or empty argument empties the adapter; notifyDataSetChanged then
	 * makes the ListView ask for its rows again.
	 */
	public void updateDatas(List<T> datas) {
		mDatas.clear();
		if (datas != null && datas.size() > 0) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * Positions outside 0..getCount()-1 are ignored. No notifyDataSetChanged is sent, so rows not
	 * on screen only show the new data when getView next binds them.
	 */
	public void updateItem(int position, T data) {
		if (position < 0 || position >= getCount()) {
			return;
		}

		if (mDatas != null && position < mDatas.size()) {
			mDatas.set(position, data);
		}

		if (mBindListView == null) {
			LogUtils.a(TAG, "not bind listView yet!");
			return;
		}
		int firstVP = mBindListView.getFirstVisiblePosition();
		int lastVP = mBindListView.getLastVisiblePosition();
		if (position < firstVP || position > lastVP) {
			return;
		}

		// Child indexes count from the first visible row, so with firstVP 10 and position 12 this
		// is child 2.
		View item_view = mBindListView.getChildAt(position - firstVP);
		// The existing child goes in as convertView, so getView takes the reuse path and binds the
		// new data into the row already on screen; the return value is not needed.
		getView(position, item_view, mBindListView);
	}

	/**
	 * 更新截止到最后一项
	 */
	public void notifyItemDelete(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}

		if (mDatas != null && position < mDatas.size()) {
			mDatas.remove(position);
			notifyDataSetChanged();
		}

		if (mBindListView == null) {
			LogUtils.a(TAG, "not bind listView yet!");
			return;
		}
		int firstVP = mBindListView.getFirstVisiblePosition();
		int lastVP = mBindListView.getLastVisiblePosition();
		if (position < firstVP || position > lastVP) {
			return;
		}

		// Rows from the deleted position to the last visible one each move up by one and are bound
		// again; min keeps the range inside the shortened list. With firstVP 5, lastVP 9, 10 items
		// and position 7 deleted, the count is 9, min(9, 8) is 8, and 2 rows (positions 7 and 8)
		// are rebound into children 2 and 3.
		int mountNeedUpdate = Math.min(lastVP, getCount() - 1) - position + 1;
		for (int i = 0; i < mountNeedUpdate; i++) {
			View item_view = mBindListView.getChildAt(position - firstVP + i);
			getView(position + i, item_view, mBindListView);
		}
	}

	public void notifyItemInsert(int position, T data) {
		// position may equal getCount(), which appends at the end.
		if (position < 0 || position > getCount()) {
			return;
		}

		if (mDatas != null && position <= mDatas.size()) {
			mDatas.add(position, data);
			notifyDataSetChanged();
		}

		if (mBindListView == null) {
			LogUtils.a(TAG, "not bind listView yet!");
			return;
		}
		int firstVP = mBindListView.getFirstVisiblePosition();
		int lastVP = mBindListView.getLastVisiblePosition();
		if (position < firstVP || position > lastVP) {
			return;
		}

		// Each visible row from the insert point down moves by one. With firstVP 0, lastVP 4 and
		// an insert at 2, 3 rows (positions 2, 3 and 4) are rebound into children 2, 3 and 4.
		int mountNeedUpdate = lastVP - position + 1;
		for (int i = 0; i < mountNeedUpdate; i++) {
			View item_view = mBindListView.getChildAt(position - firstVP + i);
			getView(position + i, item_view, mBindListView);
		}
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when rows are inserted or deleted before an
		// item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder viewHolder = null;
		View itemView;

		if (convertView == null) {
			viewHolder = onCreateViewHolder(position, parent, getItemViewType(position));
			itemView = viewHolder.getItemView();
			// Storing the holder under a fixed tag key is what lets the reuse branch and
			// getViewHolder find it again.
			itemView.setTag(R.id.common_list_item_holder_key, viewHolder);
		} else {
			itemView = convertView;
			viewHolder = (ListItemHolder) itemView.getTag(R.id.common_list_item_holder_key);
			// Runs only for recycled views, always before onBindViewHolder.
			onReuseViewHolder(viewHolder, position);
		}
		onBindViewHolder(viewHolder, position);
		return itemView;
	}

	public ListItemHolder getViewHolder(View itemView) {
		return (ListItemHolder) itemView.getTag(R.id.common_list_item_holder_key);
	}

	public abstract ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType);

	/**
	 * The default does nothing; override it to reset state left over from the row's previous item.
	 */
	public void onReuseViewHolder(ListItemHolder viewHolder, int position) {

	}

	public abstract void onBindViewHolder(ListItemHolder viewHolder, int position);
}
