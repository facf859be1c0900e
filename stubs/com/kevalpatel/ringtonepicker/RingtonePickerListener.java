// Stand-in for RingtonePicker's listener (com.kevalpatel.ringtonepicker).
package com.kevalpatel.ringtonepicker;

import android.net.Uri;

/** Gets the tone the user confirmed in RingtonePickerDialog. */
public interface RingtonePickerListener {
    void OnRingtoneSelected(String ringtoneName, Uri ringtoneUri);
}
