// Stand-in for the new Places SDK Autocomplete widget: IntentBuilder makes the Intent that opens
// the stand-in AutocompleteActivity; getPlaceFromIntent / getStatusFromIntent read its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_MODE = "places.autocomplete.mode";
    static final String EXTRA_FIELDS = "places.autocomplete.fields";
    static final String EXTRA_COUNTRY = "places.autocomplete.country";
    static final String EXTRA_PLACE = "places.autocomplete.place";
    static final String EXTRA_STATUS_CODE = "places.autocomplete.status_code";
    static final String EXTRA_STATUS_MESSAGE = "places.autocomplete.status_message";

    private Autocomplete() {
    }

    /**
     * Only mode, fields and country are kept; the SDK's builder also has setInitialQuery,
     * setLocationBias and setTypesFilter, which this stub lacks.
     */
    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /** ISO 3166-1 alpha-2 code; null for any country. */
        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            String[] names = new String[fields.size()];
            for (int i = 0; i < names.length; i++) names[i] = fields.get(i).name();
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode.name());
            intent.putExtra(EXTRA_FIELDS, names);
            intent.putExtra(EXTRA_COUNTRY, country);
            return intent;
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) throw new IllegalArgumentException("Intent expected to contain a Place, but doesn't.");
        return place;
    }

    public static Status getStatusFromIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_STATUS_CODE)) {
            throw new IllegalArgumentException("Intent expected to contain a Status, but doesn't.");
        }
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
