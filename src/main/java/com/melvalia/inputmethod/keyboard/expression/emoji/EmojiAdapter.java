/*
 * Supplies the cells of an emoji grid from a list of ExpressionEmojiBean items and turns taps on
 * them into keyboard input. The constructor works out a base cell height from KeyboardLayout and a
 * text size that fits a third of it. getView scales each recycled cell by the current factors and
 * stores its bean on the view as a tag. onClick reads that tag back and either sends a delete code
 * or commits the emoji text, records it in the history and counts it in the statistics.
 * setActionListener has to be called before the first tap, because onClick calls the listener
 * directly.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.stats2.FunctionStatistics;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.stats.DailyStatsChecker;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;

import java.util.List;

public class EmojiAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;

    private float hScale = 1.0f;
    private float vScale = 1.0f;

    /**
     * Unscaled cell height in pixels, the sum of KeyboardLayout's scaled 150 and scaled 20;
     * getView multiplies it by vScale.
     */
    private int cellSize;

    private LayoutInflater inflater;

    private List<ExpressionEmojiBean> emojiList;

    /**
     * Size passed to TextView.setTextSize, found once by calcTextSize and multiplied by hScale in
     * getView.
     */
    private float textSize;

    private int textColor;

    private KeyboardActionListener listener;

    public EmojiAdapter(Context context, List<ExpressionEmojiBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.emojiList = list;

        // This must run before calcTextSize, which derives its target height from cellSize.
        cellSize = KeyboardLayout.getInstance(context).scaleWidth(150)
                + KeyboardLayout.getInstance().scaleWidth(20);
        textSize = calcTextSize(context);

        textColor = ThemeColorCache.getInstance().getColor("symbol_text_color");
        // Integer.MIN_VALUE is the cache's "no themed color" result, so the resource color is used
        // instead.
        if (textColor == Integer.MIN_VALUE) {
            textColor = context.getResources().getColor(R.color.symbol_text_color);
        }
    }

    public void setActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the factors; cells pick them up the next time getView binds them.
     */
    public void applyLayoutParams(KeyboardLayoutParams layoutParams) {
        this.setScale(layoutParams.hScale, layoutParams.vScale);
    }

    /**
     * Only swaps the reference, so the caller must trigger a refresh for the grid to show the new
     * list.
     */
    public void setEmojiList(List<ExpressionEmojiBean> list) {
        this.emojiList = list;
    }

    /**
     * Grows the size by 1 from 2 until the pixel height of the glyph "t" reaches a third of
     * cellSize; with cellSize 170 the target is 56, so it stops at the first size drawing "t" at
     * least 56 px tall. If the TextView cannot be created, it returns 1.
     */
    private int calcTextSize(Context context) {
        int expectSize = cellSize / 3;
        int actualSize = 1;
        Rect bounds = new Rect();
        TextView textView = null;
        try {
            textView = new TextView(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (textView != null) {
            do {
                actualSize++;
                textView.setTextSize(actualSize);
                textView.getPaint().getTextBounds("t", 0, 1, bounds);
            } while (bounds.height() < expectSize);
        }
        return actualSize;
    }

    public void setScale(float hScale, float vScale) {
        this.hScale = hScale;
        this.vScale = vScale;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty grid.
        if (emojiList != null) {
            return emojiList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return getEmoji(position);
    }

    /**
     * Returns null when no list is set; a position outside the list throws from List.get.
     */
    public ExpressionEmojiBean getEmoji(int position) {
        if (emojiList != null) {
            return emojiList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated only when none is recycled; its holder rides on the default tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.expression_emoji_item, parent, false);
            holder.emojiView = (EmojiTextView) convertView.findViewById(R.id.emoji_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExpressionEmojiBean bean = getEmoji(position);
        // The bean goes under its own tag key, separate from the holder, so a recycled cell always
        // reports the bean it shows now.
        convertView.setTag(R.id.emoji_bean_key, bean);
        convertView.setOnClickListener(this);
        // The platform click sound is turned off because onClick plays SoundManager feedback
        // itself.
        convertView.setSoundEffectsEnabled(false);
        // For example, cellSize 170 at vScale 0.9 gives 153 px.
        int scaleHeight = (int) (cellSize * vScale);
        convertView.getLayoutParams().height = scaleHeight;
        if (bean != null && holder.emojiView != null) {
            // In bitmap mode the emoji view becomes a square of 60% of the cell height, 153 giving
            // 91.
            if (!EmojiManager.getInstance().isEmojiSupported()) {
                int width = (int) (scaleHeight * 0.6);
                holder.emojiView.getLayoutParams().width = width;
                holder.emojiView.getLayoutParams().height = width;
            }
            holder.emojiView.setEmoji(bean.unified, bean.image, scaleHeight);
            holder.emojiView.setTextSize(textSize * hScale);
            if (textColor != Integer.MIN_VALUE) {
                holder.emojiView.setTextColor(textColor);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ExpressionEmojiBean bean = (ExpressionEmojiBean) v.getTag(R.id.emoji_bean_key);
        SoundManager.getInstance().playKeyFeedback(0, null);

        // A missing bean or an empty unified string acts as the delete key.
        if (bean == null || TextUtils.isEmpty(bean.unified)) {
            if (null != this.context) {
                // 删除键
                this.listener.onCodeInput(Key.CODE_DELETE, -1, -1, false, KeyboardActionListener.CALL_ON_CODE_INPUT_FROM_EMOJI_OR_SYMBOL);
            }
        } else {
            if (null != this.context) {
                // Usage is recorded before the text is committed.
                EmojiHistoryManager.getInstance().recordUsage(bean);
                this.listener.onTextInput(EmojiManager.unicodeToEmoji(bean.unified), false);
                // Counts the daily emoji statistic only when DailyStatsChecker approves it.
                if (DailyStatsChecker.checkEmojiUsedToday()) {
                    FunctionStatistics.getInstance().record(5);
                }
            }
        }
    }

    public final class ViewHolder {
        public EmojiTextView emojiView;
    }
}
