/*
 * Hosts the phone book inside a parent RootActivity. onCreate adds PhoneBookFrargment to
 * fragment_container on first creation only. showDetails either updates an existing details pane
 * or puts a ShowDetailsFragment into the container on the back stack. Back presses on the details
 * screen first hide a visible options layout, then fall to the fragment back stack. Any other case
 * goes to the parent's handleChildBackPressed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public class PhoneBookContainerActivity extends FragmentActivity implements
        DetailsHostCallbacks{
    private PhoneBookFrargment phoneBookFragment;

    @Override
    public final void showDetails(Bundle bundle) {
        ShowDetailsFragment fragment = (ShowDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.showdetails_fragment);
        if (fragment != null) {
            fragment.updateDetails(bundle);
        } else {

            fragment = new ShowDetailsFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment,
                    "showDetailsFragment");
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }
    /**
     * Runs the same check as onBackPressed but can be called directly. It hides a visible options
     * layout and makes the number list clickable again, or otherwise goes back like a back press.
     * It does nothing when there is no details fragment or no options layout.
     */
    public final void dismissDetailsOptions()
    {
        boolean showDetailsON;
        if (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
                || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null)
            showDetailsON = true;
        else
            showDetailsON = false;
        if(showDetailsON) {
            final View optionsLayout = findViewById(R.id.show_options_layout);
            final ListView lv = (ListView)findViewById(R.id.phoneno);
            if(optionsLayout != null ) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    // Expects the number list to be present whenever the options layout is, and
                    // re-enables taps on it.
                    lv.setClickable(true);
                } else {
                    super.onBackPressed();
                }
            }

        }
    }

    // Dismisses the options on a back press on the details screen
    @Override
    public void onBackPressed() {
        boolean showDetailsON;

        if (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
                || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null)
            showDetailsON = true;
        else
            showDetailsON = false;

        if (showDetailsON) {
            final View optionsLayout = findViewById(R.id.show_options_layout);
            final ListView lv = (ListView)findViewById(R.id.phoneno);
            if(optionsLayout != null ) {
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                    lv.setClickable(true);
                    return;
                } else {
                    super.onBackPressed();
                    return;
                }

            }
        }
        ((RootActivity)getParent()).handleChildBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);


        // Only some layouts contain fragment_container; without it the title view is hidden and no
        // list fragment is added.
        if(findViewById(R.id.fragment_container) != null)
        {
            // After a restore the fragment manager recreates the fragment it had, so adding
            // another one would make a duplicate.
            if(savedInstanceState != null)
            {
                return;
            }

            phoneBookFragment = new PhoneBookFrargment();

            phoneBookFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    phoneBookFragment).commit();
        }
        else
        {
            findViewById(R.id.title).setVisibility(View.GONE);
        }

    }

}
