/*
 * The tests share one ContactDatabase handle and one sent list. fill() writes two one-to-one chats
 * (numbers 100 and 200) and group g1 with those two members, then registers a receiver on the
 * dialer GUI action. open() builds RootActivity, builds the messages home under it as a child, and
 * waits until both history pages have rows. So a test that needs data calls fill before open. The
 * row and text helpers build rows straight from the adapter, which makes them independent of
 * whether the list has been laid out. settle polls, because the loaders run off the main thread
 * while Robolectric's main looper stays paused.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The messages home from RootActivity's tab, the people selection and the members dialog, on a database filled here. */
@RunWith(RobolectricTestRunner.class)
public class ImsHomeTest {
    final ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
    final List<Intent> sent = new ArrayList<>();
    IMSFragmentActivity home;
    ActivityController<IMSFragmentActivity> controller;

    /** Lets the main looper and the loaders' threads run until done holds (at most 5 s). */
    static void settle(BooleanSupplier done) {
        // The condition is checked before each round, so a condition that already holds returns at
        // once. One that never holds returns quietly after 100 rounds of 50 ms, about 5 s, and
        // leaves the next assertion to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // parkNanos sleeps 50 ms of real time so that background loaders can finish. idleFor
            // then moves the paused main looper ahead by 50 ms and runs whatever is due, including
            // loader results.
            LockSupport.parkNanos(50000000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void fill() {
        // Times are relative to now: 100's chat is one second old (today), 200's is two days old
        // (86400000 ms per day), and the group message at now is the newest. This puts the group
        // row first with a "Today" header.
        long now = System.currentTimeMillis();
        db.addMessage("100", null, "hello there", 1, now - 1000, 200);
        db.addMessage("200", null, "see you", 0, now - 2 * 86400000L, 200);
        db.saveGroup("g1", "Team", 1, 1);
        db.setGroupMembers("g1", new String[] {"100", "200"});
        db.addMessage("100", "g1", "team news", 1, now, 200);
        // The receiver is registered in fill, so only tests that call fill collect broadcasts into
        // sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { sent.add(i); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    void open() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        controller = Robolectric.buildActivity(IMSFragmentActivity.class);
        // The parent is set before setup() so the home is created as a child of RootActivity, as
        // it is when it appears inside the tab.
        shadowOf(controller.get()).setParent(root);
        home = controller.setup().get();
        // Both pages must have rows: page 0 lists every chat and page 1 lists groups. The first
        // test checks both lists, so waiting on only one would make those checks depend on timing.
        settle(() -> list(0).getCount() > 0 && list(1).getCount() > 0);
    }

    ListView list(int page) {
        // Page 0 is the history fragment and page 1 the group fragment; both keep their list in a
        // field named historyList.
        return page == 0 ? home.historyFragment.historyList : home.groupFragment.historyList;
    }

    static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row, so no earlier row's
        // state carries over.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsByTapAndSwipe() {
        fill();
        open();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // Tapping the status label jumps the pager to page 2 and turns that label white.
        home.findViewById(R.id.status).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.WHITE, home.statusTab.getCurrentTextColor());
        long t = SystemClock.uptimeMillis();
        // The swipe goes down at x=20, makes ten moves of 28 px to x=300 over 100 ms, then lifts
        // at 300. That 280 px drag to the right pages back from 2 to 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 28 * i, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300, 100, 0));
        // The pager finishes the page change by scrolling over time, so the test waits for it
        // instead of asserting at once.
        settle(() -> pager.getCurrentItem() == 1);
        // Moving to page 1 turns its label white and the status label back to black, so the colour
        // follows the page, not only the tap.
        assertEquals(Color.WHITE, home.groupMessagesTab.getCurrentTextColor());
        assertEquals(Color.BLACK, home.statusTab.getCurrentTextColor());
    }

