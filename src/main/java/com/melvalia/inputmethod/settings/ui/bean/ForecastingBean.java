/*
 * Entry holding a name, an abbreviation, and whether input prediction is turned on for it.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class ForecastingBean {
	public String name;//名称
	public boolean isForecasting;//是否开启输入预测
	public String abbreviation;
}
