/*
 * Handles the install referrer broadcast. It extracts utm_source and utm_source_group, stores the
 * source in a file on external storage if none exists yet, and reports both values to
 * MarketingStat. The same intent is then passed to Adjust's referrer receiver. Each of the two
 * steps has its own try block, so a failure in one does not stop the other.
 */
package com.melvalia.inputmethod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.melvalia.inputmethod.stats2.MarketingStat;
import com.melvalia.inputmethod.util.FileUtils3;
import com.melvalia.inputmethod.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HiTapReferralReceiver extends BroadcastReceiver {

    /**
     * The path is computed once when the class loads, from the external storage root.
     */
    public final static String sourceFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/funny/.source";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleReferrer(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdjustReferrerReceiver receiver = new AdjustReferrerReceiver();
            receiver.onReceive(context,intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleReferrer(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        LogUtils.d("HiTapReferralReceiver", "intent.getStringExtra");
        // With no referrer, "none" is written to the source file and the method returns without
        // reporting any statistic.
        if (TextUtils.isEmpty(referrer)) {
            FileUtils3.writeStringToFile("none", sourceFilePath);
            return;
        }
        //referrer 参数是URL编码的，先解码
        try {
            // The referrer arrives URL-encoded; if decoding fails the result is emptied, so no
            // source is found.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            referrer = "";
        }
        LogUtils.d("HiTapReferralReceiver", "referrer:" + referrer);
        String sourceValue = "";
        String group = "";
        if (!TextUtils.isEmpty(referrer)) {
            // For example, "utm_source=abc&utm_source_group=g1" gives sourceValue "abc" and group
            // "g1"; when a key repeats, the later pair wins.
            String[] datas = referrer.split("&");
            for (String data : datas) {
                String[] inner = data.split("=");
                // 没有值的参数跳过
                if (inner.length < 2) {
                    continue;
                }
                if ("utm_source".equals(inner[0])) {
                    sourceValue = inner[1];
                }
                if ("utm_source_group".equals(inner[0])) {
                    group = inner[1];
                }
            }
        }
        LogUtils.d("HiTapReferralReceiver", "spreadCode:" + sourceValue);
        if (!TextUtils.isEmpty(sourceValue)) {
            File file = new File(sourceFilePath);
            // An existing file is kept, so the first recorded source is preserved across later
            // broadcasts.
            if (!file.exists()){
                FileUtils3.writeStringToFile(sourceValue, sourceFilePath);
            }
            // Reported on every broadcast with a non-empty source, whether or not the file was
            // written.
            MarketingStat.getInstance().setSpread(sourceValue, group);
        }
    }
}
