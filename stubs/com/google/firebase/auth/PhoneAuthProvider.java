// Stand-in for Firebase Auth phone verification: instead of sending an SMS it makes a random 6-digit
// code, logs it (tag "PhoneAuthProvider" and standard output) and keeps it; getLastSmsCode() reads it
// back for a run or a test. Only that code, paired with its verification id, is accepted (once).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> {phone number, code} */
    private static final Map<String, String[]> PENDING = new HashMap<>();
    private static volatile String lastSmsCode;

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** The code handed out by the last verifyPhoneNumber call (null before any). */
    public static String getLastSmsCode() {
        return lastSmsCode;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        String phone = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s()-]", "");
        if (!phone.matches("\\+[1-9][0-9]{5,14}")) {
            executor.execute(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect. "
                    + "Please enter the phone number in E.164 format (+ and country code): " + phoneNumber)));
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (PENDING) {
            PENDING.put(verificationId, new String[]{phone, code});
        }
        lastSmsCode = code;
        String msg = "Verification code for " + phone + ": " + code;
        System.out.println("PhoneAuthProvider: " + msg);
        try {
            android.util.Log.i("PhoneAuthProvider", msg);
        } catch (Throwable ignored) {
            // no Android runtime
        }
        executor.execute(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /** The phone number the credential proves, or null when its code is wrong. */
    static String check(PhoneAuthCredential credential) {
        if (credential == null || credential.verificationId == null) return null;
        synchronized (PENDING) {
            String[] entry = PENDING.get(credential.verificationId);
            if (entry == null || !entry[1].equals(credential.getSmsCode())) return null;
            PENDING.remove(credential.verificationId);
            return entry[0];
        }
    }
}
