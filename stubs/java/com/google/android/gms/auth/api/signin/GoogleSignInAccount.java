// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In):
// an account known by its e-mail only.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
