// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In).
// Silent sign-in answers SIGN_IN_REQUIRED unless an earlier sign-in is kept.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Unlike the library, whose task may complete later, this stub returns a task that is already
     * finished.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.lastAccount != null) {
            return Tasks.forResult(GoogleSignIn.lastAccount);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
