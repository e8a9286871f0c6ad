/*
 * Lists the device contacts that match the selection each subclass passes in, sorted by display
 * name, through a CursorLoader feeding a SimpleCursorAdapter. The loader starts in
 * onActivityCreated and reload() can run it again; its cursor is swapped into the adapter and
 * released on reset. A tap queries the contact's phone numbers and hands the name and numbers to
 * the host activity's details screen.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A phone book page of the device's contacts (those matching the selection), by name. A tap opens
 * the contact's numbers in the details screen.
 */
abstract class ContactListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final String selection;
    private SimpleCursorAdapter adapter;

    ContactListFragment(String selection) {
        this.selection = selection;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /** Loads the page again. */
    final void reload() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The column order matters, since onListItemClick reads the name as column 1 of this
        // projection.
        return new CursorLoader(getActivity(), Contacts.CONTENT_URI,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, selection, null, Contacts.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<String> numbers = new ArrayList<String>();
        // The row id is the contact's _ID, which filters the phone rows; this query runs on the UI
        // thread.
        Cursor phones = getActivity().getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
                Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
        // A null cursor leaves the number list empty, and the details screen still opens with the
        // name.
        if (phones != null) {
            while (phones.moveToNext()) {
                numbers.add(phones.getString(0));
            }
            phones.close();
        }
        // The host activity must implement DetailsHostCallbacks, or the cast that passes this
        // bundle throws.
        Bundle bundle = new Bundle();
        bundle.putString(ShowDetailsFragment.NAME, ((Cursor) l.getItemAtPosition(position)).getString(1));
        bundle.putStringArrayList(ShowDetailsFragment.NUMBERS, numbers);
        ((DetailsHostCallbacks) getActivity()).showDetails(bundle);
    }
}
