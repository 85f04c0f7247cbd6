/*
 * Fits a list of suggested words into a container of a given width, using a fixed pool of reusable
 * word views. layoutWords measures each word's text plus padding and subtracts it from the free
 * width. It drops views that would leave less than contactWidth free, and may shorten the first or
 * only word from its start so it still shows. Kept views are then added or updated with widths
 * that either wrap their content or are scaled to share the width left after contactWidth.
 * refreshColors sets the colours that layoutWords applies.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.keyboard.old.TextStyle;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.KeyTheme;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.view.ContactCandidateView;
import com.hitap.inputmethod.R;

import java.util.ArrayList;

final class SuggestionWordLayout {
    /**
     * Views kept by the current layoutWords pass, in word order. The list is cleared at the start
     * of each measured pass.
     */
    private final ArrayList<ContactCandidateView> visibleWords = new ArrayList<>();
    /**
     * Pool of exactly ten views, created once. Words past the tenth are never laid out.
     */
    private final ArrayList<ContactCandidateView> allWords = new ArrayList<>();

    private int candidateColor;
    private int selectedColor;

    SuggestionWordLayout(Context context, View.OnClickListener listener) {
        for (int i = 0; i < 10; i++) {
            ContactCandidateView candidate = new ContactCandidateView(context,
                    null,
                    R.attr.suggestionWordStyle);
            // Every pool view shares one click listener. The clicked word is found through the
            // view's tag, which layoutWords sets to its SuggestedWord.
            candidate.setOnClickListener(listener);
            allWords.add(candidate);
        }
    }

    void refreshColors(Context context) {
        if (ThemeManager2.getInstance().isThemeTypeTwo()) {
            candidateColor = ThemeManager.brightness;
            selectedColor = ThemeManager.brightness;
        } else {
            KeyTheme key = CandidateViewManager.getInstance(context).getView("CandidateWordView");
            if (key != null) {
                TextStyle textNormal = key.getTextStyle();
                TextStyle textSelected = key.getTextHighlightStyle();
                candidateColor = textNormal.color;
                // The selected colour starts as the normal style's shadow colour and is replaced
                // by the highlight style's shadow colour when a highlight style exists.
                selectedColor = textNormal.shadowColor;
                if (textSelected != null) {
                    selectedColor = textSelected.shadowColor;
                }
            } else {
                candidateColor = context.getResources().getColor(R.color.default_candidate_color);
                selectedColor = context.getResources().getColor(R.color.default_select_cands_color);
            }
        }
        // Icons are reloaded on every pool view, including views not currently in the container.
        for (ContactCandidateView candidate : allWords) {
            candidate.loadIcon();
        }
    }

    int layoutWords(SuggestedWords words, ViewGroup container, int suggestionsTotalWidth, int contactWidth) {
        // A zero width returns at once, leaving visibleWords, the container and the word offset
        // untouched.
        if (suggestionsTotalWidth == 0) {
            return 0;
        }
        visibleWords.clear();
        // The suggestion type serves as the index of the word drawn in selectedColor; any negative
        // value selects the first word.
        int bestWordIndex = words.getSuggestionType();
        if (bestWordIndex < 0) {
            bestWordIndex = 0;
        }

        final int count = words.size();
        // deltaWidth is the width still free after each measured word. The first empty or missing
        // word sets it to zero, and from then on no later word is measured.
        int deltaWidth = suggestionsTotalWidth;
        int singleWidth;
        String sequence;
        SuggestedWords.SuggestedWord suggestedWord;

        // set when the first word was shortened, so it is still shown
        boolean moreAvailable = false;
        int itemWidth;
        for (int i = 0, allCount = allWords.size(); i < allCount; i++) {
            ContactCandidateView button = allWords.get(i);

            if (i < count) {
                suggestedWord = words.getSuggestedWordAt(i);
                sequence = words.getWordText(i);
            } else {
                suggestedWord = null;
                sequence = null;
            }

            if (!TextUtils.isEmpty(sequence) && deltaWidth > 0) {
                singleWidth = button.getPaddingLeft();
                TextPaint paint = button.getPaint();
                // Width is the measured text plus the left padding counted twice, plus a third of
                // the icon size for high-confidence words. Example: text 80px with padding 10px
                // gives 100px.
                itemWidth = (int) paint.measureText(sequence) + singleWidth * 2;
                if (suggestedWord != null && suggestedWord.isHighConfidence) {
                    itemWidth += DisplayUtils.getIconSize(paint) / 3;
                }
                deltaWidth -= itemWidth;

                // A lone word that overflows is ellipsized at its start to the full width minus
                // padding and icon share. moreAvailable then exempts it from the drop test below.
                if (count == 1) {
                    if (deltaWidth <= 0) {
                        sequence = (String) TextUtils.ellipsize(sequence,
                                button.getPaint(),
                                suggestedWord != null && suggestedWord.isHighConfidence ?
                                        suggestionsTotalWidth - (singleWidth * 2) - DisplayUtils.getIconSize(button.getPaint()) / 3
                                        : suggestionsTotalWidth - singleWidth * 2,
                                TextUtils.TruncateAt.START
                        );
                    }
                    moreAvailable = true;
                } else if (count > 1 && i == 0 && deltaWidth < contactWidth) {
                    sequence = (String) TextUtils.ellipsize(sequence, button.getPaint(),
                            suggestedWord != null && suggestedWord.isHighConfidence ?
                                    suggestionsTotalWidth - contactWidth - (singleWidth * 2) - DisplayUtils.getIconSize(button.getPaint()) / 3
                                    : suggestionsTotalWidth - contactWidth - singleWidth * 2,
                            TextUtils.TruncateAt.START);
                    moreAvailable = true;
                }
            } else {
                deltaWidth = 0;
                itemWidth = 0;
            }

            // A word leaving no more than contactWidth free is dropped unless it is a shortened
            // first word. Example: width 300, contactWidth 60, words of 150px and 100px. After the
            // first word 150 is free; after the second 50 is free, which is below 60, so only the
            // first is kept.
            if (deltaWidth <= contactWidth && (i != 0 || !moreAvailable)) {
                if (deltaWidth < contactWidth) {
                    container.removeView(button);
                } else if (deltaWidth == contactWidth) {
                    // Leaving exactly contactWidth keeps the word only when it is the last one.
                    // This path skips the typeface and the selected colour that the main path
                    // sets.
                    if (i + 1 != count) {
                        container.removeView(button);
                    } else {
                        button.setText(sequence);
                        button.setTag(suggestedWord);
                        button.setTextColor(candidateColor);
                        button.setIsContact(suggestedWord.isHighConfidence);

                        LayoutParams params = button.getLayoutParams();
                        if (params == null) {
                            params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
                        } else {
                            params.width = itemWidth;
                            params.height = LayoutParams.MATCH_PARENT;
                        }
                        // Params are stashed in a tag instead of being applied, so the final pass
                        // can rescale the widths before attaching views.
                        button.setTag(R.id.suggestion_param_key, params);
                        visibleWords.add(button);
                    }
                }
                continue;
            }

            button.setText(sequence);
            button.setTypeface(TypefaceManager.getInstance().getTypeface());
            button.setTag(suggestedWord);

            if (bestWordIndex == i) {
                button.setTextColor(selectedColor);
            } else {
                button.setTextColor(candidateColor);
            }

            button.setIsContact(suggestedWord.isHighConfidence);

            LayoutParams params = button.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            } else {
                params.width = itemWidth;
                params.height = LayoutParams.MATCH_PARENT;
            }
            button.setTag(R.id.suggestion_param_key, params);
            visibleWords.add(button);
            moreAvailable = false;
        }

        int size = visibleWords.size();
        // A single kept word wraps its content, whatever width was measured.
        if (size == 1) {
            ContactCandidateView candidate = visibleWords.get(0);
            LayoutParams params = (LayoutParams) candidate.getTag(R.id.suggestion_param_key);
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
            candidate.setTag(R.id.suggestion_param_key, null);
            // Views that already have a parent are updated and the rest are added, so pool views
            // are reused across passes.
            if (null != candidate.getParent()) {
                container.updateViewLayout(candidate, params);
            } else {
                container.addView(candidate, params);
            }
        } else if (size > 1) {
            // When some words were left out, the kept widths are scaled in proportion to fill the
            // width minus contactWidth, rounded to nearest. Example: widths 100 and 50, total 300,
            // contact 60 leaves 240, split as 160 and 80.
            if (words.size() > size) {
                int totalWidth = suggestionsTotalWidth - contactWidth;

                float ratioSum = 0;
                for (ContactCandidateView candidate : visibleWords) {
                    LayoutParams params = (LayoutParams) candidate.getTag(R.id.suggestion_param_key);
                    ratioSum += (params.width);
                }
                for (ContactCandidateView candidate : visibleWords) {
                    LayoutParams params = (LayoutParams) candidate.getTag(R.id.suggestion_param_key);
                    params.width = (int) (params.width / ratioSum * totalWidth + 0.5f);
                    // The stash tag is cleared once its params are applied.
                    candidate.setTag(R.id.suggestion_param_key, null);
                    if (null != candidate.getParent()) {
                        container.updateViewLayout(candidate, params);
                    } else {
                        container.addView(candidate, params);
                    }
                }
            } else {
                // Otherwise every word fit, and each one wraps its content.
                for (ContactCandidateView candidate : visibleWords) {
                    LayoutParams params = (LayoutParams) candidate.getTag(R.id.suggestion_param_key);
                    params.width = LayoutParams.WRAP_CONTENT;
                    params.height = LayoutParams.MATCH_PARENT;
                    candidate.setTag(R.id.suggestion_param_key, null);
                    if (null != candidate.getParent()) {
                        container.updateViewLayout(candidate, params);
                    } else {
                        container.addView(candidate, params);
                    }
                }
            }
        }

        // The number of words shown is recorded on the words object and returned. Dropped views
        // were already removed from the container during the loop.
        words.setOffset(size);
        return size;
    }
}