    @Test
    public void historyRowsSearchAndOpenChat() {
        fill();
        open();
        // There are three rows, newest first: the group (now), 100's chat (now - 1000) and 200's
        // chat (two days back).
        assertEquals(3, list(0).getCount());
        View group = row(list(0), 0);
        assertEquals("Team", text(group, R.id.pcl_name));
        // "2 Participants" comes from the two numbers given to setGroupMembers.
        assertEquals("2 Participants", text(group, R.id.pcl_number));
        assertEquals("Today", text(group, R.id.pcl_header));
        assertEquals("1", text(row(list(0), 1), R.id.notification));
        assertEquals("hello there", text(row(list(0), 1), R.id.pcl_duration));
        // 100's row shows the badge "1", while 200's row has its badge view hidden.
        assertEquals(View.GONE, row(list(0), 2).findViewById(R.id.notification).getVisibility());
        assertEquals(1, list(1).getCount());

        // Filtering runs through the loader. Only "see you" contains "see", so 200's chat is the
        // single row left.
        home.historyFragment.searchField.setText("see");
        settle(() -> list(0).getCount() == 1);
        // Tapping a chat row's content area opens the one-to-one chat with the row's number as the
        // "number" extra.
        row(list(0), 0).findViewById(R.id.pcl_content).performClick();
        assertEquals("200", shadowOf(home).getNextStartedActivity().getStringExtra("number"));
        // A group row opens the chat with the group id and the members, as an array, in the order
        // setGroupMembers stored them.
        row(list(1), 0).findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("g1", chat.getStringExtra("groupid"));
        assertArrayEquals(new String[] {"100", "200"}, chat.getStringArrayExtra("selectednumbers"));

        // A group message arrives, then the group chat is read: the Groups page shows both.
        db.addMessage("200", "g1", "more news", 1, System.currentTimeMillis(), 200);
        // The message broadcast names g1, so the home reloads; tapping the Groups label then shows
        // page 1 with the new last message.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent")
                .putExtra("newmessage", true).putExtra("groupid", "g1"));
        home.groupMessagesTab.performClick();
        // Rows from getChildAt exist only once the list is laid out, so the wait checks for a
        // child first and then for its text.
        settle(() -> list(1).getChildCount() > 0 && "more news".equals(text(list(1).getChildAt(0), R.id.pcl_duration)));
        // After the second message in g1, the group row's badge reads "2".
        assertEquals("2", text(list(1).getChildAt(0), R.id.notification));
        // Opening the group chat with the same intent marks g1 as read, and the home then hides
        // the badge.
        Robolectric.buildActivity(SendMessageActivity.class, chat).setup();
        settle(() -> list(1).getChildAt(0).findViewById(R.id.notification).getVisibility() == View.GONE);
        assertEquals(View.GONE, list(1).getChildAt(0).findViewById(R.id.notification).getVisibility());

        // A broadcast queued as the home closes is still delivered: its receiver does nothing then.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent"));
        // The controller is torn down before the queued broadcast is delivered. Idling then
        // delivers it to a destroyed home, and with no assertion after it, the test fails only if
        // delivery throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editModeSelectsAndDeletes() {
        fill();
        open();
        // This control puts the history page into edit mode, with a checkbox on each row.
        home.findViewById(R.id.delete_ims_log).performClick();
        View group = row(list(0), 0);
        row(list(0), 1).findViewById(R.id.item_select).performClick(); // 100's chat
        // the group's row, bound again, is not taken for 100's (its last sender); then checked, it
        // keeps the group selected when recycled for 200's row while scrolling
        list(0).getAdapter().getView(0, group, list(0));
        group.findViewById(R.id.item_select).performClick();
        list(0).getAdapter().getView(2, group, list(0));
        // take_action deletes the checked rows, 100's chat and the group, leaves edit mode, and
        // reloads so that only 200's chat remains.
        home.historyFragment.getView().findViewById(R.id.take_action).performClick();
        settle(() -> list(0).getCount() == 1);
        assertFalse(home.historyFragment.editMode);
        assertEquals("200", text(row(list(0), 0), R.id.pcl_name));

