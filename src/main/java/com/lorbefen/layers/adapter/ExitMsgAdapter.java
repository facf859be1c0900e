package com.lorbefen.layers.adapter;

import android.content.Context;

/**
 * Spinner adapter for the preset replies sent on exit, R.array.exitRpl_type; rows as in
 * EntryMsgAdapter.
 */
public class ExitMsgAdapter extends EntryMsgAdapter {

    public ExitMsgAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
