/*
 * Feeds clip records into a RecyclerView of themed cards, keeps them in ClipString order, and
 * turns drags onto a card into operations. A drag started elsewhere carries a ClipboardBottomOp as
 * its local state. While the drag hovers, the card's DragListener tints the card, and on a drop it
 * passes that op and the card's text to the registered ClipActionListener. setClips re-sorts after
 * replacing the list, and applyTheme swaps the background and text colour and then rebinds every
 * card.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.util.LogUtils;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;
import com.hitap.inputmethod.R;

import java.util.Collections;
import java.util.List;

/**
 * 剪切板数据的adapter
 */
public class ClipAdapter extends BaseRecyclerAdapter {
    private static final String TAG = "a";

    /**
     * The same resource is loaded in the constructor and again in applyTheme, where it is passed
     * through the theme provider.
     */
    private int itemBackgroundRes = R.drawable.selector_clip_item;
    private Drawable itemBackground;
    private ColorStateList textColor;
    private ClipActionListener actionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Receives the operation dropped on a card, together with that card's text.
     */
    public interface ClipActionListener {
        void onOperation(ClipboardBottomOp opType, String content);
    }

    protected ClipAdapter(Context context, List data) {
        super(context, data);

        itemBackground = context.getResources().getDrawable(itemBackgroundRes);
        sortClips();
    }

    /**
     * 重新排序
     */
    public void sortClips() {
        // Sorts only a non-empty list, using ClipString.compareTo: for example, pinned t=5,
        // unpinned t=9 and unpinned t=3 stay in exactly that order.
        if (super.dataList.size() > 0) {
            Collections.sort(dataList);
            LogUtils.log(TAG, dataList.toString());
        }
    }

    /**
     * 设置datas数据并排序
     */
    public void setClips(List<ClipString> datas) {
        // The new list is installed first, so the sort that follows reorders the new list and not
        // the old one.
        this.updateDatas(datas);
        sortClips();
    }


    /**
     * 更新主题
     */
    public void applyTheme(FunctionThemeProvider provider) {
        itemBackground = provider.getStatefulDrawable(context
                .getResources().getDrawable(itemBackgroundRes));
        textColor = provider
                .getTextColorStateList(context.getResources().getColorStateList(R.color.fragment_sentence_item_text_color));

        // Rebinds every card so the new background and colour reach views already on screen.
        notifyDataSetChanged();
    }


    public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder2.create(context, parent, R.layout.item_clip_data);
    }

    @Override
    protected void bindItem(BaseViewHolder2 holder, int position) {
        ClipString data = (ClipString) getItem(position);
        View itemView = holder.itemView;
        // Each card gets its own Drawable object, built from the shared constant state; the drag
        // listener later sets a colour filter through this background.
        itemView.setBackgroundDrawable(itemBackground.getConstantState().newDrawable());
        holder.findView(R.id.pin).setVisibility(data.pinned ? View.VISIBLE : View.GONE);

        TextView tv = (TextView) holder.findView(R.id.text);
        tv.setText(data.str);

        tv.setTextColor(textColor);


        // Create a new drag listener each time for necessary params
        holder.itemView.setOnDragListener(new DragListener(data.str));
    }

    /**
     * A new listener is built on each bind, so it holds the text of the card it is attached to.
     */
    class DragListener implements View.OnDragListener {
        String text;
        private final PorterDuffColorFilter activeFilter;

        public DragListener(String text) {
            this.text = text;
            activeFilter = new PorterDuffColorFilter(context.getResources()
                    .getColor(R.color.default_select_cands_color), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            // Every event ends in return true, including ACTION_DRAG_STARTED, which keeps this
            // view receiving the rest of the drag and the drop.
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.getBackground().setColorFilter(activeFilter);
                    com.blankj.utilcode.util.LogUtils.d("no respect drawable");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.getBackground().setColorFilter(null);
                    break;
                case DragEvent.ACTION_DROP:
                    v.getBackground().setColorFilter(null);
                    // This is the op that ClipboardController passed to startDrag when a bottom
                    // button was pressed.
                    ClipboardBottomOp op = (ClipboardBottomOp) event.getLocalState();
                    if (actionListener != null) {
                        actionListener.onOperation(op, text);
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The filter is cleared here too, because a drag can end without an exit or a
                    // drop on this card.
                    v.getBackground().setColorFilter(null);

                    if (!event.getResult()) {
                        LogUtils.log(TAG, "fail,try again");
                    }
                    break;
            }

            return true;
        }
    }

    public void setActionListener(ClipActionListener listener) {
        this.actionListener = listener;
    }
}
