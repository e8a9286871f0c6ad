/*
 * Shows the message history list, fed by loader 0 through a HistoryCursorAdapter, with a search
 * box, a group-creation button and an edit mode in which rows are picked for deletion. onCreate
 * starts the loader and registers a local receiver for message broadcasts. onCreateView inflates
 * the layout and the selection lists, and onActivityCreated then builds the adapter and auto-load
 * scroll listener on the inflated root. Each load result is swapped into the adapter and compared
 * with requestedCount to decide whether a page was added or loading is complete. Deleting goes
 * through ContactDatabase and is followed by a loader restart.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.util.AutoLoadScrollListener;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener{

    EditText searchField;
    ListView historyList;
    android.support.v4.widget.CursorAdapter historyAdapter;
    private ViewGroup rootView = null;
    private Handler handler = null;
    Bundle savedState = null;
    int savedPosition = 0;
    /**
     * Starts at 1 and is bumped each time a load delivers a new requestedCount.
     */
    private int loadGeneration = 1;
    private final int pageSize = 50;
    /**
     * requestedCount is the row count asked for and loadedCount the count last delivered;
     * onLoadFinished treats a difference between them as a new page.
     */
    int requestedCount = 0;
    private int loadedCount = 0;
    int savedOffset = 0;
    boolean loadComplete = false;
    /**
     * Numbers and group ids picked in edit mode; created in onCreateView and joined into comma
     * lists when the action button is pressed.
     */
    ArrayList selectedNumbers = null;
    ArrayList selectedGroupIds = null;
    CheckBox selectAllCheckBox;
    private boolean loading = false;
    Cursor cursor = null;
    boolean editMode = false;
    String lastQuery;
    private LinearLayout selectAllHeader;
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);
    private AutoLoadScrollListener scrollListener;
    HashMap contactNames;
    HashMap contactPhotos;

    public HistoryFragment() {
    }

    /**
     * Opens people selection with group naming enabled; the result comes back to onActivityResult
     * under request code 1001.
     */
    static void openPeopleSelection(HistoryFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class);
        intent.putExtra("showgroupname", true);
        fragment.startActivityForResult(intent, 1001);
    }

    /**
     * Uses the search field's window token, so onCreateView must have run first.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);
        searchField = (EditText) rootView.findViewById(R.id.searchText);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        ImageButton createGroupButton = (ImageButton) rootView.findViewById(R.id.create_group_button);
        createGroupButton.setOnClickListener(new CreateGroupClickListener(this));
        Button actionButton = (Button) rootView.findViewById(R.id.take_action);
        actionButton.setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectedNumbers = new ArrayList();
        selectedGroupIds = new ArrayList();

        return rootView;
    }

    /**
     * Entering edit mode needs at least one row in cursor; leaving it always goes through
     * exitEditMode.
     */
    public final void toggleEditMode() {
        if(editMode) {
            exitEditMode();
        } else if(cursor.getCount()!=0) {
            editMode = true;
            selectAllHeader.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            // Switches the activity's delete button to the delete icon while editing; exitEditMode
            // restores the menu icon.
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
            // Redraws every row so the adapter shows them under the new mode.
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED for request 1001 are handled; on OK the chosen
        // numbers go to SendMessageActivity as a String array with create_group set, even when
        // just one number was chosen.
        if(requestCode == 1001)
            if(resultCode == Activity.RESULT_OK)
            {
                ArrayList selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                Log.d("MobileDialer", (new StringBuilder()).append("Selected numbers ").append(selectedNumbers).toString());
                Intent imsintent = new Intent(getActivity(), SendMessageActivity.class);
                imsintent.putExtra("selectednumbers", (String[])selectedNumbers.toArray(new String[selectedNumbers.size()]));
                imsintent.putExtra("groupname", groupName);
                imsintent.putExtra("create_group", true);
                startActivity(imsintent);
            } else
            if(resultCode == Activity.RESULT_CANCELED)
                Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Loader id 0 is the one restarted after deletions in onClick; this fragment supplies its
        // callbacks.
        getLoaderManager().initLoader(0, null, this);
        // Registered here; the matching unregister is in onDestroy().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the adapter's cursor so it stops reading from the cursor the loader is releasing.
        historyAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor=(Cursor) data;
        historyAdapter.swapCursor(cursor);
        // A mismatch means a larger page was requested: the list returns to the saved scroll spot
        // and the counts are synced, e.g. requested 100 after 50 loaded restores the position and
        // sets loadedCount to 100; a later result with both at 100 marks loading complete.
        if (loadedCount != requestedCount){
            historyList.setSelectionFromTop(savedPosition, savedOffset);
            loadedCount = requestedCount;
            loadGeneration++;
            loadComplete = false;
        } else
            loadComplete = true;
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(this, getActivity());
    }

    /**
     * Does nothing unless edit mode is on, so onResume and onClick can call it at any time.
     */
    public final void exitEditMode() {
        if(editMode) {
            editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();
        historyList = (ListView) rootView.findViewById(R.id.ims_history);
        // The list is looked up from rootView, which onCreateView filled, so the adapter and
        // scroll listener are built here rather than earlier.
        historyAdapter = new HistoryCursorAdapter(this);
        scrollListener = new AutoLoadScrollListener(historyAdapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(historyAdapter);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.take_action:
                String numbers = "";
                String groupIds = "";
                // Joins with commas and no leading comma, e.g. ["111","222"] gives "111,222"; an
                // empty list leaves "".
                for(int i = 0; i < selectedNumbers.size(); i++)
                    if(numbers.length() == 0)
                        numbers = "" + selectedNumbers.get(i);
                    else
                        numbers = (new StringBuilder()).append(numbers).append(",").append(selectedNumbers.get(i)).toString();

                for(int i = 0; i < selectedGroupIds.size(); i++)
                    if(groupIds.length() == 0)
                        groupIds = "" + selectedGroupIds.get(i);
                    else
                        groupIds = (new StringBuilder()).append(groupIds).append(",").append(selectedGroupIds.get(i)).toString();

                // With select-all checked every message and contact message is deleted; otherwise
                // only the joined numbers and group ids are.
                if(selectAllCheckBox.isChecked())
                {
                    ContactDatabase.getInstance(getActivity()).deleteAllMessages();
                    ContactDatabase.getInstance(getActivity()).deleteAllContactMessages();
                } else
                {
                    ContactDatabase.getInstance(getActivity()).deleteMessages(numbers);
                    ContactDatabase.getInstance(getActivity()).deleteContactMessages(groupIds);
                }
                ((IMSFragmentActivity)getActivity()).refreshRoot();
                // Restarting loader 0 re-queries the list after deleting; exitEditMode then
                // restores the normal look.
                getLoaderManager().restartLoader(0, null, this);
                exitEditMode();
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Edit mode is dropped each time the screen returns.
        exitEditMode();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
    }
}
