/*
 * Coordinates the emoji and symbol input histories through a lazily created singleton. reset
 * reloads both histories through their managers. update writes back only the histories whose
 * changed flag is set, so with nothing changed it saves nothing.
 */
package com.melvalia.inputmethod.ui.manager;

import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiHistoryManager;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolManager;

/**
 * 表情输入管理
 */

public class ExpressionManager {
    private static volatile ExpressionManager instance;

    public static ExpressionManager getInstance() {
        if(instance == null) {
            synchronized (ExpressionManager.class) {
                if(instance == null) {
                    instance = new ExpressionManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        EmojiHistoryManager.getInstance().loadHistory();

        ExpressionSymbolManager.getInstance().loadHistory();
    }

    public void update() {
        if(EmojiHistoryManager.isHistoryChanged()) {
            EmojiHistoryManager.getInstance().saveHistory();
        }

        if(ExpressionSymbolManager.historyChanged) {
            ExpressionSymbolManager.getInstance().saveHistory();
        }
    }
}
