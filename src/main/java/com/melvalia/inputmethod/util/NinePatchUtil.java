package com.melvalia.inputmethod.util;

import android.graphics.NinePatch;
import android.graphics.Rect;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchUtil {

    @Nullable
    public static Rect getPadding(byte[] chunk){
        // Null or non-nine-patch input yields an all-zero Rect.
        Rect padding = new Rect();
        if (chunk == null || !NinePatch.isNinePatchChunk(chunk)) {
            return padding;
        }

        // Each get advances the position, so order matters: 4 bytes and 2 ints place the padding
        // at offset 12.
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());

        // no padding data when the first byte is zero
        if (buffer.get() == 0)
            return padding;

        // skip x/y div counts and color count
        buffer.get();
        buffer.get();
        buffer.get();

        // skip x and y divs offsets
        buffer.getInt();
        buffer.getInt();

        padding.left = buffer.getInt();
        padding.right = buffer.getInt();
        padding.top = buffer.getInt();
        padding.bottom = buffer.getInt();

        // skip colors offset
        buffer.getInt();

        return padding;
    }
}
