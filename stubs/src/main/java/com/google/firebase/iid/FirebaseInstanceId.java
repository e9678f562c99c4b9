package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's token source (firebase-iid), which this machine lacks.
 * It hands out one made-up registration token per process, as the real service does per install.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = "stand-in-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
