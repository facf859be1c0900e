package com.lorbefen.layers.adapter;

/**
 * Only the type of an unused field in NotifSettActivity; the notification settings list itself is
 * ExpandableListAdapter.
 */
public class ExpListAdapter {
}
