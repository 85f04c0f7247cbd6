/*
 * Gson model for a translate reply, holding a list of entries with the translated text and
 * detected source language; @Keep preserves field names for reflection.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Translation {
    public TranslateTextResponseList data;

    @Keep
    static class TranslateTextResponseList {
        public List<TranslateTextResponse> translations;
    }

    @Keep
    static class TranslateTextResponse {
        public String detectedSourceLanguage;
        public String translatedText;
    }
}
