// Stand-in for CountryCodePicker (com.hbb20): a Spinner of countries with their dialling codes,
// taken from libphonenumber-android's calling-code table. It starts on the SIM/network country,
// else the default locale's country, else US.
package com.hbb20;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A plain Spinner here; the real picker is a RelativeLayout that shows the chosen country and
 * opens a searchable country dialog.
 */
public class CountryCodePicker extends Spinner {

    /** Called when the user picks another country. */
    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private static final class Country {
        final String nameCode;   // ISO region, e.g. "DE"
        final int phoneCode;     // e.g. 49
        final String name;

        Country(String nameCode, int phoneCode) {
            this.nameCode = nameCode;
            this.phoneCode = phoneCode;
            this.name = new Locale("", nameCode).getDisplayCountry();
        }

        @Override
        public String toString() {
            return name + " (" + nameCode + ") +" + phoneCode;
        }
    }

    private static List<Country> countries;

    private OnCountryChangeListener listener;
    private EditText carrierNumberEditText;
    private int lastPosition = -1;

    public CountryCodePicker(Context context) {
        super(context);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private static synchronized List<Country> countries(Context context) {
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.createInstance(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
            List<Country> list = new ArrayList<>();
            for (int code : util.getSupportedCallingCodes()) {
                for (String region : util.getRegionCodesForCountryCode(code)) {
                    if (region.length() == 2 && !PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region)) {
                        list.add(new Country(region, code));
                    }
                }
            }
            Collections.sort(list, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
            countries = list;
        }
        return countries;
    }

    private void init(Context context) {
        final List<Country> list = countries(context);
        setAdapter(new ArrayAdapter<Country>(context, android.R.layout.simple_spinner_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Country c = getItem(position);
                view.setText(c.nameCode + " +" + c.phoneCode);
                return view;
            }
        });
        ((ArrayAdapter<?>) getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        String region = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            region = tm.getSimCountryIso();
            if (region == null || region.isEmpty()) region = tm.getNetworkCountryIso();
        }
        if (region == null || region.isEmpty()) region = Locale.getDefault().getCountry();
        if (!selectNameCode(region)) selectNameCode("US");
        lastPosition = getSelectedItemPosition();
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == lastPosition) return;
                lastPosition = position;
                if (listener != null) listener.onCountrySelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private boolean selectNameCode(String nameCode) {
        if (nameCode == null) return false;
        List<Country> list = countries(getContext());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).nameCode.equalsIgnoreCase(nameCode)) {
                setSelection(i);
                return true;
            }
        }
        return false;
    }

    private Country selected() {
        Object item = getSelectedItem();
        return item instanceof Country ? (Country) item : countries(getContext()).get(0);
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    /** The selected country's calling code without "+", e.g. "49". */
    public String getSelectedCountryCode() {
        return String.valueOf(selected().phoneCode);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selected().phoneCode;
    }

    /** The selected country's ISO code, e.g. "DE". */
    public String getSelectedCountryNameCode() {
        return selected().nameCode;
    }

    public void registerCarrierNumberEditText(EditText editText) {
        // Only stores the field for getFullNumberWithPlus; the real picker also attaches a watcher
        // that formats the number while it is typed and tracks whether it is valid.
        this.carrierNumberEditText = editText;
    }

    /** "+" code and the digits of the registered number field (just "+<code>" without one). */
    public String getFullNumberWithPlus() {
        String carrier = carrierNumberEditText == null ? ""
                : carrierNumberEditText.getText().toString().replaceAll("[^0-9]", "");
        return getSelectedCountryCodeWithPlus() + carrier;
    }
}
