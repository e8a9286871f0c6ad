/*
 * Shows one contact. onCreateView inflates phonebook_details and, when arguments are set, fills it
 * through updateDetails; a host may also call updateDetails later with a new bundle. Tapping a
 * number stores it in selectedNumber and reveals the option buttons. The call button dials through
 * the parent RootActivity, and the message button opens SendMessageActivity for the stored number.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/**
 * A contact's name and numbers. Tapping a number shows the options for it (call, message) in
 * show_options_layout; back hides them again (PhoneBookContainerActivity).
 */
public class ShowDetailsFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Bundle keys shared with the list pages that build the details bundle: NAME holds a string
     * and NUMBERS an ArrayList of strings.
     */
    static final String NAME = "name";
    static final String NUMBERS = "numbers";

    private TextView nameView;
    private ListView numberList;
    private View optionsLayout;
    /**
     * Number last tapped, read by both option buttons; it stays null until a number is tapped.
     */
    private String selectedNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phonebook_details, container, false);
        nameView = (TextView) view.findViewById(R.id.name);
        numberList = (ListView) view.findViewById(R.id.phoneno);
        optionsLayout = view.findViewById(R.id.show_options_layout);
        numberList.setOnItemClickListener(this);
        view.findViewById(R.id.details_call).setOnClickListener(this);
        view.findViewById(R.id.details_message).setOnClickListener(this);
        // A page made with arguments shows them at once; without arguments it stays empty until
        // updateDetails is called.
        if (getArguments() != null) {
            updateDetails(getArguments());
        }
        return view;
    }

    /** Shows the contact of the bundle (NAME, NUMBERS), with the options hidden. */
    public final void updateDetails(Bundle bundle) {
        // Uses the views bound in onCreateView, so it must not run before the view exists or
        // nameView is still null.
        nameView.setText(bundle.getString(NAME));
        numberList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                bundle.getStringArrayList(NUMBERS)));
        // Hidden again so that options opened for the previous contact's number do not stay open
        // over the new list.
        optionsLayout.setVisibility(View.GONE);
        numberList.setClickable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds plain strings, so the item at the position is the number itself.
        selectedNumber = (String) parent.getItemAtPosition(position);
        optionsLayout.setVisibility(View.VISIBLE);
        numberList.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Only the call and message buttons get this listener, so any other id is the message
        // button; the call goes to getActivity().getParent(), which must be a RootActivity.
        if (v.getId() == R.id.details_call) {
            ((RootActivity) getActivity().getParent()).dialNumber(selectedNumber);
        } else {
            // SendMessageActivity receives the chosen number in the extra "number".
            startActivity(new Intent(getActivity(), SendMessageActivity.class).putExtra("number", selectedNumber));
        }
    }
}
