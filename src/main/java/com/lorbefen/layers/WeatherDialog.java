/*
 * Builds a dialog that shows the current weather and a forecast grid. All of its data is read from
 * static fields on MainActivity, which must be filled before the dialog is created, since the
 * description and icon code are dereferenced. onCreateDialog inflates the layout, hands
 * MainActivity.forecastDays to a four-column ForecastRVAdapter grid, title-cases the description,
 * maps the icon code to a day or night drawable, and adds an OK button that dismisses the dialog.
 */
package com.lorbefen.layers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.layers.adapter.ForecastRVAdapter;

public class WeatherDialog extends DialogFragment {

    private TextView locationTV;
    private TextView unitTV;
    private TextView tempTV;
    private ImageView wIcon;
    private TextView wDesc;

    private RecyclerView forecastRV;

    private ForecastRVAdapter forecastRVAdapter;

    private String wLocation;
    private String wTemp;
    private String wUnits;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.frag_weather, null);

        locationTV = view.findViewById(R.id.locationTV);
        tempTV = view.findViewById(R.id.tempTV);
        unitTV = view.findViewById(R.id.unitsTV);
        wDesc = view.findViewById(R.id.wDesc);
        wIcon = view.findViewById(R.id.wIconIV);

        forecastRV = view.findViewById(R.id.weather_daily_list);
        // Four columns, so forecast days wrap into rows of four. A fixed size lets the list skip
        // re-measuring itself when its items change.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        forecastRV.setLayoutManager(layoutManager);
        forecastRV.setHasFixedSize(true);

        forecastRVAdapter = new ForecastRVAdapter(getContext(), MainActivity.forecastDays);
        forecastRV.setAdapter(forecastRVAdapter);

        locationTV.setText(MainActivity.wLocation);

        String desc = MainActivity.wDesc;

        StringBuffer buffer = new StringBuffer();
        // Splits on single spaces and upper-cases the first letter of each word, leaving the rest
        // as given. For example, light rain becomes Light Rain, with one trailing space.
        String[] words = desc.split(" ");

        for (String word : words) {
            char[] ch = word.trim().toCharArray();

            ch[0] = Character.toUpperCase(ch[0]);

            String str = new String(ch);

            buffer.append(str).append(" ");
        }

        wDesc.setText(buffer.toString());

        tempTV.setText(MainActivity.wTemp);
        // The degree sign is put in front of the unit text, so a unit C is shown as °C.
        unitTV.setText("\u00B0" + MainActivity.wUnits);

        // Codes ending in d select day drawables and codes ending in n select night ones. A code
        // not listed here leaves the image set in the layout.
        if (MainActivity.wIcon.equals("01d")) {
            wIcon.setImageResource(R.drawable.day_clear_sky);
        } else if (MainActivity.wIcon.equals("01n")) {
            wIcon.setImageResource(R.drawable.night_clear_sky);
        } else if (MainActivity.wIcon.equals("02d")) {
            wIcon.setImageResource(R.drawable.day_few_clouds);
        } else if (MainActivity.wIcon.equals("02n")) {
            wIcon.setImageResource(R.drawable.night_few_clouds);
        } else if (MainActivity.wIcon.equals("03d")) {
            wIcon.setImageResource(R.drawable.day_scattered_clouds);
        } else if (MainActivity.wIcon.equals("03n")) {
            wIcon.setImageResource(R.drawable.night_scattered_clouds);
        } else if (MainActivity.wIcon.equals("04d")) {
            wIcon.setImageResource(R.drawable.day_broken_clouds);
        } else if (MainActivity.wIcon.equals("04n")) {
            wIcon.setImageResource(R.drawable.night_broken_clouds);
        } else if (MainActivity.wIcon.equals("09d")) {
            wIcon.setImageResource(R.drawable.day_shower_rain);
        } else if (MainActivity.wIcon.equals("09n")) {
            wIcon.setImageResource(R.drawable.night_shower_rain);
        } else if (MainActivity.wIcon.equals("10d")) {
            wIcon.setImageResource(R.drawable.day_rain);
        } else if (MainActivity.wIcon.equals("10n")) {
            wIcon.setImageResource(R.drawable.night_rain);
        } else if (MainActivity.wIcon.equals("11d")) {
            wIcon.setImageResource(R.drawable.day_thunderstorm);
        } else if (MainActivity.wIcon.equals("11n")) {
            wIcon.setImageResource(R.drawable.night_thunderstorm);
        } else if (MainActivity.wIcon.equals("13d")) {
            wIcon.setImageResource(R.drawable.day_snow);
        } else if (MainActivity.wIcon.equals("13n")) {
            wIcon.setImageResource(R.drawable.night_snow);
        } else if (MainActivity.wIcon.equals("50d")) {
            wIcon.setImageResource(R.drawable.day_mist);
        } else if (MainActivity.wIcon.equals("50n")) {
            wIcon.setImageResource(R.drawable.night_mist);
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(view);

        Dialog dialog;
        dialog = builder.create();
        dialog.show();

        return dialog;
    }
}
