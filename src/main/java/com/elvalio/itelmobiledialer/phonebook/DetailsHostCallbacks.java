package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the activity hosting the phone book: shows a contact's details, given the bundle
 * a list page builds (ShowDetailsFragment.NAME and ShowDetailsFragment.NUMBERS).
 */
interface DetailsHostCallbacks {
    void showDetails(Bundle bundle);
}
