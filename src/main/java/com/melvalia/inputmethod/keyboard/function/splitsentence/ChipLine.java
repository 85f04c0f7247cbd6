/*
 * Holds the word chips that share one row of the sentence layout, and keeps spare instances in a
 * small linked free list. Rows are taken with obtain and returned with recycle, which also
 * recycles every chip the row holds, so a row must not be used after recycle.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import android.support.annotation.IntRange;

import java.util.ArrayList;
import java.util.List;

class ChipLine {
    private List<WordChip> chips = new ArrayList<>();
    private boolean needsLayout = false;
    private int index;
    private boolean isRecycled = false;

    private ChipLine(int index) {
        this.index = index;
    }

    private static final Object POOL_LOCK = new Object();
    private static ChipLine poolHead;
    /**
     * At most five rows are pooled; any extra rows are left to the garbage collector.
     */
    private static final int MAX_POOL_SIZE = 5;
    private static int poolSize;
    private ChipLine nextInPool;

    public static ChipLine obtain(@IntRange(from = 0) int index) {
        synchronized (POOL_LOCK) {
            if (poolHead != null) {
                ChipLine n = poolHead;
                poolHead = n.nextInPool;
                n.nextInPool = null;
                n.index = index;
                n.isRecycled = false;
                --poolSize;
                return n;
            }
        }
        return new ChipLine(index);
    }

    public final void recycle() {
        // Guards against a second recycle, which would push the same row onto the free list again
        // and make it point to itself.
        if (isRecycled) {
            return;
        }

        clearFields();

        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                nextInPool = poolHead;
                poolHead = this;
                ++poolSize;
            }
        }
    }

    private void clearFields() {
        index = -1;
        for (WordChip chip : chips) {
            chip.recycle();
        }
        chips.clear();
        needsLayout = false;
        isRecycled = true;
    }

    void addChip(WordChip chip) {
        chips.add(chip);
    }

    List<WordChip> getChips() {
        return chips;
    }

    boolean hasSelectedChip() {
        for (int i = 0, size = chips.size(); i < size; i++) {
            if (chips.get(i).isSelected()) {
                return true;
            }
        }
        return false;
    }

    int getHeight() {
        // The row's height is taken from its first chip; an empty row is 0 tall.
        return !chips.isEmpty() ? chips.get(0).getHeight() : 0;
    }

    String getSelectedText() {
        StringBuilder selectedText = new StringBuilder();
        List<WordChip> chips = getChips();

        for (int j = 0; j < chips.size(); j++) {

            WordChip chip = chips.get(j);
            if (chip.isSelected()) {
                selectedText.append(chip.getText().toString());
                // Each selected word gets a trailing space, e.g. selected hello and world give
                // hello world followed by a space.
                selectedText.append(" ");
            }
        }
        return selectedText.toString();
    }
}
