// Stand-in for Firebase Auth (a sign-in service): the signed-in account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private String phoneNumber;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Succeeds only with the code that PhoneAuthProvider handed out for the credential's verification id. */
    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.check(credential);
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        phoneNumber = phone;
        return Tasks.forResult(null);
    }
}
