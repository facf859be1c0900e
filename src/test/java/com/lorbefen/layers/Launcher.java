package com.lorbefen.layers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lorbefen.layers.stub.WebStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The start: plays the phone for one run of the app. Starts the loopback web stand-in, sets the
 * phone's position, launches MainActivity (then the screen named by -Dlayers.start, a class or an
 * action name, with -Dlayers.extras=key=value,...), lets the main looper run, prints the texts on
 * the screen and writes target/screen.png. The database seed and the user come from the
 * layers.seed and layers.uid settings (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Sets the phone's position and grants what the app asks for at run time; used by the tests
     * too. Each fix comes a second after the last, with its elapsed-realtime stamp, so that
     * LocationManager passes it on to listeners that ask for at most one fix a second.
     */
    static void phone(double lat, double lng) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Lets the main looper and the stand-ins' threads run for about the given time. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** What the database holds at path now. */
    static DataSnapshot read(String path) {
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        run(100);
        return out[0];
    }

    @Test
    public void start() throws Exception {
        WebStandIn.pointAppAtMe();
        phone(48.8566, 2.3522);
        // MainActivity fills DataHolder, as it does before the user reaches any other screen.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1500);
        String start = System.getProperty("layers.start", MainActivity.class.getName());
        Intent intent = new Intent(start);
        if (!start.startsWith("android.") && start.lastIndexOf('.') > 0) {
            try {
                intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(start));
            } catch (ClassNotFoundException e) {
                intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            }
        }
        for (String pair : System.getProperty("layers.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Class<? extends Activity> screen = intent.getComponent() != null
                ? Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class)
                : Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class);
        if (screen != MainActivity.class) {
            activity = Robolectric.buildActivity(screen, intent).setup().get();
        }
        run(Long.getLong("layers.millis", 3000));
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
