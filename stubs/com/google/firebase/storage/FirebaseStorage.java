// Stand-in for Firebase Storage (a file server): files are kept in a local folder, named by the
// system property "layers.storage" (default: target/storage under the working directory).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        String dir = System.getProperty("layers.storage");
        if (dir == null || dir.isEmpty()) {
            return new File(System.getProperty("user.dir"), "target/storage");
        }
        return new File(dir);
    }
}
