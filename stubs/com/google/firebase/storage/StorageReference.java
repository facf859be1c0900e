// Stand-in for Firebase Storage (a file server): a path in the storage folder; uploads copy a file
// there and download URLs are file:// URIs of the stored copy.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (part.equals("..") || part.equals(".")) throw new IllegalArgumentException("Bad storage path: " + pathString);
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return new StorageReference(sb.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putFile(Uri uri) {
        return UploadTask.start(this, uri);
    }

    public Task<Uri> getDownloadUrl() {
        // The task comes back already finished, decided by a local file check; the real client
        // completes it later, from a request to the server.
        File f = file();
        if (!f.isFile()) {
            return Tasks.forException(new StorageException("Object does not exist at location: " + getPath(), null));
        }
        return Tasks.forResult(Uri.fromFile(f));
    }

    File file() {
        return new File(FirebaseStorage.folder(), path);
    }

    @Override
    public String toString() {
        return "gs://layers-stand-in" + getPath();
    }
}
