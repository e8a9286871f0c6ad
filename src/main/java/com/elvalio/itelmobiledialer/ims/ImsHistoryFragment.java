/*
 * Hosts the message history list: a loader supplies a cursor that ImsHistoryAdapter binds, and the
 * adapter grows the list page by page by restarting loader 0 when the last row is bound. onCreate
 * starts the loader, onCreateView builds the search box, the group button, the action button and
 * the select-all header, and onActivityCreated creates the adapter and wires the list. Selection
 * mode shows checkboxes. The take-action button deletes either every message or the selected ids,
 * then refreshes this list and the activity's root. The scroll, paging and selection fields are
 * package-visible and shared with the adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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

public final class ImsHistoryFragment extends Fragment
    implements android.support.v4.app.LoaderManager.LoaderCallbacks, android.view.View.OnClickListener
{

    EditText searchText;
    ListView historyList;
    /**
     * Created in onActivityCreated; onLoadFinished, onLoaderReset and the selection-mode methods
     * all use it.
     */
    android.support.v4.widget.CursorAdapter adapter;
    private ViewGroup rootView;
    private Handler handler;
    /**
     * The bundle from onCreate, which the adapter passes to getLayoutInflater.
     */
    Bundle savedArgs;
    /**
     * Written by the adapter on every bind and read by onLoadFinished to restore the scroll
     * position.
     */
    int firstVisiblePosition;
    /**
     * Counts loads that changed rowCount, starting at 1.
     */
    private int loadCount;
    private final int pageSize = 50;
    CheckBox selectAllCheckBox;
    /**
     * Row count of the latest load; the adapter treats position rowCount - 1 as the last loaded
     * row.
     */
    int rowCount;
    private int lastRowCount;
    int scrollOffset;
    /**
     * Set by a load that leaves rowCount equal to lastRowCount, which stops the adapter from
     * asking for more.
     */
    boolean reachedEnd;
    /**
     * Ids of checked rows. The adapter compares them with each row's groupId, and onClick joins
     * them for deletion.
     */
    ArrayList selectedIds;
    private boolean pendingLoad;
    String query;
    Cursor cursor;
    /**
     * While true, the adapter shows a checkbox on each row.
     */
    boolean selectionMode;
    private AutoLoadScrollListener scrollListener;
    private LinearLayout selectAllHeader;

    public ImsHistoryFragment()
    {
        rootView = null;
        handler = null;
        savedArgs = null;
        firstVisiblePosition = 0;
        loadCount = 1;
        rowCount = 0;
        lastRowCount = 0;
        scrollOffset = 0;
        reachedEnd = false;
        selectedIds = null;
        pendingLoad = false;
        cursor = null;
        selectionMode = false;
    }

    private void hideKeyboard()
    {
        InputMethodManager inputmethodmanager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = (ViewGroup)layoutinflater.inflate(R.layout.ims_history_layout, null);
        searchText = (EditText)rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        ((ImageButton)rootView.findViewById(R.id.create_group_button)).setOnClickListener(new CreateGroupClickListener(this));
        ((Button)rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout)rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.edit_option_select_all);
        selectedIds = new ArrayList();
        return rootView;
    }

    /**
     * Selection mode is entered only when the cursor has rows. The delete button's icon switches
     * to ic_delete as a mode indicator, and exitSelectionMode switches it back.
     */
    public final void toggleSelectionMode()
    {
        if (!selectionMode)
        {
            if (cursor.getCount() != 0)
            {
                selectionMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
            }
        } else
        {
            exitSelectionMode();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only request code 1001 is handled. On OK, the chosen numbers and group name are
        // forwarded to SendMessageActivity with create_group set to true.
        if (requestCode == 1001)
            if (resultCode == Activity.RESULT_OK)
            {
                ArrayList<String> selectedNumbers = intent.getStringArrayListExtra("selectednumbers");
                String groupName = intent.getStringExtra("groupname");
                Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                Intent sendIntent = new Intent(getActivity(), SendMessageActivity.class);
                sendIntent.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
                sendIntent.putExtra("groupname", groupName);
                sendIntent.putExtra("create_group", true);
                startActivity(sendIntent);
            } else if (resultCode == Activity.RESULT_CANCELED)
            {
                Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        savedArgs = bundle;
        // Loader id 0 is the same id that refresh and the adapter use to restart it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        // Drops the adapter's cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object obj)
    {
        Cursor data = (Cursor)obj;
        adapter.swapCursor(data);
        // Keep the scroll position when more rows were loaded
        if (rowCount != lastRowCount)
        {
            // Uses the position and offset the adapter recorded on its last bind before the
            // reload. For example, position 40 with offset -12 puts row 40 twelve pixels above the
            // top of the list.
            historyList.setSelectionFromTop(firstVisiblePosition, scrollOffset);
            lastRowCount = rowCount;
            loadCount = loadCount + 1;
            reachedEnd = false;
        } else
        {
            // An unchanged count means the reload found no more rows. The flag stays set until a
            // later load changes rowCount.
            reachedEnd = true;
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
    {
        // Each create and restart builds a fresh ImsHistoryLoader that is given this fragment.
        return new ImsHistoryLoader(this, getActivity());
    }

    public final void exitSelectionMode()
    {
        // Does nothing outside selection mode, so onResume and onClick can call it
        // unconditionally.
        if (selectionMode)
        {
            selectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the group list again with the rows asked for so far.
     */
    public final void refresh()
    {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        handler = new Handler();
        historyList = (ListView)rootView.findViewById(R.id.ims_history);
        adapter = new ImsHistoryAdapter(this);
        scrollListener = new AutoLoadScrollListener(adapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(adapter);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.take_action:
            {
                // Joins the ids with commas, so "a", "b", "c" give "a,b,c" and an empty selection
                // gives "".
                String ids = "";
                for (int index = 0; index < selectedIds.size(); index++)
                {
                    if (ids.length() == 0)
                        ids = "" + (String)selectedIds.get(index);
                    else
                        ids = ids + "," + (String)selectedIds.get(index);
                }
                // With select-all checked, every message is deleted regardless of which rows are
                // checked.
                if (selectAllCheckBox.isChecked())
                    ContactDatabase.getInstance(getActivity()).deleteAllMessages();
                else
                    ContactDatabase.getInstance(getActivity()).deleteMessages(ids);
                ((IMSFragmentActivity)getActivity()).refreshRoot();
                refresh();
                exitSelectionMode();
                break;
            }
        default:
            break;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Each resume leaves selection mode and hides the keyboard opened for searchText.
        exitSelectionMode();
        hideKeyboard();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        hideKeyboard();
    }
}
