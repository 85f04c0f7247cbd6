/*
 * Shows stickers in a RecyclerView with one footer row after the last sticker, loading each logo
 * through Glide over a rotating coloured placeholder. Each row reflects the sticker's download
 * state: a delete or move icon for downloaded stickers in editable lists, a rounded percentage
 * while downloading, an ellipsis while queued. Taps on the state icon, progress text or content
 * area all go to one OnStickerClickListener, with the StickerBean as the view tag. A drag move
 * swaps two entries, renumbers and saves every sticker through the sticker DAO, and bound holders
 * are kept in an LRU cache by sticker id.
 */
package com.melvalia.inputmethod.settings.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.listener.ItemMoveListener;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 贴纸 RecyclerView 适配器
 */
public class StickerAdapter extends RecyclerView.Adapter implements View.OnClickListener, ItemMoveListener {

    private Context context;
    private List<StickerBean> stickers;
    private boolean editable;

    /**
     * Holds at most 20 recently bound holders keyed by stickerId; binding a sticker again replaces
     * its entry.
     */
    private LruCache<Integer, StickerViewHolder> holderCache;

    /**
     * Value 1 picks the delete icon for downloaded stickers in editable lists; any other value
     * picks the move icon. setMode alone does not rebind visible rows.
     */
    private int mode; // 当前模式

    private OnStickerClickListener listener; // 贴纸点击事件监听

    /**
     * Both sizes are computed once when the class loads and used to lay out every holder.
     */
    private static final int screenWidth = DisplayUtils.getScreenWidth(); // 屏幕宽度
    private static final int logoSize = KeyboardLayout.getInstance().scaleWidth(214); // 贴纸图标大小

    // 占位图的颜色
    private List<Drawable> placeholderColors = new ArrayList<>();

    private Resources resources;

    public StickerAdapter(Context context, List<StickerBean> stickers,
                          boolean editable) {
        this.context = context;
        this.stickers = stickers;
        this.editable = editable;
        // A null stickers list makes getItemCount report zero rows.
        holderCache = new LruCache<>(20); // 可保存的holder数
        resources = context.getResources();
        initPlaceholders();
    }

