/*
 * RecyclerView adapter that shows a row of emoji or text items, styled from the current keyboard
 * theme, and types the tapped item into the editor. The constructor works out the background, text
 * colour, item size and text size once. bindItem applies those values to each row, and onItemClick
 * sends the item's text to the KeyboardActionListener. That listener must be set through
 * setKeyboardActionListener, otherwise taps do nothing. Type 1 items pass their unified value
 * through EmojiManager.unicodeToEmoji before they are shown or inserted. Type 2 items are shown as
 * stored, and every type other than 1 is inserted as stored.
 */
package com.melvalia.inputmethod.fastinput;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalia.inputmethod.stats2.FunctionStatistics;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.keyboard.MainKeyboardView;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiHistoryManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.ExpressionEmojiBean;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.stats.DailyStatsChecker;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.DrawableFilters;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.view.BaseRecyclerAdapter;
import com.melvalia.inputmethod.view.BaseViewHolder2;
import com.hitap.inputmethod.R;

import java.util.List;

public class ExpressionAdapter extends BaseRecyclerAdapter implements BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "a";

    /**
     * Pixel width of each item; it stays 0 when no layout params are given, which switches
     * textSize to the height-based formula.
     */
    private int itemWidth;

    /**
     * Key height taken from DisplayUtils for the keyboard height; it stays 0 when no layout params
     * are given.
     */
    private int itemHeight;

    private float textSize;

    /**
     * bindItem skips setting colour and typeface only when this equals Integer.MIN_VALUE; without
     * layout params it keeps the default 0.
     */
    private int textColor;

    /**
     * Template background; bindItem builds a new drawable from its ConstantState on every bind
     * rather than attaching this instance.
     */
    private Drawable backgroundDrawable;

    private KeyboardActionListener keyboardActionListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ExpressionAdapter(Context context, List<ExpressionEmojiBean> data, KeyboardLayoutParams layoutParams) {
        super(context, data);
        setItemClickListener(this);
        if (layoutParams != null) {
            // A failed cache lookup is only printed and leaves backgroundDrawable null, so the
            // items get no themed background.
            try {
                CandidateViewManager.getInstance(context);
                backgroundDrawable = CandidateViewManager.getImageCache().getDrawable("KeyBg_Default_Latin_5");
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainKeyboardView mainKeyboardView = KeyboardSwitcher.getInstance().getMainKeyboardView();
            // The text colour prefers the main keyboard's key foreground colour, falls back to the
            // theme cache's symbol text colour, and is replaced by ThemeManager.brightness for
            // type-two themes whichever source was used.
            boolean hasTextColor = false;
            if (mainKeyboardView != null) {
                Keyboard keyboard = mainKeyboardView.getKeyboard();
                if (keyboard != null && keyboard.mKeyVisualAttributes != null) {
                    textColor = keyboard.mKeyVisualAttributes.fgColor;
                    hasTextColor = true;
                }
            }
            if (!hasTextColor) {
                textColor = ThemeColorCache.getInstance().getColor("symbol_text_color");
            }
            if (ThemeManager2.getInstance().isThemeTypeTwo()) {
                textColor = ThemeManager.brightness;
            }
            // Each item takes a tenth of the usable keyboard width
            itemWidth = (layoutParams.keyboardWidth - KeyboardSize.getTopOffset() - KeyboardSize.getBottomOffset()) / 10;
            itemHeight = DisplayUtils.getKeyHeight(layoutParams.keyboardHeight);
        }
        // The default is the layout-scaled value for 150, replaced by itemHeight when that is
        // non-zero; it only matters when itemWidth is 0.
        int defHeight = KeyboardLayout.getInstance(context).scaleWidth(150);
        if (itemHeight != 0) {
            defHeight = itemHeight;
        }
        // With a width, the text is 60% of it, so 104 px gives 62.4 px. Otherwise it is half the
        // height times hScale, or times 1 without params. defHeight / 2 is integer division, so
        // 151 gives 75 before scaling.
        if (itemWidth == 0) {
            textSize = (defHeight / 2) * (layoutParams != null ? layoutParams.hScale : 1);
        } else {
            textSize = (float) (itemWidth * 0.6);
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public BaseViewHolder2 createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fast_input_item, parent, false);
        return new BaseViewHolder2(view);
    }

    @Override
    protected void bindItem(BaseViewHolder2 holder, int position) {
        TextView textView = (TextView) holder.getView(R.id.fast_item);
        // Size is rewritten on every bind because holders are recycled across positions.
        textView.getLayoutParams().width = itemWidth;
        textView.getLayoutParams().height = itemHeight;
        if (backgroundDrawable != null) {
            // If the template has no constant state, no background is set and the row keeps
            // whatever background it already shows.
            Drawable.ConstantState constantState = backgroundDrawable.getConstantState();
            if (constantState != null) {
                Drawable drawable = constantState.newDrawable();
                if (ThemeManager2.getInstance().isThemeTypeTwo()) {
                    DrawableFilters.applyDefaultFilter(drawable);
                }
                textView.setBackgroundDrawable(drawable);
            }
        }
        ExpressionEmojiBean emojiBean = (ExpressionEmojiBean) getItem(position);
        if (emojiBean != null) {
            // Only types 1 and 2 set text here; any other type keeps the text the holder already
            // shows.
            if (1 == emojiBean.type) {
                textView.setText(EmojiManager.unicodeToEmoji(emojiBean.unified));
            } else if (2 == emojiBean.type) {
                textView.setText(emojiBean.unified);
            }
            // textSize is in pixels, so COMPLEX_UNIT_PX keeps the density scaling from being
            // applied twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColor != Integer.MIN_VALUE) {
                textView.setTextColor(textColor);
                textView.setTypeface(TypefaceManager.getInstance().getTypeface());
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ExpressionEmojiBean emojiBean = (ExpressionEmojiBean) getItem(position);
        // A missing item, an empty unified value or an unset listener makes the tap a no-op,
        // including the sound and statistics below.
        if (emojiBean != null && !TextUtils.isEmpty(emojiBean.unified)) {
            if (keyboardActionListener != null) {
                // Only type 1 taps are recorded in the emoji usage history.
                if (1 == emojiBean.type) {
                    EmojiHistoryManager.getInstance().recordUsage(emojiBean);
                }
                if (emojiBean.type == 1) {
                    keyboardActionListener.onTextInput(EmojiManager.unicodeToEmoji(emojiBean.unified), true);
                } else {
                    keyboardActionListener.onTextInput(emojiBean.unified, true);
                }
                // Feedback is played with the tapped position passed in.
                SoundManager.getInstance().playRow1Feedback(position);
                if (DailyStatsChecker.checkFacebarUsedToday()) {
                    FunctionStatistics.getInstance().setFunctionType(1);
                }
            }
        }
    }
}
