/*
 * Holds a process-wide list of package names for image sharing and offers two ways to deliver an
 * image file. One is an ACTION_SEND intent aimed at a single package. The other commits the image
 * straight into the focused editor through the input-content API. The singleton is created lazily
 * with double-checked locking, and the list is filled once in the constructor.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.melvalia.inputmethod.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareTargetManager {
    /**
     * Insertion order is kept, and getShareTargets hands out this same list, so a change made by
     * one caller is seen by every later caller.
     */
    private List<String> shareTargets = new ArrayList<>();
    private static ShareTargetManager instance;

    private ShareTargetManager() {
        shareTargets.add("com.tencent.mobileqq");
        shareTargets.add("com.tencent.mm");
        shareTargets.add("jp.naver.line.android");
        shareTargets.add("com.facebook.orca");
        shareTargets.add("com.whatsapp");
        shareTargets.add("com.snapchat.android");
        shareTargets.add("com.android.mms");
        shareTargets.add("com.google.android.apps.messaging");
    }

    public static ShareTargetManager getInstance() {
        if (instance == null) {
            synchronized (ShareTargetManager.class) {
                if (instance == null) {
                    instance = new ShareTargetManager();
                }
            }
        }
        return instance;
    }

    public List<String> getShareTargets() {
        return shareTargets;
    }

    public void shareImage(Context context, String pkg , File sharedFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage(pkg);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
        // Lets the intent start from a context that is not an activity, such as the input method
        // service.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (AppUtils.startActivitySafely(context, shareIntent, null)) {
            context.startActivity(shareIntent);
        }
    }

    /**
     * Commits the image straight into the editor when the editor declares a content mime type that
     * takes it; returns false when it does not, so the caller can fall back to sharing.
     */
    public boolean commitImage(Context context, InputConnection inputConnection, EditorInfo editorInfo,
                               File imageFile) {
        if (inputConnection == null || editorInfo == null) {
            return false;
        }
        String name = imageFile.getName().toLowerCase();
        // Chosen from the lowercased extension: "Smile.JPEG" gives "image/jpeg", and any other
        // extension, such as ".webp", falls back to "image/png".
        String mimeType = name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        boolean accepted = false;
        for (String editorMimeType : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes(mimeType, editorMimeType)) {
                accepted = true;
                break;
            }
        }
        if (!accepted) {
            return false;
        }
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
        InputContentInfoCompat contentInfo = new InputContentInfoCompat(contentUri,
                new ClipDescription(imageFile.getName(), new String[]{mimeType}), null);
        // The read-permission grant flag is only passed on API 25 and above; older releases get 0.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION : 0;
        return InputConnectionCompat.commitContent(inputConnection, editorInfo, contentInfo, flags, null);
    }
}
