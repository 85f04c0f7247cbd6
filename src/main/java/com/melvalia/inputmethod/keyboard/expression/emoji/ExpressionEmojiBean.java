/*
 * A serializable record for one emoji: its hex code point string (several joined by "::"), the
 * image file name inside the picture directory, an OS version string, a type and a count. Equality
 * is decided by comparing toString output.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import java.io.Serializable;

/**
 * 描述表情
 */

public class ExpressionEmojiBean implements Serializable {

    private static final long serialVersionUID = -2420171217430650823L;

    public static final int EMOJI = 1;
    public static final int NUM = 2;

    public int type;

    public String unified;
    public String image;
    public String osversion;
    public int count;

    public ExpressionEmojiBean() {
    }

    public String getUnified() {
        return unified;
    }

    public void setUnified(String unified) {
        this.unified = unified;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (!(o instanceof ExpressionEmojiBean)) {
            return false;
        }

        // Because toString includes only unified, image and osversion, beans that differ only in
        // type or count compare equal.
        if (o.toString().equals(this.toString())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ExpressionEmojiBean{" +
                "unified=" + unified +
                " , image=" + image +
                " , osversion=" + osversion +
                "}";
    }
}
