/*
 * Checked exception carrying only an error message, so callers must catch or declare it.
 */
package com.melvalia.inputmethod.exception;

/**
 * 初始化基础数据异常
 */
public class InitBaseSourceException extends Exception {
    private static final long serialVersionUID = 2L;

    public InitBaseSourceException(String err){
        super(err);
    }
}
