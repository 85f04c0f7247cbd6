/*
 * Response holder: code is -1 until set, with a message and a list of LanBean entries that is null
 * until assigned.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.util.List;

public class LanResult {
    public int code = -1;
    public List<LanBean> lanList;
    public String message;
}
