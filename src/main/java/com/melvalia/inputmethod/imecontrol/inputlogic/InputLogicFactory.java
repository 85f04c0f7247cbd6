/*
 * Chooses and caches the input logic for the language in KeyboardProperties.CurLanguage. Four
 * language codes each get their own cached instance. Every other language, including a null one,
 * shares one PredictiveInputLogic that is cached under a fixed key rather than under its language
 * code. Every call ends by calling start on the result, which rebinds the shared handlers to it.
 * Cached instances keep the listener and service they were first built with until clearCache runs.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic;

import android.inputmethodservice.InputMethodService;

import com.melvalia.inputmethod.imecontrol.ImeEventListener;
import com.melvalia.inputmethod.imecontrol.inputlogic.compsing.PinyinQwertyInputLogic;
import com.melvalia.inputmethod.imecontrol.inputlogic.prediction.HindiInputLogic;
import com.melvalia.inputmethod.imecontrol.inputlogic.prediction.KoreanInputLogic;
import com.melvalia.inputmethod.imecontrol.inputlogic.prediction.PredictiveInputLogic;
import com.melvalia.inputmethod.imecontrol.inputlogic.prediction.VietnameseInputLogic;
import com.melvalia.inputmethod.preferences.KeyboardProperties;

import java.util.HashMap;

public class InputLogicFactory {
    private static HashMap<String, BaseInputLogic> instances = new HashMap<>();

    public static BaseInputLogic getInputLogic(ImeEventListener listener, InputMethodService inputMethodService){
        boolean cache = true;
        String language = KeyboardProperties.CurLanguage.getValue();
        BaseInputLogic inputLogic = instances.get(language);
        if(inputLogic == null){
            if ("vi_VN".equals(language)){
                inputLogic = new VietnameseInputLogic(listener, inputMethodService);
            }
            else if ("ko_KR".equals(language)) {
                inputLogic = new KoreanInputLogic(listener, inputMethodService);
            }
            else if ("hi_IN".equals(language)) {
                inputLogic = new HindiInputLogic(listener, inputMethodService);
            }
            else if ("zh_CN".equals(language)) {
                inputLogic = new PinyinQwertyInputLogic(listener, inputMethodService);
            }
            else{
                inputLogic = getCommonInputLogic(listener, inputMethodService);
                // Not cached under this language, so each call for it looks up the shared common
                // entry instead.
                cache = false;
            }

            if(cache){
                instances.put(language, inputLogic);
            }
        }

        if(inputLogic != null){
            inputLogic.start();
        }

        return inputLogic;
    }

    private static BaseInputLogic getCommonInputLogic(ImeEventListener listener, InputMethodService inputMethodService){
        // The shared instance is stored under this fixed key, in the same map as the per-language
        // entries.
        String key = "COMMON_INPUTLOGIC_KEY";
        BaseInputLogic inputLogic = instances.get(key);
        if(inputLogic == null){
            inputLogic = new PredictiveInputLogic(listener, inputMethodService);
            instances.put(key, inputLogic);
        }

        return inputLogic;
    }

    public static void clearCache(){
        instances.clear();
    }
}
