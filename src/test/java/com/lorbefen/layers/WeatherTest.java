package com.lorbefen.layers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.lorbefen.layers.model.DataHolder;
import com.lorbefen.layers.stub.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The weather for the phone's position, shown from the menu. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {



    @Test
    public void menuShowsWeatherAndForecastForThePhonesPosition() {
        FirebaseDatabase.reset();
        DataHolder.setGroupId(null);
        WebStandIn.pointAppAtMe();
        Launcher.phone(45.764, 4.8357);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.run(1500);

        shadowOf(activity).clickMenuItem(R.id.menu_weather);
        Launcher.run(200);
        // The dialog belongs to the DialogFragment tagged "weather" in the framework fragment
        // manager, not in the support one.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("weather")).getDialog();
        assertEquals("Lyon", ((TextView) dialog.findViewById(R.id.locationTV)).getText().toString());
        // The shown temperature must equal the text in `MainActivity.wTemp`.
        assertEquals(MainActivity.wTemp, ((TextView) dialog.findViewById(R.id.tempTV)).getText().toString());
        // The daily forecast list is expected to hold 8 rows.
        assertEquals(8, ((RecyclerView) dialog.findViewById(R.id.weather_daily_list)).getAdapter().getItemCount());
    }
}
