/*
 * Shows one page of the call log in a ListView fed by a loader, and lets the user select and
 * delete entries. onCreateView inflates the layout and the select-all header. onActivityCreated
 * then creates the handler, adapter and list and posts the first load. CallLogAdapter.bindView
 * restarts loader 0 when the last loaded row is bound, and onLoadFinished swaps in the new cursor,
 * restores the scroll position and notices when no new rows arrive. In edit mode each row shows a
 * checkbox, and the take_action button deletes the selected ids.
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

public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    /**
     * Because this is static, the latest saved-state bundle is shared by every instance; the
     * adapter passes it to getLayoutInflater.
     */
    static Bundle sharedArgs = null;
    private final int pageSize = 50;
    CallLogAdapter adapter;
    ListView listView = null;
    Handler handler = null;
    /**
     * This and firstVisibleTop are written by the adapter on each bind and read back in
     * onLoadFinished.
     */
    int firstVisiblePosition = 0;
    /**
     * Starts at 1 and grows by one for each load that brings a new row count.
     */
    int loadCount = 1;
    int lastCount = 0;
    private int shownCount = 0;
    int firstVisibleTop = 0;
    /**
     * Set when a load returns the same count as the load before it, which stops the adapter from
     * restarting the loader.
     */
    boolean reachedEnd = false;
    ArrayList selectedIds = null;
    CheckBox selectAllCheckBox;
    private boolean menuReady = false;
    private ViewGroup rootView;
    private LinearLayout selectAllHeader;
    Cursor cursor = null;

    boolean editMode = false;

    public CallLogFragment() {
        rootView = null;
    }

    /**
     * The host activity's parent must be a RootActivity, which places the call.
     */
    static void dialNumber(CallLogFragment fragment, String number) {
        ((RootActivity) fragment.getActivity().getParent()).dialNumber(number);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        sharedArgs = bundle;
        rootView = (ViewGroup) layoutinflater.inflate(R.layout.calllog_main, null);
        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    public final void toggleEditMode() {
        if (!editMode) {
            // Edit mode is entered only when the cursor has rows; notifyDataSetChanged re-binds
            // the rows so that bindView shows their checkboxes.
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
        // A changed count means new rows arrived. For example, a first load with lastCount 50
        // against shownCount 0 restores the scroll, sets shownCount to 50 and loadCount to 2. A
        // later load still at 50 sets reachedEnd.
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

            // The menu info's id is the row's _id. It is deleted as a one-id string, and then the
            // host CallLogActivity reloads its pages.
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
        // The loader id and bundle are ignored, so each restart builds a fresh loader that holds
        // this fragment.
        return new CallLogCursorLoader(this, getActivity());
    }

    public final void exitEditMode() {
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
        // The handler must exist before any bind, because bindView posts the contact updaters to
        // it.
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.list_call_logs);
        adapter = new CallLogAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // Posting defers the first load until after this callback returns.
        handler.post(new InitialLoadRunnable(this));
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.take_action:
                String ids = "";
                // Joins the ids with commas, so 12, 15 and 20 become "12,15,20"; an empty
                // selection leaves an empty string.
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (ids.length() == 0) {
                        ids = String.valueOf(selectedIds.get(i));
                    } else {
                        ids = ids + "," + selectedIds.get(i);
                    }
                }

                // With select-all checked, every call log is deleted and the joined ids are not
                // used.
                if (selectAllCheckBox.isChecked()) {
                    ContactDatabase.getInstance(getActivity()).deleteAllCallLogs();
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
        // The fragment always resumes outside edit mode.
        exitEditMode();
    }
}
