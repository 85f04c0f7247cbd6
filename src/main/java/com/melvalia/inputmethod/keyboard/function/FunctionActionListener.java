/*
 * Callback contract that a function sub-panel uses to reach its owner: panel switch requests,
 * committed text, back presses and chosen image emoji. FunctionPanelController implements it and
 * passes itself to each of its panels.
 */
package com.melvalia.inputmethod.keyboard.function;

import android.support.annotation.Nullable;

/**
 * 联想以及二级面板的action监听，分发
 */
public interface FunctionActionListener {
    /**
     * Ignores every call and reports each back press as unhandled.
     */
    FunctionActionListener NO_OP = new FunctionActionListener() {
        @Override
        public void onClipboardAction(int type, @Nullable String text, int action) {

        }

        @Override
        public void onTextCommit(String text) {

        }

        @Override
        public boolean handleBack() {
            return false;
        }

        @Override
        public void onImageEmojiSelected(String path) {

        }
    };

    void onClipboardAction(int type, @Nullable String text, int action);

    void onTextCommit(String text);

    boolean handleBack();

    void onImageEmojiSelected(String path);
}
