/*
 * Binds ForecastingBean items to rows with a name and a switch-style checkbox, choosing the
 * right-to-left layout and switch drawable once in the constructor. Row clicks go to the listener
 * set with setListener, while the checkbox takes no focus or clicks and only shows
 * bean.isForecasting, so the whole row is the tap target.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvalia.inputmethod.settings.ui.bean.ForecastingBean;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.DrawableCache;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.view.BaseListAdapter;
import com.melvalia.inputmethod.view.ListItemHolder;
import com.hitap.inputmethod.R;

import java.util.List;

public class ForecastingAdapter extends BaseListAdapter<ForecastingBean> {

	private int layoutRes;
	private OnForecastingClickListener listener;
	private Drawable switchDrawable;

	/**
	 * Layout and drawable follow the RTL setting at construction time; a later direction change is
	 * not picked up by this adapter.
	 */
	public ForecastingAdapter(Context context, List<ForecastingBean> data) {
		super(context, data);
		DrawableCache imageCache = CandidateViewManager.getImageCache();
		if (DeviceUtils.isRtlLanguage()) {
			layoutRes = R.layout.forecasting_item_ar;
			switchDrawable = imageCache.getDrawable("Button_Switch_Ar");
		} else {
			layoutRes = R.layout.forecasting_item;
			switchDrawable = imageCache.getDrawable("Button_Switch");
		}
	}

	@Override
	public ListItemHolder onCreateViewHolder(int position, ViewGroup parent, int viewType) {
		ListItemHolder holder = ListItemHolder.inflate2(mContext, parent,
				layoutRes, position);
		holder.getItemView().setSoundEffectsEnabled(false);
		TextView mName = (TextView) holder.findView(R.id.name);
        CheckBox checkBox = (CheckBox) holder.findView(R.id.cb);
        // Focus and clicks are turned off so taps reach the row's click listener instead of
        // toggling the box directly.
        checkBox.setFocusable(false);
        checkBox.setClickable(false);
		mName.setTypeface(TypefaceManager.getInstance().getTypeface());
		if (switchDrawable != null) {
			// Each checkbox gets its own copy from the constant state, so state changes on one row
			// don't show on others that share the drawable.
			checkBox.setBackgroundDrawable(switchDrawable.getConstantState().newDrawable());
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ListItemHolder holder, int position) {
		final ForecastingBean bean = getItem(position);
		if (bean != null) {
			TextView mName = (TextView) holder.findView(R.id.name);
	        CheckBox checkBox = (CheckBox) holder.findView(R.id.cb);
	        mName.setText(bean.name);
			int textColor = ThemeColorCache.getInstance().getColor("dialog_text_color");
			// Integer.MIN_VALUE is read as no theme colour, leaving the layout's own colour.
			if (textColor != Integer.MIN_VALUE) {
				mName.setTextColor(textColor);
			}
	        checkBox.setChecked(bean.isForecasting);
	        // Both checked and selected are set, so drawables keyed on either state show the flag.
	        checkBox.setSelected(bean.isForecasting);
	        checkBox.setVisibility(View.VISIBLE);
		}
		// The listener is read at click time, so calling setListener after binding still takes
		// effect; a null bean is passed on as null.
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onForecastingSelected(bean);
				}
			}
		});
	}
	
	public void setListener(OnForecastingClickListener l){
		listener = l;
	}
	
	public interface OnForecastingClickListener {
		void onForecastingSelected(ForecastingBean bean);
	}
}
