package com.lorbefen.layers.adapter;

/**
 * Only the type of an unused field in MembersFragment; contacts who use the app are listed by
 * MemberAdapter.
 */
public class ContactsAdapter {
}
