/*
 * Confirms a new phone number for the user who is already signed in, using an SMS code, and then
 * attaches the number to the account and records it in the database. onCreate reads the number
 * from the launching intent and starts verification right away. The callbacks store the
 * verification id that a typed or auto-read code is checked against. Every path ends in
 * updatePhoneNumber on the current user. On success the number is written under the user's Users
 * node and MainActivity restarts as a fresh task; on any failure the error is shown and the screen
 * closes.
 */
package com.lorbefen.layers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.concurrent.TimeUnit;

public class VerifyPhoneEditActivity extends AppCompatActivity {

    protected String TAG = VerifyPhoneEditActivity.class.getSimpleName();

    private FirebaseAuth mAuth;
    private ProgressBar progressBar;
    private EditText editText;

    /**
     * Set only by onCodeSent. verifyCode pairs it with the entered code, so a code checked before
     * the SMS has gone out has no id to match.
     */
    private String verificationId;
    private String code;

    private String phonenumber;
    private String uid;

    private DatabaseReference mDatabase;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private String name;
    private String image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar. Releases before Jelly Bean use the window flag; Jelly Bean and
        // later use the system UI visibility flag on the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_verify_phone);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, because getCurrentUser returns null otherwise and this line
        // throws. The uid is kept for the database write after the update succeeds.
        uid = mAuth.getCurrentUser().getUid();

        progressBar = findViewById(R.id.progressbar);
        editText = findViewById(R.id.editTextCode);

        // The number arrives as the string extra "phonenumber" and is sent exactly as given. The
        // same value is later stored in the database.
        phonenumber = getIntent().getStringExtra("phonenumber");

        sendVerificationCode(phonenumber);

        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editText.getText().toString().trim();
                // After trimming, codes shorter than six characters are rejected before any
                // credential is built. Longer codes pass and are left to the server to judge.
                if (code.isEmpty() || code.length() < 6) {
                    editText.setError("Enter code...");
                    editText.requestFocus();
                    return;
                }
                verifyCode(code);
            }
        });
    }

    /**
     * These callbacks run on the main thread because sendVerificationCode passes the main-thread
     * executor, so they can touch views directly.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            verificationId = s;
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // Automatic verification can complete without an SMS code. A code that is present is
            // shown and checked the same way as a typed code; otherwise the credential is used
            // as it is.
            String code = phoneAuthCredential.getSmsCode();
            if (code != null) {
                editText.setText(code);
                verifyCode(code);
            } else {
                signInWithCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Any failure to start verification ends the screen, so the user must open it again to
            // retry.
            Toast.makeText(VerifyPhoneEditActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    };

    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        // This changes the phone number of the account that is already signed in; it does not sign
        // anyone in. The listener is bound to this activity, so it is dropped if the activity
        // stops first.
        mAuth.getCurrentUser().updatePhoneNumber(credential).addOnCompleteListener(VerifyPhoneEditActivity.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The database write happens only after the account update has succeeded,
                    // which keeps the stored number in step with the verified one.
                    updatePhone(uid, phonenumber);
                    Intent intent = new Intent(VerifyPhoneEditActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes this screen and everything beneath
                    // it, leaving MainActivity as the only entry on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(VerifyPhoneEditActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    private void sendVerificationCode(String phone) {
        progressBar.setVisibility(View.VISIBLE);
        // Starts SMS verification with a 60 second timeout; results come back through mCallBack.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,
                60,
                TimeUnit.SECONDS,
                TaskExecutors.MAIN_THREAD,
                mCallBack);
    }

    private void updatePhone(String uid, String phone) {
        // Overwrites only the phonenumber child of Users/<uid>; sibling fields are left untouched.
        mDatabase.child("Users").child(uid).child("phonenumber").setValue(phone);
    }
}
