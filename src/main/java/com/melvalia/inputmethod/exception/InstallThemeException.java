/*
 * Checked exception carrying only an error message, so callers must catch or declare it.
 */
package com.melvalia.inputmethod.exception;

/**
 * 安装主题异常
 */
public class InstallThemeException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public InstallThemeException(String err){
		super(err);
	}
}
