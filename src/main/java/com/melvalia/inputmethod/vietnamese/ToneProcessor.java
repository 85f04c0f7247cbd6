/*
 * Places, moves and removes a tone mark near the end of a word, using rules that VietnameseEngine
 * loads from the tone section. restoreTone first tries the final rules, which move an existing
 * mark when the word's ending matches a rule. Failing that, when the last letter is j, s, f, x or
 * r, it either removes a mark that repeats the same key, or drops any old mark and places the new
 * one where the first matching mid rule says. Both rule lists are length-filtered and sorted
 * longest first. removeToneMark reports through the markerMatched field, so that field is read
 * right after the call.
 */
package com.melvalia.inputmethod.vietnamese;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Item: 声调处理器
 */
public class ToneProcessor {
    /**
     * Rules with change 0, keyed num * 10 + pos; they move a mark already in the word.
     */
    protected SparseArray<ToneRule> finalRules = new SparseArray<>();
    /**
     * Rules with change 1, keyed the same way; they decide where a newly typed mark goes.
     */
    protected SparseArray<ToneRule> midRules = new SparseArray<>();
    /**
     * Pattern for mid rules: the rule's bchar must come just before the last character, the
     * trigger.
     */
    private String basePattern = ".*(%s).$";
    /**
     * Pattern for final rules: the mark-free word must end with the rule's bchar.
     */
    private String endPattern = ".*(%s)$";
    private ToneComparator comparator = new ToneComparator();
    /**
     * Output of removeToneMark, cleared by restoreTone just before each call.
     */
    private boolean markerMatched;

    protected ToneProcessor() {

    }

    protected boolean isToneCandidate(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        // Checks only the last character, so a word that is just 's' qualifies too.
        return word.matches(".*(j|s|f|x|r|J|S|F|X|R)$");
    }

    protected String restoreTone(String word) {
        int len = word.length();
        int endPos = len - 1;
        // endPos is the word length minus its last character.
        List<ToneRule> sortedFinalRules = getTones(endPos, true);
        for (ToneRule rule : sortedFinalRules) {
            // 查找最后一个声调标记
            Pattern pattern = Pattern.compile("[\u0323\u0301\u0300\u0303\u0309]");
            Matcher matcher = pattern.matcher(word);
            // The last mark in the word wins; the search gives the same result on every pass,
            // since word does not change inside the loop.
            int markPos = -1;
            while (matcher.find()) {
                markPos = matcher.start();
            }

            // 无声调标记 or 标记不在规则范围内
            if (markPos == -1 || len - markPos > rule.num) {
                // break rather than continue is enough, because later rules have an equal or
                // smaller num, so a mark outside this window is outside theirs too. Example: len 6
                // with the mark at 1 gives a distance of 5, beyond a rule of num 4.
                break;
            }

            // 是否需要恢复声调
            String bchar = rule.bchar;   // 待检查字符
            String regularFinal = String.format(Locale.US, endPattern, bchar);
            StringBuilder sb = new StringBuilder(word);
            char toneMark = sb.charAt(markPos);
            sb.deleteCharAt(markPos);
            String origin = sb.toString();
            // bchar is placed inside a regex group, so it may list several endings separated by |.
            // On a match the mark goes after the pos-th character from the end of the mark-free
            // word: a 5-character word with its mark at 2 becomes 'abcd', and pos 2 inserts at 3,
            // after 'c'.
            if (origin.toLowerCase(Locale.US).matches(regularFinal)) {
                sb.insert(len - rule.pos, toneMark); // 重新对放置对应的声调标记
                // If the mark lands where it already was, the result equals word, and the engine
                // reads that as no change.
                return sb.toString();
            }
        }

        if (!isToneCandidate(word)) {
            return word;
        }

        markerMatched = false;
        // Strips the first mark in the last four characters and keeps the trigger letter at the
        // end.
        String withoutMark = removeToneMark(word);

        // Typing the key of the mark already present undoes it: the mark is removed and the letter
        // stays as typed.
        if (markerMatched) {
            return withoutMark;
        }

        // Otherwise a different key replaces any old mark, and the first mid rule whose bchar sits
        // before the trigger decides where the new mark goes. endPos still counts a removed mark,
        // so the length filter can admit a rule one character longer.
        List<ToneRule> sortedMidRules = getTones(endPos, false);
        for (ToneRule rule : sortedMidRules) {
            String bchar = rule.bchar;  // 待检查字符
            String regularMid = String.format(Locale.US, basePattern, bchar);
            if (withoutMark.toLowerCase(Locale.US).matches(regularMid)) {
                return applyTone(withoutMark, rule.pos);
            }
        }

        // No mid rule matched, so the original word, old mark and trigger included, is returned.
        return word;
    }

