/*
 * A TextView that shows an emoji either as text, when EmojiManager says the font can draw it, or
 * as a bitmap background loaded from the picture directory.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context) {
        super(context);
    }

    /**
     * An empty code point string returns early, so a recycled view keeps whatever text or
     * background it had before.
     */
    public void setEmoji(String unified, String image, int size) {
        if (TextUtils.isEmpty(unified)) {
            return;
        }

        if (EmojiManager.getInstance().isEmojiSupported()) {
            setText(EmojiManager.unicodeToEmoji(unified));
        } else {
            String bgPath = EmojiManager.getInstance().getPictureDir() + image;
            Drawable bg = new BitmapDrawable(getResources(), bgPath);
            // The bitmap is bounded to a square of the given size, which EmojiAdapter passes as
            // the scaled cell height.
            bg.setBounds(0, 0, size, size);
            setBackgroundDrawable(bg);
        }
    }
}
