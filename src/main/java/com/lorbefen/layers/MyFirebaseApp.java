package com.lorbefen.layers;

import android.app.Application;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.Config;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.database.FirebaseDatabase;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.util.Locale;

/**
 * Sets up push, the database cache, image view tags and the album picker once per process.
 */
public class MyFirebaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // To enable manual display, you need to specify to Batch not to display automatically the notifications, you can do it manually at startup.
        Batch.Push.setManualDisplay(true);

        // Start Batch with the API key
        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));

        // Lets Batch follow activity starts and stops without hooks in each activity.
        registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());

        // This must run before any other use of the database instance, or the call throws.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        // Glide stores its request under this id, leaving each view's plain setTag free for app
        // use.
        ViewTarget.setTagId(R.id.glide_tag);

        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .setLocale(Locale.getDefault())
                .build()
        );
    }
}
