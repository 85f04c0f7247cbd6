/*
 * Wraps one inflated row view for list rows. It caches child views by id, so each id is looked up
 * with findViewById only once, and it offers helpers to set text and row-level click listeners.
 * The context is held only through a SoftReference, and getContext reports null once an Activity
 * context is gone, destroyed or finishing. BaseListAdapter stores each holder in its row's tag and
 * reads it back when rows are recycled.
 */
package com.melvalia.inputmethod.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;

/**
 * 通用以ListView列表来展示数据的holder
 */
public class ListItemHolder {
	private SparseArray<View> views;
	private View itemView;
	/**
	 * Only inflate2 sets this; holders built with a constructor keep 0.
	 */
	private int layoutId;
	private final SoftReference<Context> contextRef;

	public static ListItemHolder inflate2(Context context, ViewGroup parent, int layoutId, int position) {
		// The parent is passed in for layout params, but with attachToRoot false, so the list
		// attaches the row itself.
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		ListItemHolder holder = new ListItemHolder(context, itemView);
		holder.layoutId = layoutId;
		return holder;
	}

	public ListItemHolder(Context context, ViewGroup parentView, int layoutId) {
		this(context, LayoutInflater.from(context).inflate(layoutId, parentView, false));
	}

	public ListItemHolder(Context context, @NonNull View itemView) {
		// Soft-referenced, so the holder does not keep the context alive; getContext returns null
		// if it has been cleared.
		this.contextRef = new SoftReference<>(context);
		this.itemView = itemView;
		views = new SparseArray<View>();
	}

	@Nullable
	protected final Context getContext() {
		Context context = contextRef.get();
		if (context != null && context instanceof Activity) {
			// Activity.isDestroyed exists only from API 17, so older devices rely on the
			// isFinishing check alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (((Activity) context).isDestroyed()) {
					context = null;
				}
			}
			if (context != null && ((Activity) context).isFinishing()) {
				context = null;
			}
		}
		return context;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		// Only found views are cached; an id missing from the row is searched for again on every
		// call.
		if (view == null) {
			view = itemView.findViewById(viewId);
			if (view != null) {
				views.put(viewId, view);
			}
		}
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException where
		// the result is assigned.
		return (T) view;
	}

	public View getItemView() {
		return itemView;
	}

	public void setText2(int resId, CharSequence text) {
		// The id must exist in the row layout; otherwise findView returns null and setText throws
		// NullPointerException.
		TextView textView = findView(resId);
		textView.setText(text);
	}

	public void setTextRes(int resId, @StringRes int textResId) {
		TextView textView = findView(resId);
		textView.setText(textResId);
	}

	public void setOnClickListener2(View.OnClickListener clickListener) {
		// The listener is set on the whole row view, not on a child view.
		getItemView().setOnClickListener(clickListener);
	}

	public void setOnLongClickListener2(View.OnLongClickListener longClickListener) {
		getItemView().setOnLongClickListener(longClickListener);
	}
}
