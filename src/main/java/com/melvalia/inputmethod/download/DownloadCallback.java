/*
 * Implements the xUtils progress callback with empty handlers for every lifecycle event, so
 * subclasses override only the events they care about. It also carries an arbitrary tag object
 * that callers can set and read back.
 */
package com.melvalia.inputmethod.download;

import org.xutils.common.Callback;

/**
 * 下载回调
 */
public class DownloadCallback<ResultType> implements Callback.ProgressCallback<ResultType> {

    /**
     * Caller-supplied object that this class never reads itself; it is exposed only through
     * getUserTag and setUserTag.
     */
    protected Object userTag;

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
