/*
 * Checked exception carrying only an error message, so callers must catch or declare it.
 */
package com.melvalia.inputmethod.exception;

/**
 * 安装应用异常
 */
public class AppInstallException  extends Exception{
    private static final long serialVersionUID = 2L;

    public AppInstallException(String err){
        super(err);
    }
}
