/*
 * Store list entry tagged NORMAL_ITEM that wraps one StickerBean, null until set. equals requires
 * the exact same class and then compares beans, which match by stickerId, with two nulls counting
 * as equal. toString embeds the bean's own text.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class NormalStickerItem extends BaseStoreItem {
	private StickerBean mBean;
	
	
	public NormalStickerItem() {
		super(NORMAL_ITEM);
	}


	public StickerBean getStickerBean() {
		return mBean;
	}


	public void setStickerBean(StickerBean mBean) {
		this.mBean = mBean;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		NormalStickerItem stickerItem = (NormalStickerItem) o;

		return mBean != null ? mBean.equals(stickerItem.mBean) : stickerItem.mBean == null;
	}


	@Override
	public String toString() {
		return "NormalStickerItem{" +
				"mBean=" + mBean +
				'}';
	}
}