        home.findViewById(R.id.delete_ims_log).performClick();
        // Select-all checks every row, as the freshly built row 0 shows, so the next delete
        // empties the list.
        home.historyFragment.selectAllCheckBox.performClick();
        assertTrue(((CheckBox) row(list(0), 0).findViewById(R.id.item_select)).isChecked());
        home.historyFragment.getView().findViewById(R.id.take_action).performClick();
        settle(() -> list(0).getCount() == 0);
        assertEquals(0, list(0).getCount());
    }

    @Test
    public void peopleSelectionStartsChatOrGroupAndCancelToasts() {
        open();
        // The new-chat button starts people selection for a result and asks it to show a
        // group-name field.
        home.findViewById(R.id.create_new_button).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("showgroupname", false));
        // receiveResult hands the result to the home with the pick's request code. A cancel gives
        // a toast, one number opens a one-to-one chat, and two numbers with a name start group
        // creation.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("Selection cancelled", ShadowToast.getTextOfLatestToast());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectednumbers", new ArrayList<>(Arrays.asList("100"))));
        assertEquals("100", shadowOf(home).getNextStartedActivity().getStringExtra("number"));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("groupname", "Friends")
                .putStringArrayListExtra("selectednumbers", new ArrayList<>(Arrays.asList("100", "200"))));
        Intent group = shadowOf(home).getNextStartedActivity();
        assertTrue(group.getBooleanExtra("create_group", false));
        assertEquals("Friends", group.getStringExtra("groupname"));
    }

    @Test
    public void peopleSelectionReturnsNumbersAndGroupName() {
        // There is no fill here. The list shows 100 and then 200, with 100's status text and a
        // badge of "1" on 200's row from its message.
        db.setPresence("100", 1, "at work");
        db.setPresence("200", 2, "");
        db.addMessage("200", null, "hi", 1, 1000, 200);
        IMSPeopleSelectionActivity people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
                new Intent().putExtra("showgroupname", true)).setup().get();
        ListView list = (ListView) people.findViewById(R.id.contact_list);
        View first = row(list, 0);
        assertEquals("at work", text(first, R.id.status));
        assertEquals("1", text(row(list, 1), R.id.notification));
        first.performClick();
        // The same view object is rebound for 200 and then checked, yet both numbers come back in
        // the result. This shows that the selection follows positions, not row views.
        list.getAdapter().getView(1, first, list).findViewById(R.id.checkBoxSelection).performClick(); // first's row, recycled
        ((EditText) people.findViewById(R.id.group_name)).setText("Friends");
        people.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(people).getResultCode());
        assertEquals(Arrays.asList("100", "200"), shadowOf(people).getResultIntent().getStringArrayListExtra("selectednumbers"));
        assertEquals("Friends", shadowOf(people).getResultIntent().getStringExtra("groupname"));

        // With a "numbers" extra of one entry, the selection list holds a single row; cancelling
        // returns RESULT_CANCELED.
        people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
                new Intent().putExtra("numbers", new String[] {"200"})).setup().get();
        assertEquals(1, ((ListView) people.findViewById(R.id.contact_list)).getCount());
        people.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(people).getResultCode());
    }

    @Test
    public void membersDialogButtonsSendDialVideoCallAndRemove() {
        fill();
        // A bare FragmentActivity hosts the dialog. fill still supplies g1 and registers the
        // receiver that collects the dialog's broadcasts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImsGroupMembersFragment dialog = ImsGroupMembersFragment.newInstance(new String[] {"100", "200"}, "Team", "g1");
        dialog.show(host.getSupportFragmentManager(), "dialog");
        // Idling runs the pending fragment transaction, so getView() is not null.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) dialog.getView().findViewById(R.id.listViewContacts);
        settle(() -> list.getCount() == 2);
        View row = row(list, 0);
        // Call, video call and remove each broadcast on the dialer GUI action in this order, which
        // fixes their positions 0, 1 and 2 in sent.
        row.findViewById(R.id.imageButtonCall).performClick();
        row.findViewById(R.id.imageButtonVideoCall).performClick();
        row.findViewById(R.id.imageButtonRemove).performClick();
        // Removing 100 shrinks the list to one once the reload is done.
        settle(() -> list.getCount() == 1);
        assertEquals("100", sent.get(0).getStringExtra("dial"));
        assertEquals("100", sent.get(1).getStringExtra("videocall"));
        assertArrayEquals(new String[] {"g1", "100"}, sent.get(2).getStringArrayExtra("removegroupmember"));
        // This row view was built before the removal and still belongs to 100, so add-to-contact
        // starts an activity with phone "100".
        row.findViewById(R.id.imageButtonAddToContact).performClick();
        assertEquals("100", shadowOf(host).getNextStartedActivity().getStringExtra("phone"));
    }
}
