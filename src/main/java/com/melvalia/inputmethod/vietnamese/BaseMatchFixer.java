/*
 * Rewrites the end of a typed word using rule tables that VietnameseEngine fills while loading the
 * rule file. fixWord first lifts one tone mark out of the word's tail. It then tries the
 * positional match rules, longest first, and on the first hit rebuilds the word from the groups
 * keyed 2 and 3. If no rule hits, it tries the plain suffix groups, longest first. In both paths
 * the mark is put back and the first hit returns at once, so a call makes at most one change.
 */
package com.melvalia.inputmethod.vietnamese;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Item: 基本变换处理器
 */
public class BaseMatchFixer {
    /**
     * Suffix groups keyed by their length num. fixWord uses all of them for plain suffix swaps and
     * also reads the groups keyed 2 and 3 for match-rule replacements.
     */
    protected SparseArray<BaseMatchGroup> groups = new SparseArray<>();
    /**
     * Match rules keyed num * 100 + position, so rules of equal length sit in ascending position
     * order, and the stable sort below keeps that order.
     */
    protected SparseArray<MatchRule> matchRules = new SparseArray<>();
    protected int maxBaseLength;
    /**
     * Largest match-rule length. It also sizes the tail that fixWord scans for a tone mark, so a
     * mark further back stays in the text and is compared like any other character.
     */
    protected int maxSuffixLength;

    private GroupOrderComparator orderComparator = new GroupOrderComparator();

    protected BaseMatchFixer() {

    }

