/*
 * Holds one cloud input lookup: the candidate array for a query, the chosen cloud word, and a map
 * from text to nested beans that supply follow-up associate candidates. Callers fill cands through
 * setCands or initCands and then call filterResult, which sets the word that getCloudWord returns.
 * getCloudWordAssociates finds the nested bean for a text and returns that bean's cands.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudInputBean {

    private int editStart;
    private Map<String, CloudInputBean> associateMap = new HashMap<String, CloudInputBean>();

    private String result; //云输入 结果
    private List<String> localCandidates = new ArrayList<String>();
    private String[] cands;
    private String context;
    private int cursorPos;
    private int mode;
    private int flags;

    public String[] getCands() {
        return cands;
    }

    public void setCands(String[] cands) {
        this.cands = cands;
    }

    public void initCands(int len) {
        cands = new String[len];
    }

    public int getEditStart() {
        return editStart;
    }

    public void setEditStart(int editStart) {
        this.editStart = editStart;
    }

    public Map<String, CloudInputBean> getAssociateMap() {
        return associateMap;
    }

    public void setAssociateMap(Map<String, CloudInputBean> associateMap) {
        this.associateMap = associateMap;
    }

    /**
     * A later put with the same key replaces the earlier nested bean.
     */
    public void putVauleToAssociateMap(String key, CloudInputBean bean) {
        associateMap.put(key, bean);
    }

    public String getCloudWord() {
        return result;
    }

    /**
     * Returns null both for a null text and for a text with no entry, so a caller cannot tell the
     * two apart. Otherwise it returns the nested bean's cands, which may itself be null.
     */
    public String[] getCloudWordAssociates(String text) {
        if (text == null) {
            return null;
        }
        CloudInputBean bean = associateMap.get(text);
        if (bean == null) {
            return null;
        }
        return bean.getCands();
    }

    public void setParams(String context, int cursorPos, int mode, int flags) {
        this.context = context;
        this.cursorPos = cursorPos;
        this.mode = mode;
        this.flags = flags;
    }

    /**
     * 筛选并赋值有效云输入词
     */
    public void filterResult() {
        // Clearing result first means a null or empty cands leaves getCloudWord returning null
        // rather than a word from an earlier call.
        result = null; //重置
        if (cands != null && cands.length > 0) {
            //获取
            getLocalPredictiveCandidates();

            //匹配
            boolean isContain = false;
            // Scans cands in order and keeps the first entry that equals none of the local
            // candidates. If every entry matches, result stays null. For example, with cands {x,
            // y} where only x is local, result becomes y.
            for (int i = 0; i < cands.length; i++) { //云输入结果
                isContain = false;
                // With no local candidates the inner scan is skipped, so the first cloud candidate
                // is taken.
                if (localCandidates != null && localCandidates.size() > 0) {
                    for (int j = 0; j < localCandidates.size(); j++) { //本地候选词
                        String canWord = localCandidates.get(j);
                        if (cands[i].equals(canWord)) {
                            isContain = true;
                            break;
                        }
                    }
                }
                if (isContain == false) {
                    result = cands[i];
                    break;
                }
            }
        }
    }

    private int getLocalPredictiveCandidates() {
        int size = 0;
        return size;
    }
}
