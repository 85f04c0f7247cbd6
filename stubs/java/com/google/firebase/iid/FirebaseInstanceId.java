// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the token is a random id
// made once per process, as there is no Firebase backend to issue one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
