/*
 * Plain holder pairing a path with two untyped objects, srcObject and bgObject. The constructor
 * sets all three, and they stay public and mutable.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class DiyBean {
	public String path;
	public Object srcObject;
	public Object bgObject;
	
	public DiyBean(String path, Object srcObject, Object bgObject) {
		this.path = path;
		this.srcObject = srcObject;
		this.bgObject = bgObject;
	}
}
