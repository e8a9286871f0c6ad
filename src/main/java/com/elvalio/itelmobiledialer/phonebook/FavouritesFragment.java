/*
 * Contact list page whose selection STARRED = 1 keeps only starred contacts; refreshFavourites
 * reruns ContactListFragment's reload.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.provider.ContactsContract.Contacts;

/** The starred contacts. */
public class FavouritesFragment extends ContactListFragment {

    public FavouritesFragment() {
        super(Contacts.STARRED + " = 1");
    }

    public final void refreshFavourites() {
        reload();
    }
}
