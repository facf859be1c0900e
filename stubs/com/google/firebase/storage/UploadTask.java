// Stand-in for Firebase Storage (a file server): an upload. It is a real Task; the copy into the
// storage folder runs on the main looper after putFile returns, then progress listeners are told the
// byte counts and the task succeeds (or fails with a StorageException).
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /**
     * Holds only the two byte counts; the real snapshot also gives the stored object's metadata,
     * its reference and the upload session URI.
     */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    private UploadTask() {
    }

    static UploadTask start(StorageReference ref, Uri uri) {
        UploadTask upload = new UploadTask();
        Runnable run = () -> upload.copy(ref, uri);
        Looper main = Looper.getMainLooper();
        if (main != null) {
            // The copy itself runs on the main thread here and blocks it for the whole file; the
            // real client uploads on its own worker threads.
            new Handler(main).post(run);
        } else {
            new Thread(run, "upload").start();
        }
        return upload;
    }

    private void copy(StorageReference ref, Uri uri) {
        File target = ref.file();
        long total = 0;
        try (InputStream in = open(uri)) {
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    total += n;
                }
            }
        } catch (Exception e) {
            source.setException(new StorageException("Upload of " + uri + " to " + ref.getPath() + " failed: " + e, e));
            return;
        }
        TaskSnapshot snapshot = new TaskSnapshot(total, total);
        List<OnProgressListener<? super TaskSnapshot>> listeners;
        synchronized (progressListeners) {
            listeners = new ArrayList<>(progressListeners);
        }
        // Progress listeners are called once, after the whole file is copied, with both counts
        // equal; the real client reports progress repeatedly while bytes are sent.
        for (OnProgressListener<? super TaskSnapshot> l : listeners) l.onProgress(snapshot);
        source.setResult(snapshot);
    }

    private static InputStream open(Uri uri) throws Exception {
        if (uri == null) throw new IOException("No file given");
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) return new FileInputStream(uri.getPath());
        // content:// and the like go through the application's ContentResolver
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        InputStream in = ((android.content.Context) app).getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        synchronized (progressListeners) {
            progressListeners.add(listener);
        }
        return this;
    }

    // ---- Task, handed on to the task of the upload ----

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(l);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        task.addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener l) {
        task.addOnFailureListener(l);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor e, OnFailureListener l) {
        task.addOnFailureListener(e, l);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity a, OnFailureListener l) {
        task.addOnFailureListener(a, l);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(l);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Executor e, OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(e, l);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Activity a, OnCompleteListener<TaskSnapshot> l) {
        task.addOnCompleteListener(a, l);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(OnCanceledListener l) {
        task.addOnCanceledListener(l);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(Executor e, OnCanceledListener l) {
        task.addOnCanceledListener(e, l);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(Activity a, OnCanceledListener l) {
        task.addOnCanceledListener(a, l);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> c) {
        return task.continueWith(c);
    }

    @Override
    public <R> Task<R> continueWith(Executor e, Continuation<TaskSnapshot, R> c) {
        return task.continueWith(e, c);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> c) {
        return task.continueWithTask(c);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor e, Continuation<TaskSnapshot, Task<R>> c) {
        return task.continueWithTask(e, c);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> c) {
        return task.onSuccessTask(c);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor e, SuccessContinuation<TaskSnapshot, R> c) {
        return task.onSuccessTask(e, c);
    }
}
