// Stand-in for Firebase Storage (a file server): a failed upload or a missing object.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
