/*
 * Lists the numbers that SubscribedNumbersLoader reads from ContactDatabase, through the support
 * loader manager. onActivityCreated builds a two-line cursor adapter and starts loader 0;
 * onLoadFinished swaps the new cursor in and onLoaderReset drops it. The fragment is its own view
 * binder, so an empty name falls back to the number. A tap builds a details bundle with the row's
 * name and its one number and hands it to the hosting activity, which must implement
 * DetailsHostCallbacks.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The numbers known to the IM service (ContactDatabase), each with its contact name. A tap opens
 * the number in the details screen.
 */
public class SubscribedNumbersFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SimpleCursorAdapter.ViewBinder {
    private SimpleCursorAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor; the name and number columns map to the two text
        // lines, and flag 0 registers no content observer on the cursor.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        adapter.setViewBinder(this);
        setListAdapter(adapter);
        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
        // instead of creating another.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SubscribedNumbersLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor, which is left to the loader that owns it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /** A number with no contact shows itself in the name line. */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int column) {
        // Runs for both columns. A name that is null or empty shows the number instead, so a row
        // with an empty name and number 100 shows 100 on both lines; returning true tells the
        // adapter the view is already bound.
        String text = cursor.getString(column);
        ((TextView) view).setText(text == null || text.length() == 0 ? cursor.getString(cursor.getColumnIndex("number")) : text);
        return true;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is its cursor moved to this row, so the columns are read straight
        // from it.
        Cursor row = (Cursor) l.getItemAtPosition(position);
        String number = row.getString(row.getColumnIndex("number"));
        String name = row.getString(row.getColumnIndex("name"));
        ArrayList<String> numbers = new ArrayList<String>();
        numbers.add(number);
        Bundle bundle = new Bundle();
        // A null name is replaced by the number, and the details page gets a list holding just
        // this one number.
        bundle.putString(ShowDetailsFragment.NAME, name == null ? number : name);
        bundle.putStringArrayList(ShowDetailsFragment.NUMBERS, numbers);
        ((DetailsHostCallbacks) getActivity()).showDetails(bundle);
    }
}
