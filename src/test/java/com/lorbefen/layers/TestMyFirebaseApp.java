package com.lorbefen.layers;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The app's Application for the tests (robolectric.properties): Robolectric makes one per test in
 * the same class loader, while Glide lets its view tag id be set once per process, so it is
 * forgotten before MyFirebaseApp sets it again.
 */
public class TestMyFirebaseApp extends MyFirebaseApp {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
