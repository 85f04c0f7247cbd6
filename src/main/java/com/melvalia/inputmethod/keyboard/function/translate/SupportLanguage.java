package com.melvalia.inputmethod.keyboard.function.translate;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Reply of the translation languages call: the codes the service can translate into, with their
 * names.
 */
@Keep
public class SupportLanguage {
    public Languages data;

    @Keep
    static class Languages {
        public List<Language> languages;
    }

    @Keep
    public static class Language {
        public String language;
        public String name;
    }
}
