// Stand-in for Firebase Auth (a sign-in service): the signed-in user is the uid named by the system
// property "layers.uid" (no user when it is unset or empty).
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> USERS = new HashMap<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("layers.uid");
        if (uid == null || uid.isEmpty()) return null;
        synchronized (USERS) {
            FirebaseUser user = USERS.get(uid);
            if (user == null) {
                user = new FirebaseUser(uid);
                USERS.put(uid, user);
            }
            return user;
        }
    }
}
