// Stand-in for com.facebook.share.widget.ShareDialog (Facebook share SDK). The Facebook app is
// not reached here: link content can always be shown, and showing it opens nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
    }
}
