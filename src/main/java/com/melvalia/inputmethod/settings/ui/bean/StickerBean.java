/*
 * xUtils row for the table Sticker, describing one downloadable sticker pack: ids, display name,
 * preview, logo and download URLs, list position (default -1), download state and progress. state
 * starts at 0, which is NONE. Equality compares toString output, which prints only stickerId, so
 * two beans with the same stickerId are equal.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//小数字
@Table(name = "Sticker")
public class StickerBean implements Serializable {
	public static final int NONE = 0x0;// 无状态
	public static final int DOWNLOADING = 0x1;// 下载中
	public static final int PASUE = 0x2;// 暂停
	public static final int INQUEUE = 0x3;// 队列中
	public static final int FAILURE = 0x4;// 下载失败
	public static final int DOWNLOADED = 0x5;// 已经下载

	private static final long serialVersionUID = 3L;
	@Column(isId = true, name = "id")
	public int id;
	@Column(name = "stickerId")
	public int stickerId; // 小数字Id
	@Column(name = "stickerDir")
	public String stickerDir;
	@Column(name = "showName")
	public String showName; // 显示名称
	@Column(name = "previewUrl")
	public String previewUrl; // 预览图url
	@Column(name = "logoUrl")
	public String logoUrl;// 缩略图url
	@Column(name = "downloadUrl")
	public String downloadUrl;
	@Column(name = "position")
	public int position = -1;
	@Column(name = "state")
	public int state;
	@Column(name = "downloadTime")
	public long downloadTime;
	@Column(name = "max")
	public long max;// 下载用
	@Column(name = "progress")
	public long progress;
	/**
	 * No Column annotation, so xUtils does not persist this field.
	 */
	public int spaceState; 

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o instanceof StickerBean) {
			StickerBean stickerBean = (StickerBean) o;
			// Equal text means equal stickerId. For example, two beans with stickerId 7 both print
			// StickerBean{stickerId=7} and are equal whatever their URLs or state.
			if (stickerBean.toString().equals(toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "StickerBean{" +
				"stickerId=" + stickerId +
				'}';
	}
}
