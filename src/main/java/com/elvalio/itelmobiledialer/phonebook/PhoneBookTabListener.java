package com.elvalio.itelmobiledialer.phonebook;

/**
 * Asks the phone book to refresh a page after the details pane changed a contact: 1 for the
 * contacts page, 2 for the favourites page.
 */
interface PhoneBookTabListener {
    void onDetailsTabRequested(int fragmentID);
}
