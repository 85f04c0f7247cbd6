// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In): the
// signed-in account, used as a token only.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
