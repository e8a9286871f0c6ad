/*
 * Contact list page built with a null selection, unlike the starred-only favourites page;
 * refreshContacts reruns the parent's reload.
 */
package com.elvalio.itelmobiledialer.phonebook;

/** All contacts. */
public class ContactsFragment extends ContactListFragment {

    public ContactsFragment() {
        super(null);
    }

    public final void refreshContacts() {
        reload();
    }
}
