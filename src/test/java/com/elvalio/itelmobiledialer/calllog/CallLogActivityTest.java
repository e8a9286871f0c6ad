/*
 * Robolectric tests of CallLogActivity against the ContactDatabase singleton and a fake phone book
 * in which 300 is Alice. start registers a collector for the intents the screen sends and builds
 * an uncreated RootActivity as the parent. It then sets up the call-log activity under that
 * parent. The list is filled by a loader on another thread, so idleUntil alternates real sleeps
 * with main-looper idling. await uses idleUntil to wait for a row count and a finished layout
 * before any row is read. The tests cover day headers, type icons, durations and names, paging by
 * 50, dialing, edit-mode deletes and context-menu deletes.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivityTest;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // all test rows on screen
public class CallLogActivityTest {
    /**
     * NOW is fixed once per class load and shared by all tests; DAY is 24 * 60 * 60 * 1000 =
     * 86400000 ms, so NOW - DAY falls on yesterday and NOW - 3 * DAY is shown as a date.
     */
    private static final long NOW = System.currentTimeMillis(), DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContactDatabase db = ContactDatabase.getInstance(context);
    /**
     * Collects every intent the screen sends on the dialer GUI action, in order; tests read the
     * newest one.
     */
    private final List<Intent> sent = new ArrayList<>();
    private CallLogActivity activity;
    private ActivityController<CallLogActivity> controller;

    /** The call-log tab as RootActivity's tab host starts it. */
    private void start() {
        // Registered before the activity starts, so name lookups during the first load already
        // reach it.
        Robolectric.setupContentProvider(CallFrameGUIActivityTest.Contacts.class, "com.android.contacts"); // 300 is Alice
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { sent.add(intent); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).get(); // not created: the core stays out
        controller = Robolectric.buildActivity(CallLogActivity.class);
        // The parent is set before setup so the activity sees it during onCreate, as it would
        // under the tab host.
        shadowOf(controller.get()).setParent(root);
        activity = controller.setup().get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of a 10 ms sleep plus 20 ms of looper time, about 3 s of real
        // time, and then returns quietly; the caller's own assertion reports a timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10); // the loader runs on its own thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One more idle after the condition holds lets work posted by the last change run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The list once it holds count rows. */
    private static ListView await(ListView list, int count) throws InterruptedException {
        // Also waiting for no pending layout ensures the row views exist before getChildAt is
        // used.
        idleUntil(() -> list.getCount() == count && !list.isLayoutRequested());
        assertEquals(count, list.getCount());
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // row is a child index, so it equals the list position only while the list is scrolled to
        // its top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private int rows() {
        return db.getCallLogs(false, 1000).getCount();
    }

    private void fill() {
        // Types 0 and 1 fall on today, so only the first row gets a header; 65 s shows as "01:05".
        // Number 400 is not in the phone book, and type 3 at NOW - 3 * DAY is the only row on the
        // legacy page.
        db.addCallLog("300", 0, NOW, 65);
        db.addCallLog("300", 1, NOW - 1000, 5);
        db.addCallLog("400", 2, NOW - DAY, 0);
        db.addCallLog("500", 3, NOW - 3 * DAY, 30);
    }

    @Test
    public void listShowsDayHeadersTypesDurationsAndNamesAndTabsSwitchPages() throws Exception {
        fill();
        start();
        ListView list = await(activity.firstPageFragment.listView, 4);
        assertEquals("Today", text(list, 0, R.id.header));
        // The second row falls on the same day as the first, so its header is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.header_spec).getVisibility());
        assertEquals("Yesterday", text(list, 2, R.id.header));
        // The header's date uses the default locale, just like this SimpleDateFormat.
        assertEquals(new SimpleDateFormat("dd, MMM yyyy").format(new Date(NOW - 3 * DAY)), text(list, 3, R.id.header));
        assertEquals(android.R.drawable.sym_call_outgoing,
                shadowOf(list.getChildAt(0).findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
        assertEquals(android.R.drawable.sym_call_missed,
                shadowOf(list.getChildAt(2).findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
        assertEquals("01:05", text(list, 0, R.id.pcl_duration));
        assertEquals("Alice", text(list, 0, R.id.pcl_name));
        assertEquals("300", text(list, 0, R.id.pcl_number));
        // For an unknown number, the name field shows the number and the number field shows
        // "Unknown".
        assertEquals("400", text(list, 2, R.id.pcl_name));
        assertEquals("Unknown", text(list, 2, R.id.pcl_number));

        activity.middleTab.performClick();
        ListView legacy = await(activity.secondPageFragment.listView, 1); // call-through only
        assertEquals("500", text(legacy, 0, R.id.pcl_name));
        // The selected tab turns white and the others stay black.
        assertEquals(context.getResources().getColor(R.color.white), activity.middleTab.getCurrentTextColor());
        assertEquals(context.getResources().getColor(R.color.black), activity.leftTab.getCurrentTextColor());
    }

    @Test
    public void bindingTheLastRowLoadsTheNextFiftyUntilTheEnd() throws Exception {
        // 120 logs one minute apart, all today and all type 1, so only paging varies.
        for (int i = 0; i < 120; i++) {
            db.addCallLog("" + i, 1, NOW - i * 60000L, 1);
        }
        start();
        // Selecting the last loaded row binds it, which loads the next page: 50, then 100, then
        // 120. After that the test waits for reachedEnd and checks that the count stayed at 120.
        ListView list = await(activity.firstPageFragment.listView, 50);
        list.setSelection(49);
        await(list, 100).setSelection(99);
        await(list, 120).setSelection(119);
        idleUntil(() -> activity.firstPageFragment.reachedEnd);
        assertEquals(120, list.getCount());
        assertTrue(activity.firstPageFragment.reachedEnd);
    }

    @Test
    public void tapOnARowDialsItsNumberThroughRootActivity() throws Exception {
        fill();
        start();
        await(activity.firstPageFragment.listView, 4).getChildAt(2).findViewById(R.id.log_item).performClick();
        // Idling delivers the local broadcast to the collector before the last intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("400", sent.get(sent.size() - 1).getStringExtra("dial"));
        db.addCallLog("400", 0, NOW + 1000, 3); // the call screen comes and goes
        // Pausing and resuming reloads the list; five rows with 400 on top show that the new log
        // was picked up.
        controller.pause().resume();
        assertEquals("400", text(await(activity.firstPageFragment.listView, 5), 0, R.id.pcl_name));
    }

    @Test
    public void editModeDeletesTheCheckedRowsThenAllWithSelectAll() throws Exception {
        fill();
        start();
        ListView list = await(activity.firstPageFragment.listView, 4);
        View delete = activity.findViewById(R.id.delete_call_log);
        View page = activity.firstPageFragment.getView();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.select_all_header).getVisibility());
        list.getChildAt(1).findViewById(R.id.log_item).performClick(); // in edit mode a tap checks the row
        // Rows 1 (300, today) and 3 (500) are checked, which leaves 300 today and 400 yesterday.
        list.getChildAt(3).findViewById(R.id.item_select).performClick();
        page.findViewById(R.id.take_action).performClick();
        // Checked before any idling, so the delete reaches the database during the click itself.
        assertEquals(2, rows());
        await(list, 2);
        assertEquals("Yesterday", text(list, 1, R.id.header));

        delete.performClick();
        page.findViewById(R.id.edit_option_select_all).performClick();
        page.findViewById(R.id.take_action).performClick();
        assertEquals(0, rows());
        await(list, 0);
        // Once the list is empty, the select-all header is hidden again.
        assertEquals(View.GONE, page.findViewById(R.id.select_all_header).getVisibility());
    }

    @Test
    public void contextMenuDeletesTheLongClickedRowAndEveryPageShowsIt() throws Exception {
        fill();
        start();
        activity.middleTab.performClick();
        // The only legacy row is 500.
        await(activity.secondPageFragment.listView, 1).getChildAt(0).findViewById(R.id.log_item).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0); // Delete
        assertEquals(3, rows());
        await(activity.secondPageFragment.listView, 0);
        // The delete also reloads the first page: three rows remain, with 300 on top.
        assertEquals("300", text(await(activity.firstPageFragment.listView, 3), 0, R.id.pcl_number));
    }
}
