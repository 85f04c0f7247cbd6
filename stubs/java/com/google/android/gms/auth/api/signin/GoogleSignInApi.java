// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Sign-In).
// The sign-in screen's result counts as a sign-in when it carries the account's e-mail under
// EXTRA_ACCOUNT; the account is then kept as the last signed-in one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT) == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        GoogleSignIn.lastAccount = new GoogleSignInAccount();
        return new GoogleSignInResult(GoogleSignIn.lastAccount, new Status(CommonStatusCodes.SUCCESS));
    }
}
