// Stand-in for Firebase Storage (a file server): upload progress callback.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