    private List<ToneRule> getTones(int endPos, boolean isFinal) {
        List<ToneRule> trueRules = new ArrayList<ToneRule>();
        SparseArray<ToneRule> rules;
        if (isFinal) {
            rules = finalRules;
        } else {
            rules = midRules;
        }
        for (int i = 0; i < rules.size(); i++) {
            int key = rules.keyAt(i);
            // key / 10 recovers num as long as pos is a single digit.
            if (key / 10 <= endPos) {
                ToneRule rule = rules.get(key);
                trueRules.add(rule);
            }
        }
        Collections.sort(trueRules, comparator);

        return trueRules;
    }

    /**
     * Removes the first tone mark in the last four characters and keeps the trigger key. Only a
     * trigger, in either case, that equals that mark sets markerMatched.
     */
    private String removeToneMark(String word) {
        StringBuilder sb = new StringBuilder(word);
        int len = sb.length();

        int start = len - Math.min(len, 4);
        String suffix = sb.substring(start);
        char trigger = Character.toLowerCase(sb.charAt(len - 1));
        Matcher matcher = Pattern.compile("[\u0323\u0301\u0300\u0303\u0309]").matcher(suffix);
        if (matcher.find()) {
            char toneMark = matcher.group().charAt(0);
            int markStart = matcher.start();
            // A trigger matches only its own mark, the same pairing that applyTone uses to write
            // marks.
            if ((trigger == 'j' && toneMark == '\u0323') || (trigger == 's' && toneMark == '\u0301')
                    || (trigger == 'f' && toneMark == '\u0300')
                    || (trigger == 'x' && toneMark == '\u0303')
                    || (trigger == 'r' && toneMark == '\u0309')) {
                markerMatched = true;
            }
            // start + markStart turns the suffix-relative index into an index into the word.
            sb.deleteCharAt(start + markStart);
            return sb.toString();
        }

        return word;
    }

    /**
     * Drops the trigger and inserts its mark after the pos-th character from the end of what
     * remains. Example: 'hoas' with pos 2 becomes 'ho', the mark, then 'a'.
     */
    protected String applyTone(String word, int pos) {
        int len = word.length();
        StringBuilder sb = new StringBuilder(word);
        char trigger = sb.charAt(len - 1);
        sb.deleteCharAt(len - 1);
        switch (Character.toLowerCase(trigger)) {
            case 'j':
                sb.insert(len - pos, String.valueOf('\u0323'));
                break;
            case 's':
                sb.insert(len - pos, String.valueOf('\u0301'));
                break;
            case 'f':
                sb.insert(len - pos, String.valueOf('\u0300'));
                break;
            case 'x':
                sb.insert(len - pos, String.valueOf('\u0303'));
                break;
            case 'r':
                sb.insert(len - pos, String.valueOf('\u0309'));
                break;
            // Any other trigger is removed without adding a mark.
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * num is the tail length a rule covers, pos is where the mark goes counted from the end, and
     * change picks the list that holds the rule.
     */
    protected static class ToneRule {
        protected String bchar;
        protected int num;
        protected int pos;
        protected int change;
    }

    /**
     * Sorts rules by num, largest first, so the widest window is tried first.
     */
    protected class ToneComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByNum((ToneRule) lhs, (ToneRule) rhs);
        }

        public int compareByNum(ToneRule rule1, ToneRule rule2) {
            if (rule1.num > rule2.num) {
                return -1;
            } else if (rule1.num < rule2.num) {
                return 1;
            } else {
                return 0;
            }
        }

    }

}
