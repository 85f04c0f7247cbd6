// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In).
// Keeps the account of the last sign-in that the sign-in screen's result reported, as the real
// library does; no Google account is ever reached.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
