/*
 * A generic RecyclerView adapter that keeps its own copy of the data and leaves item binding to
 * subclasses through bindItem. Each bind casts the holder to BaseViewHolder2, fills it with
 * bindItem, and then attaches click handlers. The handlers come from the single adapter-wide
 * listener when one is set, and otherwise from the listeners registered per view type. Each
 * handler works out the item's position at click time from the view's layout params. When the
 * adapter is attached to a grid, it installs a span-size lookup that asks getSpanSize2 how many
 * columns each item takes.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用RecyclerView适配器，子类可采用不同的点击事件实现
 * @param <T> 展示数据的类型
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
	protected Context context;
	protected List<T> dataList;

	/**
	 * Looked up by getItemViewType(position), and used only when the matching adapter-wide
	 * listener is null.
	 */
	protected SparseArray<OnItemClickListener> clickListenersByType = new SparseArray<>();
	protected SparseArray<OnItemLongClickListener> longClickListenersByType = new SparseArray<>();

	/**
	 * When set, this listener serves every item, and the per-type map is ignored for clicks.
	 */
	protected OnItemClickListener itemClickListener;
	protected OnItemLongClickListener itemLongClickListener;

	protected BaseRecyclerAdapter(Context context, List<T> dataList) {
		this.context = context;
		this.dataList = new ArrayList<>();
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
	}

	// 更新数据
	public void updateDatas(List<T> dataList) {
		this.dataList.clear();
		if (dataList != null) {
			this.dataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder must be a BaseViewHolder2, otherwise this cast throws ClassCastException, so
		// subclasses must create holders of that type.
		bindViewHolder((BaseViewHolder2) holder, position);
	}

	@Override
	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// The span count is read on every call, so a later change to the grid's column
					// count is picked up.
					int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

					return getSpanSize2(position, spanCount);
				}
			});
		}
	}

	/**
	 * 获取占用宽度
	 */
	protected int getSpanSize2(int position, int spanCount) {
		// The default of 1 gives every item one column. A subclass can return spanCount for items
		// that need the full width.
		return 1;
	}

	// 删除数据
	public void removeItem(int position) {
		// Only the upper bound is checked, so position must not be negative. notifyItemRemoved
		// lets RecyclerView update just that row.
		if (null != dataList && position < dataList.size()) {
			dataList.remove(position);
			notifyItemRemoved(position);
		}
	}

	@Override
	public int getItemCount() {
		return dataList != null ? dataList.size() : 0;
	}

	public T getItem(int position) {
		T data = null;
		// Out-of-range positions return null instead of throwing.
		try {
			data = dataList.get(position);
		} catch (IndexOutOfBoundsException | NullPointerException e) {
			// 越界或无数据时返回null
		}
		return data;
	}

	public void bindViewHolder(BaseViewHolder2 holder, int position) {
		bindItem(holder, position);
		// Listeners are attached on every bind because the holder may have been recycled from
		// another position or view type.
		bindListeners(holder, position);
	}

	protected void bindListeners(BaseViewHolder2 holder, int position) {
		if (itemClickListener != null) {
			attachClickListener(holder.itemView, itemClickListener);
		} else {
			bindViewTypeClick(holder, position);
		}
		if (itemLongClickListener != null) {
			attachLongClickListener(holder.itemView, itemLongClickListener);
		} else {
			bindViewTypeLongClick(holder, position);
		}
	}

	protected abstract void bindItem(BaseViewHolder2 holder, int position);

	protected void bindViewTypeClick(BaseViewHolder2 holder, int position) {
		int viewType = getItemViewType(position);
		OnItemClickListener viewTypeClickListener = clickListenersByType.get(viewType);
		if (viewTypeClickListener != null) {
			attachClickListener(holder.itemView, viewTypeClickListener);
		}
	}

	protected void bindViewTypeLongClick(BaseViewHolder2 holder, int position) {
		int viewType = getItemViewType(position);
		OnItemLongClickListener viewTypeLongClickListener = longClickListenersByType.get(viewType);
		if (viewTypeLongClickListener != null) {
			attachLongClickListener(holder.itemView, viewTypeLongClickListener);
		}
	}

	/**
	 * The position is not captured at bind time; it is looked up when the click happens, so it
	 * follows items that have moved since then.
	 */
	protected final void attachClickListener(View view, final OnItemClickListener listener) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, getItemPosition(v));
			}
		});
	}

	protected final void attachLongClickListener(View view, final OnItemLongClickListener listener) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return listener.onItemLongClick(v, getItemPosition(v));
			}
		});
	}

	protected int getItemPosition(View v) {
		// This can be RecyclerView.NO_POSITION (-1) for a view whose item has been removed but not
		// yet laid out again, so listeners should check for it.
		return ((RecyclerView.LayoutParams) v.getLayoutParams()).getViewAdapterPosition();
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	public interface OnItemLongClickListener {
		/**
		 * As with View.OnLongClickListener, returning true consumes the long press.
		 */
		boolean onItemLongClick(View v, int position);
	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemLongClickListener(OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	/**
	 * One listener per view type; it takes effect only while no adapter-wide click listener is
	 * set.
	 */
	public void addViewTypeClickListener(int viewType, OnItemClickListener listener) {
		clickListenersByType.append(viewType, listener);
	}

}
