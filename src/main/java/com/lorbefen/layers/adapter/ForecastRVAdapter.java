/*
 * Fills a RecyclerView grid with one cell per day from a list of string maps. onCreateViewHolder
 * inflates forecast_item, and the holder finds its day, icon and temperature views once.
 * onBindViewHolder then reads the map at that position, appends a degree sign to the temperature
 * and turns the icon code into a drawable through the static iconFor.
 */
package com.lorbefen.layers.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbefen.layers.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Weather forecast grid: one cell per day with its label ("day", e.g. "Mon"), the picture for its
 * weather icon code ("icon", e.g. "01d") and its temperature ("temp", e.g. "12").
 */
public class ForecastRVAdapter extends RecyclerView.Adapter<ForecastRVAdapter.ForecastViewHolder> {
    protected String TAG = ForecastRVAdapter.class.getSimpleName();
    private Context context;
    /**
     * May be null, in which case getItemCount reports no cells. The list is held by reference, so
     * changes to it only show after the adapter is notified.
     */
    private ArrayList<HashMap<String, String>> forecastDays;

    public ForecastRVAdapter(Context context, ArrayList<HashMap<String, String>> forecastDays) {
        this.context = context;
        this.forecastDays = forecastDays;
    }

    @NonNull
    @Override
    public ForecastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_item, parent, false);
        return new ForecastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ForecastViewHolder holder, int position) {
        HashMap<String, String> day = forecastDays.get(position);
        holder.dayTv.setText(day.get("day"));
        // A missing "temp" key still shows text, because string concatenation turns null into
        // "null", giving "null°"; a present "12" shows "12°".
        holder.tempTv.setText(day.get("temp") + "\u00B0");
        int icon = iconFor(day.get("icon"));
        // 0 means no mapping, so the image is cleared; without this, a recycled cell would keep
        // the previous day's icon.
        if (icon != 0) {
            holder.iconIv.setImageResource(icon);
        } else {
            holder.iconIv.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        if (forecastDays != null) {
            return forecastDays.size();
        } else {
            return 0;
        }
    }

    /**
     * The picture for an OpenWeatherMap icon code, the same mapping WeatherDialog uses for the
     * current weather: codes ending in "d" get day art, "n" night art. 0 for an unknown code.
     */
    public static int iconFor(String code) {
        // A missing "icon" key arrives here as null. It is handled before the switch because
        // switching on a null String throws NullPointerException.
        if (code == null) {
            return 0;
        }
        // Matching is exact and case-sensitive: "01D" or "1d" falls to default and returns 0.
        switch (code) {
            case "01d": return R.drawable.day_clear_sky;
            case "01n": return R.drawable.night_clear_sky;
            case "02d": return R.drawable.day_few_clouds;
            case "02n": return R.drawable.night_few_clouds;
            case "03d": return R.drawable.day_scattered_clouds;
            case "03n": return R.drawable.night_scattered_clouds;
            case "04d": return R.drawable.day_broken_clouds;
            case "04n": return R.drawable.night_broken_clouds;
            case "09d": return R.drawable.day_shower_rain;
            case "09n": return R.drawable.night_shower_rain;
            case "10d": return R.drawable.day_rain;
            case "10n": return R.drawable.night_rain;
            case "11d": return R.drawable.day_thunderstorm;
            case "11n": return R.drawable.night_thunderstorm;
            case "13d": return R.drawable.day_snow;
            case "13n": return R.drawable.night_snow;
            case "50d": return R.drawable.day_mist;
            case "50n": return R.drawable.night_mist;
            default: return 0;
        }
    }

    /**
     * Each holder looks up its views once, and they are reused on every later bind.
     */
    public class ForecastViewHolder extends RecyclerView.ViewHolder {
        TextView dayTv;
        ImageView iconIv;
        TextView tempTv;

        public ForecastViewHolder(@NonNull View itemView) {
            super(itemView);
            dayTv = itemView.findViewById(R.id.forecastDay);
            iconIv = itemView.findViewById(R.id.forecastIcon);
            tempTv = itemView.findViewById(R.id.forecastTemp);
        }
    }
}
