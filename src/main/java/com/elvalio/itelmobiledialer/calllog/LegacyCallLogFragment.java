/*
 * Lists legacy call-log entries page by page through LegacyCallLogAdapter and
 * LegacyCallLogCursorLoader, and lets the user select entries for deletion. The order matters:
 * onCreateView builds the layout and the selection list, and onActivityCreated then wires the
 * handler, adapter and list and posts the first load. Each finished load is handled in
 * onLoadFinished. Edit mode shows row checkboxes. Deleting through take_action or the context menu
 * removes rows and asks the host CallLogActivity to reload its pages.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.util.ArrayList;

public final class LegacyCallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Because this is static, every instance shares the last saved-state bundle seen in
     * onCreateView or onActivityCreated.
     */
    static Bundle sharedArgs = null;
    private final int pageSize = 50;
    LegacyCallLogAdapter adapter;
    ListView listView = null;
    Handler handler = null;
    /**
     * Together with firstVisibleTop, this holds the scroll position that onLoadFinished jumps back
     * to.
     */
    int firstVisiblePosition = 0;
    int loadCount = 1;
    int lastCount = 0;
    private int shownCount = 0;
    int firstVisibleTop = 0;
    /**
     * Becomes true once a load brings no new rows, and becomes false again when a later load
     * changes the count.
     */
    boolean reachedEnd = false;
    /**
     * Holds the ids of the rows ticked in edit mode; take_action joins them for deletion.
     */
    ArrayList selectedIds = null;
    CheckBox selectAllCheckBox;
    private boolean menuReady = false;
    private ViewGroup rootView;
    private LinearLayout selectAllHeader;
    Cursor cursor = null;

    boolean editMode = false;

    public LegacyCallLogFragment() {
        rootView = null;
    }

    /**
     * The fragment's activity must have a RootActivity as its parent, and that parent dials the
     * number.
     */
    static void dialNumber(LegacyCallLogFragment fragment, String number) {
        ((RootActivity) fragment.getActivity().getParent()).dialNumber(number);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        sharedArgs = bundle;
        rootView = (ViewGroup) layoutinflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new LegacySelectAllClickListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    public final void toggleEditMode() {
        if (!editMode) {
            // With no rows there is nothing to select, so edit mode stays off; otherwise the
            // delete button icon changes and the rows re-bind with checkboxes.
            if (cursor.getCount() != 0) {
                editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
            }
        } else {
            exitEditMode();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object _cursor) {
        Cursor cursor = (Cursor) _cursor;
        adapter.swapCursor(cursor);
        // The count differs from the last shown one, so new rows arrived. Example: lastCount 100
        // after shownCount 50 restores the scroll, sets shownCount to 100 and increments
        // loadCount; an unchanged 100 marks the end.
        if (lastCount != shownCount) {
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
            shownCount = lastCount;
            loadCount = loadCount + 1;
            reachedEnd = false;
        } else {
            reachedEnd = true;
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuitem) {
        boolean flag = true;
        switch (menuitem.getItemId()) {
            default:
                flag = super.onContextItemSelected(menuitem);
                break;

            // Deletes the long-pressed row by its adapter id, passed as a single-id string, and
            // then the host CallLogActivity reloads its pages.
            case R.id.delete_item:
                android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo) menuitem
                        .getMenuInfo();
                if (adaptercontextmenuinfo != null) {
                    ContactDatabase.getInstance(getActivity()).deleteCallLogs((new StringBuilder()).append(adaptercontextmenuinfo.id)
                            .toString());
                    ((CallLogActivity) getActivity()).reloadPages();
                }
                break;
        }
        return flag;
    }

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle) {
        // Ignores the id and bundle and returns a new LegacyCallLogCursorLoader tied to this
        // fragment.
        return new LegacyCallLogCursorLoader(this, getActivity());
    }

    public final void exitEditMode() {
        // Leaving edit mode hides the header, restores the menu delete icon and re-binds the rows
        // so that their checkboxes hide and clear.
        if (editMode) {
            editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        sharedArgs = bundle;
        // Created here on the lifecycle thread before the adapter, so that posted row updaters
        // have a handler to run on.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new LegacyCallLogAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // The first load is posted rather than run, so it starts after onActivityCreated finishes.
        handler.post(new LegacyInitialLoadRunnable(this));
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.take_action:
                String ids = "";
                // Builds a comma-separated id list: ids 3 and 8 give "3,8", and no selection gives
                // an empty string.
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = String.valueOf(selectedIds.get(i));
                    } else {
                        ids = ids + "," + selectedIds.get(i);
                    }
                }

                // Select-all removes every legacy call log through deleteAllLegacyCallLogs,
                // regardless of the joined ids.
                if (selectAllCheckBox.isChecked()) {
                    ContactDatabase.getInstance(getActivity()).deleteAllLegacyCallLogs();
                } else {
                    ContactDatabase.getInstance(getActivity()).deleteCallLogs(ids);
                }
                ((CallLogActivity) getActivity()).reloadPages();
                selectAllHeader.setVisibility(View.GONE);
                selectAllCheckBox.setChecked(false);
                adapter.notifyDataSetChanged();
                exitEditMode();
                break;
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        MenuInflater menuinflater = getActivity().getMenuInflater();
        menuinflater.inflate(R.menu.context_menu_edit_options, contextmenu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming always drops edit mode, so the fragment never comes back with checkboxes
        // showing.
        exitEditMode();
    }
}
