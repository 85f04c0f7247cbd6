/*
 * Makes a ViewPager wrap around. setAdapter wraps the given adapter in one with two extra pages:
 * page 0 shows the last real item and the final page shows the first, and the pager starts on page
 * 1. The listener installed by setOnPageChangeListener remembers the selected page. When scrolling
 * goes idle on either extra page, it jumps without animation to the matching real page, so swiping
 * past one end lands on the other. The wrapper forwards the inner adapter's data changes to itself
 * so the pager refreshes.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// Wraps the adapter with one extra page at each end so paging wraps around.
public class CycleViewPager extends ViewPager {
	
	/**
	 * Created in setAdapter and read by the page-change listener to find the extra pages.
	 */
	private CycleAdapterWrapper wrapperAdapter;

	private class CycleAdapterWrapper extends  PagerAdapter { 

		private PagerAdapter adapter;
		
		public CycleAdapterWrapper (PagerAdapter wrapped) {
			this.adapter = wrapped;
			
			wrapped.registerDataSetObserver (new DataSetObserver() {
				@Override
				public void onChanged () {
					notifyDataSetChanged();
				}
				
				@Override
				public void onInvalidated() {
					notifyDataSetChanged();
				}
			});;
		}  

		@Override
		public int getCount () {
			// With three real items the pager sees five pages: page 0 maps to item 2, pages 1 to 3
			// map to items 0 to 2, and page 4 maps to item 0.
			return adapter.getCount() + 2;
		}  

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return adapter.isViewFromObject(view, o);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				position = adapter.getCount() - 1;
			} else if (position == adapter.getCount() + 1) {
				position = 0;
			} else {
				position = position - 1;
			}
			return adapter.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object o) {
			// Uses the same mapping as instantiateItem so the inner adapter removes the item it
			// created for this page.
			adapter.destroyItem(container, position == 0 ? adapter.getCount() - 1
					: (position == adapter.getCount() + 1 ? 0 : position - 1), o);
		}

	}  

	private class CyclePageChangeListener implements OnPageChangeListener {

		private OnPageChangeListener listener;  

		/**
		 * Last selected wrapper page, checked when scrolling settles.
		 */
		private int position;		

		public CyclePageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}  

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener != null) {
				listener.onPageScrollStateChanged(state);
			}
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// With five wrapper pages, settling on page 4 jumps to page 1 (the first real
				// item) and settling on page 0 jumps to page 3 (the last real item).
				if(position == wrapperAdapter.getCount() - 1) {
					CycleViewPager.this.setCurrentItem(1, false);
				} else if (position == 0) {
					CycleViewPager.this.setCurrentItem(wrapperAdapter.getCount() - 2, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener != null) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			this.position = position;
			if (listener != null) {
				listener.onPageSelected(position ) ;
			}
	}
	 
} 

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter (PagerAdapter adapter) {
		wrapperAdapter = new CycleAdapterWrapper (adapter);
		super.setAdapter(wrapperAdapter);
		// Page 1 holds the first real item; page 0 is the leading copy of the last one.
		setCurrentItem(1);
	}  

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(new CyclePageChangeListener(listener));
	}


}
