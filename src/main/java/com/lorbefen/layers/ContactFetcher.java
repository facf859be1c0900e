/*
 * Reads each device contact's id and display name from the contacts provider, then attaches their
 * phone numbers with a readable type label. fetchAll queries the contacts, keeping each Contact
 * both in the returned list and in a map keyed by contact id; matchContactNumbers then walks the
 * phone table and adds numbers through that map. Because the list and the map share the same
 * Contact objects, numbers added through the map show up in the returned list. Both queries run
 * synchronously on the calling thread through CursorLoader.loadInBackground.
 */
package com.lorbefen.layers;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.CursorLoader;

import com.lorbefen.layers.model.Contact;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactFetcher {

    private final Context context;
    protected String TAG = ContactFetcher.class.getSimpleName();

    public ContactFetcher(Context c) {
        super();
        this.context = c;
    }

    public ArrayList<Contact> fetchAll(){

        String[] projectionFields = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        ArrayList<Contact> listContacts = new ArrayList<Contact>();
        Map<String, Contact> contactsMap = new HashMap<String, Contact>();

        CursorLoader cursorLoader = new CursorLoader(context,
                ContactsContract.Contacts.CONTENT_URI,
                projectionFields, // the columns to retrieve
                null, // the selection criteria (none)
                null, // the selection args (none)
                null // the sort order (default)
        );

        Cursor c = cursorLoader.loadInBackground();

        // With no contacts the map stays empty, so the phone pass still runs but matches nothing
        // and an empty list is returned.
        if (c.getCount() > 0) {
            contactsMap = new HashMap<String, Contact>(c.getCount()); // instantiate the map with the cursor count

            if (c.moveToFirst()) {
                // loop through the cursor
                int indexID = c.getColumnIndex(ContactsContract.Contacts._ID); // avoid fetching the index at each
                // interaction in the loop

                int indexDisplayName = c.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME);

                String id, displayName;

                do {
                    id = c.getString(indexID);
                    displayName = c.getString(indexDisplayName);
                    Contact newContact = new Contact(id, displayName);
                    contactsMap.put(id, newContact);
                    listContacts.add(newContact);
                } while (c.moveToNext());
            }
        }
        c.close();
        // Runs after the contacts cursor is closed; it opens its own cursor over the phone table.
        matchContactNumbers(contactsMap);

        return listContacts;
    }

    /**
     * Adds each phone row's number to the Contact in contactsMap whose id equals the row's
     * CONTACT_ID, skipping rows whose id is not in the map. A contact with three numbers gets
     * three addNumber calls, in cursor order.
     */
    public void matchContactNumbers(Map<String, Contact> contactsMap) {
        // Get numbers
        final String[] numberProjection = new String[] {
                Phone.NUMBER,
                Phone.TYPE,
                Phone.CONTACT_ID,
        };

        Cursor phone = new CursorLoader(context,
                Phone.CONTENT_URI,
                numberProjection,
                null,
                null,
                null).loadInBackground();

        if (phone.moveToFirst()) {
            final int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
            final int contactTypeColumnIndex = phone.getColumnIndex(Phone.TYPE);
            final int contactHashColumnIndex = phone.getColumnIndex(Phone.CONTACT_ID);
            String number;

            // Match all the phone numbers with the contacts
            while (phone.isAfterLast() == false) {
                number = phone.getString(contactNumberColumnIndex);
                String  _id = phone.getString(contactHashColumnIndex);
                Contact contact = contactsMap.get(_id);
                if (contact == null) {
                    // The cursor must advance before continue, or the loop would read the same row
                    // forever.
                    phone.moveToNext();
                    continue;
                }

                // Get the label for the type of number
                int type = phone.getInt(contactTypeColumnIndex);
                // getTypeLabel returns the standard label for the type, such as Mobile for
                // TYPE_MOBILE, and the passed label Custom for TYPE_CUSTOM.
                String typename = Phone.getTypeLabel(context.getResources(), type, "Custom").toString();
                PhoneNumberUtil.createInstance(context);

                contact.addNumber(number, typename);
                phone.moveToNext();
            }
        }
        phone.close();
    }
}
