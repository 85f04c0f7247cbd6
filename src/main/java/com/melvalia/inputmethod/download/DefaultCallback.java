/*
 * Concrete callback whose success and error handlers do nothing, for downloads whose outcome the
 * caller ignores.
 */
package com.melvalia.inputmethod.download;

/**
 * 下载回调 默认都为空
 */
public class DefaultCallback<ResultType> extends DownloadCallback<ResultType> {

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }


}
