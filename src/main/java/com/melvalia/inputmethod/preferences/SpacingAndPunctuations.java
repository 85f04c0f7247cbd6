/*
 * Answers character-class questions from four fixed code-point tables that are built once in a
 * shared instance. Each table is sorted, so every lookup is a binary search. isWordCodePoint
 * combines Character.isLetter with the connector table: letters from any script count, as do ' and
 * -, but digits do not.
 */
package com.melvalia.inputmethod.preferences;

import java.util.Arrays;

/**
 * Which characters separate words, join them, end a sentence, and are followed by an automatic
 * space.
 */
public final class SpacingAndPunctuations {

    private static final SpacingAndPunctuations INSTANCE = new SpacingAndPunctuations();

    private final int[] mSortedWordSeparators;
    private final int[] mSortedWordConnectors;
    private final int[] mSortedSentenceTerminators;
    private final int[] mSortedAutoSpaceChars;

    /** The period that ends a sentence on a double space, then the space. */
    public final String mSentenceSeparatorAndSpace = ". ";

    private SpacingAndPunctuations() {
        mSortedWordSeparators = sorted("\t\n !\"#$%&()*+,./:;<=>?@[\\]^`{|}~\u00a1\u00bf");
        mSortedWordConnectors = sorted("'-");
        mSortedSentenceTerminators = sorted(".!?");
        mSortedAutoSpaceChars = sorted(".,;:!?)]}");
    }

    public static SpacingAndPunctuations getInstance() {
        return INSTANCE;
    }

    /**
     * Arrays.binarySearch needs ascending order, so every table goes through here. codePoints()
     * keeps any character outside the BMP as one entry.
     */
    private static int[] sorted(String chars) {
        int[] codePoints = chars.codePoints().toArray();
        Arrays.sort(codePoints);
        return codePoints;
    }

    public boolean isWordSeparator(int code) {
        return Arrays.binarySearch(mSortedWordSeparators, code) >= 0;
    }

    public boolean isWordConnector(int code) {
        return Arrays.binarySearch(mSortedWordConnectors, code) >= 0;
    }

    public boolean isWordCodePoint(int code) {
        return Character.isLetter(code) || isWordConnector(code);
    }

    public boolean isSentenceTerminator(int code) {
        return Arrays.binarySearch(mSortedSentenceTerminators, code) >= 0;
    }

    public boolean isAutoSpaceChar(int code) {
        return Arrays.binarySearch(mSortedAutoSpaceChars, code) >= 0;
    }
}
