// Stand-in for the new Places SDK autocomplete screen: a plain Activity with a text field and the
// list of places of the places stand-in (com.lorbefen.layers.stub.PlacesData) that match what is
// typed (every word in the name, address or keywords; in the country asked for, if any). A tap on
// a row returns RESULT_OK with the Place, holding only the fields asked for; Back returns
// RESULT_CANCELED; RESULT_ERROR with a Status when Places was not initialized. The text field has
// the id android.R.id.edit and the list android.R.id.list.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.lorbefen.layers.stub.PlacesData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private static final int MAX_PREDICTIONS = 5;

    private final List<PlacesData.Entry> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private List<String> fields;
    private String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            Intent error = new Intent();
            error.putExtra(Autocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.DEVELOPER_ERROR);
            error.putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "Places must be initialized.");
            setResult(RESULT_ERROR, error);
            finish();
            return;
        }
        String[] names = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        fields = names != null ? Arrays.asList(names) : new ArrayList<String>();
        country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setHint("Search");
        query.setSingleLine(true);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(query, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(shown.get(position));
            }
        });
    }

    private void show(String text) {
        shown.clear();
        // Predictions come from the local PlacesData list, at most five, rather than from the
        // Places web service that the SDK's screen queries.
        shown.addAll(PlacesData.autocomplete(text, country, MAX_PREDICTIONS));
        adapter.clear();
        for (PlacesData.Entry e : shown) {
            adapter.add(e.name + "\n" + (e.address != null ? e.address : ""));
        }
        adapter.notifyDataSetChanged();
    }

    private void pick(PlacesData.Entry e) {
        Place.Builder b = Place.builder();
        if (fields.contains(Place.Field.ID.name())) b.setId(e.placeId);
        if (fields.contains(Place.Field.NAME.name())) b.setName(e.name);
        if (fields.contains(Place.Field.ADDRESS.name())) b.setAddress(e.address);
        if (fields.contains(Place.Field.LAT_LNG.name())) b.setLatLng(new LatLng(e.lat, e.lng));
        if (fields.contains(Place.Field.RATING.name()) && e.rating > 0) b.setRating(e.rating);
        if (fields.contains(Place.Field.PHONE_NUMBER.name())) b.setPhoneNumber(e.phone);
        if (fields.contains(Place.Field.WEBSITE_URI.name()) && e.website != null) b.setWebsiteUri(Uri.parse(e.website));
        Intent result = new Intent();
        result.putExtra(Autocomplete.EXTRA_PLACE, b.build());
        setResult(RESULT_OK, result);
        finish();
    }
}