    /**
     * 初始化占位图
     */
    private void initPlaceholders() {
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_1)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_2)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_3)));
        placeholderColors.add(new ColorDrawable(resources.getColor(R.color.loding_color_4)));
    }

    /**
     * 获取占位图
     */
    private Drawable getPlaceholder(int position) {
        // Cycles through the four colours by position; position 6 gets 6 % 4 = 2, the third
        // colour.
        return placeholderColors.get(position % placeholderColors.size());
    }

    /**
     * 格式化progress,转成x%
     */
    private String formatProgress(StickerBean bean) {
        // Rounds to the nearest whole percent: progress 1 of max 3 gives 33.33 + 0.5 = 33.83,
        // truncated to 33%.
        return (int) (bean.progress * 100f / bean.max + 0.5f) + "%";
    }

    public void setStickers(List<StickerBean> stickers) {
        // Only swaps the list; the caller must notify the adapter for rows to change.
        this.stickers = stickers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // footerView
        if (viewType == footerViewType) {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.theme_store_fragment_footer, parent, false));
        }

        return new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == footerViewType) {
            return;
        }
        final StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        // Holders are reused, so values from the last bind are cleared first; the DOWNLOADED
        // branch never touches the progress text and relies on reset having hidden it.
        stickerHolder.reset();
        StickerBean bean = stickers.get(position);

        // On a load error, sticker id 0 falls back to a bundled icon while others keep their
        // placeholder colour; SOURCE disk caching keeps the original downloaded data.
        Glide.with(context).load(bean.logoUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getPlaceholder(position))
                .error(bean.stickerId == 0 ? context.getResources().getDrawable(R.drawable.icon_panda) : getPlaceholder(position)).into(stickerHolder.stickerIcon);

        /********************** BEGIN  download state ***********************/
        switch (bean.state) {
            case StickerBean.DOWNLOADED:
                if (editable) {
                    stickerHolder.stateIcon.setVisibility(View.VISIBLE);
                    if (mode == 1) { // 删除模式
                        stickerHolder.stateIcon.setImageResource(R.drawable.icon_del);
                    } else {
                        stickerHolder.stateIcon.setImageResource(R.drawable.icon_sticker_move);
                    }
                } else {
                    stickerHolder.stateIcon.setVisibility(View.GONE);
                }
                break;
            case StickerBean.DOWNLOADING: // 下载中,显示进度
                stickerHolder.progressText.setVisibility(View.VISIBLE);
                stickerHolder.progressText.setText(formatProgress(bean));
                stickerHolder.stateIcon.setVisibility(View.GONE);
                break;
            case StickerBean.INQUEUE:
                stickerHolder.progressText.setVisibility(View.VISIBLE);
                stickerHolder.progressText.setText("...");
                stickerHolder.stateIcon.setVisibility(View.GONE);
                break;
        }
        /********************** END  download state ***********************/
        if (bean.state != StickerBean.DOWNLOADED) {
            stickerHolder.stateIcon.setImageResource(R.drawable.icon_down);
        }
        stickerHolder.nameText.setText(bean.showName);
        // Holds the sticker id, not the adapter position.
        stickerHolder.position = bean.stickerId;
        stickerHolder.stateIcon.setTag(bean);
        stickerHolder.stateIcon.setOnClickListener(this);
        stickerHolder.progressText.setTag(bean);
        stickerHolder.progressText.setOnClickListener(this);
        stickerHolder.contentLayout.setTag(bean);
        stickerHolder.contentLayout.setOnClickListener(this);
        // Keyed by sticker id, so the same sticker bound in two holders keeps only the later one.
        holderCache.put(bean.stickerId, stickerHolder);
    }

    @Override
    public int getItemCount() {
        if (stickers != null) {
            // One extra row for the footer; a null list gives no footer either.
            return stickers.size() + 1;
        } else {
            return 0;
        }
    }

    private final int footerViewType = -1;

    @Override
    public int getItemViewType(int position) {
        // Only position stickers.size() is the footer; all others get the default type 0.
        if (position == stickers.size()) { // 最后一项是footerView
            return footerViewType;
        }
        return super.getItemViewType(position);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnItemClickListener(OnStickerClickListener clickListener) {
        listener = clickListener;
    }

    @Override
    public void onItemSwiped(int position) {
        // nothing
    }

    /**
     * Each move saves every sticker, not only the two swapped, and notifies only after the save
     * finishes.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // 更新数据,保存到数据库
        Collections.swap(stickers, fromPosition, toPosition);
        saveStickerPositions();

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * 保存贴纸位置到数据库
     */
    private synchronized void saveStickerPositions() {
        if (stickers != null) {
            for (int i = 0; i < stickers.size(); i++) {
                StickerBean bean = stickers.get(i);
                bean.position = i;
                DbManager2.getStickerDao().saveSticker(bean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the bean set in onBindViewHolder, so the listener gets the StickerBean of
            // the tapped row.
            listener.onItemClick(v, v.getTag());
        }
    }

    public interface OnStickerClickListener {
        void onItemClick(View view, Object object);
    }

    /**
     * Inflates the progress layout from a ViewStub at construction, using the RTL variant when
     * needed, and sizes the name to fill the screen width left after the progress text and a 15dp
     * margin.
     */
    private static class StickerViewHolder extends RecyclerView.ViewHolder {
        public int position;
        ImageView stickerIcon;
        ImageView stateIcon;
        TextView nameText;
        TextView progressText;
        RelativeLayout contentLayout;

        private boolean isArabic = DeviceUtils.isRtlLanguage(); // 阿拉伯兼容性配置
        private int progressWidth;

        StickerViewHolder(View itemView) {
            super(itemView);
            // Measured before bindViews, which uses progressWidth for both the progress and name
            // widths.
            progressWidth = measureProgressWidth();
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            itemView.setSoundEffectsEnabled(false);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            contentLayout.setSoundEffectsEnabled(false);
            ViewStub progressBarLayout = (ViewStub) itemView.findViewById(R.id.ll_down);
            int layout = isArabic ? R.layout.local_sticker_item_down_ar : R.layout.local_sticker_item_down;
            progressBarLayout.setLayoutResource(layout);
            // Inflating replaces the stub in the hierarchy, so this can run only once per holder.
            View progressView = progressBarLayout.inflate();
            progressView.getLayoutParams().height = logoSize;
            progressText = (TextView) progressView.findViewById(R.id.tv_prgress);
            progressText.getLayoutParams().width = progressWidth;
            stickerIcon = (ImageView) progressView.findViewById(R.id.sticker_icon);
            stateIcon = (ImageView) progressView.findViewById(R.id.iv_state);

            nameText = (TextView) progressView.findViewById(R.id.tv_name);
            // A 1080px screen with a 60px progress width and 15dp = 45px at 3x density leaves
            // 975px for the name.
            nameText.getLayoutParams().width = screenWidth - progressWidth - DisplayUtils.dp2px(itemView.getContext(), 15);
        }

        /**
         * 测量进度的大小,max=100%
         */
        private int measureProgressWidth() {
            // 测量progress文字宽度，设置商店名称宽度 = screenWidth - progressWidth
            TextPaint tp = new TextPaint();
            tp.setTextSize(DisplayUtils.sp2px(itemView.getContext(), 16));
            // The text width is rounded to the nearest pixel before 5dp of alignment padding is
            // added.
            int textW = (int) (tp.measureText("100%") + 0.5f);
            // 对齐
            int tempWidth = DisplayUtils.dp2px(itemView.getContext(), 5);
            int contentWidth = textW + tempWidth;
            return contentWidth;
        }

        /**
         * 重置状态
         */
        public void reset() {
            // -1 marks the holder as not yet bound to any sticker id.
            position = -1;
            nameText.setText("");
            stickerIcon.setImageBitmap(null);
            // Restores the defaults that the state switch only partly overrides: state icon shown,
            // progress text hidden.
            stateIcon.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            progressText.setText("0%");
        }

    }

    /**
     * Plain holder for the footer row; onBindViewHolder returns at once for it.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