    protected String fixWord(String word) {
        if (word == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(word);
        int len = sb.length();
        // Only the last maxSuffixLength characters are scanned; for a word of 6 characters and a
        // value of 4, start is 2.
        int start = len - Math.min(len, maxSuffixLength);
        String suffix = sb.substring(start);
        Matcher matcher = Pattern.compile("[\u0323\u0301\u0300\u0303\u0309]").matcher(suffix);
        boolean hasMark = false;
        int markStart = 0;
        char toneMark = 0;
        if (matcher.find()) {
            hasMark = true;
            toneMark = matcher.group().charAt(0);
            // markStart indexes the full word, while sb and len now describe the word without the
            // mark, so every rule offset below counts the mark out.
            markStart = start + matcher.start();
            sb.deleteCharAt(markStart);
            len--;
        }
        List<MatchRule> sortedMatchRules = sortedMatchRules(len);

        for (MatchRule rule : sortedMatchRules) {
            // The last rule.num characters; the trigger key the user just typed is subStr's final
            // character and takes part in the lookup key.
            String subStr = sb.substring(len - rule.num, len);
            // Rule entries map each key to itself, so this is a membership test on the lowercased
            // tail, while the group lookups below use the tail's typed case.
            if (rule.hasReplacement(subStr.toLowerCase())) {
                int pos = rule.position;
                StringBuilder keyBuilder = new StringBuilder();
                StringBuilder wordBuilder = new StringBuilder(word);
                String replacement;
                // A position below 10 names one character, counted from 1 at the start of the
                // tail, and the key is that character plus the trigger. Example: len 5, num 3, pos
                // 2 targets stripped index 3, keyed by sb[3] and sb[4]. If group 2 has no entry,
                // replaceIfMatch hands back the two-character key itself.
                if (pos < 10) {
                    keyBuilder.append(subStr.charAt(pos - 1)).append(subStr.charAt(subStr.length() - 1));
                    replacement = getGroup(2).replaceIfMatch(keyBuilder.toString());

                    // wordBuilder still holds the tone mark, so when the mark sits before the
                    // target letter every index shifts right by one.
                    wordBuilder.deleteCharAt(wordBuilder.length() - 1);
                    // In that example, a mark at index 1 lies before word index 4, so the target
                    // is replaced at 4..5 of the marked word; a mark after it leaves the range at
                    // 3..4.
                    if (hasMark && markStart < len - rule.num + pos) {
                        wordBuilder.replace(len - rule.num + pos, len - rule.num + pos + 1, replacement);

                    } else {
                        wordBuilder.replace(len - rule.num + pos - 1, len - rule.num + pos, replacement);
                    }

                } else {
                    // A two-digit position names a span: the tens digit is its first character and
                    // the units digit its last, both counted from 1. Position 12 in a 3-character
                    // tail replaces characters 1 and 2, keyed by those two plus the trigger,
                    // looked up in group 3.
                    int originPos = pos / 10;
                    int destPos = pos % 10;

                    keyBuilder.append(subStr.charAt(originPos - 1))
                            .append(subStr.charAt(destPos - 1))
                            .append(subStr.charAt(subStr.length() - 1));
                    replacement = getGroup(3).replaceIfMatch(keyBuilder.toString());

                    wordBuilder.deleteCharAt(wordBuilder.length() - 1);
                    // Three mark cases. Before the span, the whole span shifts right by one.
                    // Inside it, the span is replaced together with the mark, which is reinserted
                    // at its old index, or right after the replacement if that is shorter. After
                    // it, no shift is needed.
                    if (hasMark && markStart < len - rule.num + originPos) {
                        wordBuilder.replace(len - rule.num + originPos, len - rule.num + destPos + 1, replacement);
                    } else if (hasMark && markStart < len - rule.num + destPos) {
                        wordBuilder.replace(len - rule.num + originPos - 1, len - rule.num + destPos + 1, replacement);
                        wordBuilder.insert(Math.min(markStart, len - rule.num + originPos - 1 + replacement.length()), toneMark);
                    } else {
                        wordBuilder.replace(len - rule.num + originPos - 1, len - rule.num + destPos, replacement);
                    }

                }

                // Returned from the first rule whose tail matches, with the trigger removed; later
                // rules and the suffix groups are not tried.
                return wordBuilder.toString();
            }
        }

        // Reached only when no match rule hit; a group replaces the whole tail, trailing trigger
        // included.
        List<BaseMatchGroup> sortedGroups = sortedGroups(len);

        for (BaseMatchGroup group : sortedGroups) {
            String subStr = sb.substring(len - group.num, len);
            // Unlike the rule test above, this lookup does not lowercase the tail.
            if (group.hasReplacement(subStr)) {
                String replacement = group.replaceIfMatch(subStr);
                // The mark is put back at its original index, or at the end if the word became shorter.
                StringBuilder wordBuilder = new StringBuilder(sb.substring(0, len - group.num) + replacement);
                if (hasMark) {
                    wordBuilder.insert(Math.min(markStart, wordBuilder.length()), toneMark);
                }

                return wordBuilder.toString();
            }
        }

        // Nothing matched, so the word comes back as given, mark included.
        return word;
    }

    /**
     * Groups no longer than the mark-free word, longest first, so a longer suffix wins over a
     * shorter one it contains.
     */
    private List<BaseMatchGroup> sortedGroups(int len) {
        List<BaseMatchGroup> sortedGroups = new ArrayList<BaseMatchGroup>();
        for (int i = 0; i < groups.size(); i++) {
            int key = groups.keyAt(i);
            BaseMatchGroup group = groups.get(key);
            if (group.num <= len) {
                sortedGroups.add(group);
            }
        }

        Collections.sort(sortedGroups, orderComparator);

        return sortedGroups;
    }

    /**
     * Gives null when no group of that length was loaded.
     */
    private BaseMatchGroup getGroup(int num) {
        return groups.get(num);
    }

    /**
     * Same filter and order as sortedGroups; ties keep the SparseArray's ascending key order
     * because Collections.sort is stable.
     */
    private List<MatchRule> sortedMatchRules(int len) {
        List<MatchRule> sortedMatchRules = new ArrayList<MatchRule>();
        for (int i = 0; i < matchRules.size(); i++) {
            int key = matchRules.keyAt(i);
            MatchRule rule = matchRules.get(key);
            if (rule.num <= len) {
                sortedMatchRules.add(rule);
            }
        }

        Collections.sort(sortedMatchRules, orderComparator);

        return sortedMatchRules;
    }

    /**
     * A set of suffix rewrites of one length num; keys are compared exactly as stored.
     */
    protected static class BaseMatchGroup {
        protected int num;
        protected HashMap<String, String> replacements = new HashMap<>();

        protected boolean hasReplacement(String src) {
            return replacements.containsKey(src);
        }

        protected String replaceIfMatch(String origin) {
            if (replacements.containsKey(origin)) {
                return replacements.get(origin);
            }

            return origin;
        }
    }

    /**
     * Its replacements map serves only as a set of accepted tails; position picks the character or
     * span to rewrite.
     */
    protected static class MatchRule extends BaseMatchGroup {
        protected int position;
    }

    /**
     * Orders groups and rules by num, largest first; equal lengths compare as 0.
     */
    protected class GroupOrderComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByNum((BaseMatchGroup) lhs, (BaseMatchGroup) rhs);
        }

        public int compareByNum(BaseMatchGroup group1, BaseMatchGroup group2) {
            if (group1.num > group2.num) {
                return -1;
            } else if (group1.num < group2.num) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}
