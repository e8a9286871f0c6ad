/*
 * Walks PhoneBookContainerActivity through its three tabbed pages, a contact's details and back
 * navigation. The Contacts provider is registered under the "com.android.contacts" authority, so
 * the pages' loaders read two fixed contacts. The activity gets a RootActivity parent, and a local
 * broadcast receiver records the intents the details page sends for dialling. page polls a pager
 * page until its loader has filled the list, and swipe feeds a synthetic horizontal drag to the
 * pager. The test checks the tab-to-page mapping by clicks and by swipes, the options offered for
 * a chosen number, and what each back press undoes.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    /** The contacts: Alice (starred; 100 and 101) and Bob (200). */
    public static final class Contacts extends ContentProvider {
        private SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER)");
            db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
            db.execSQL("INSERT INTO contacts VALUES (1, 'Alice', 1), (2, 'Bob', 0)");
            db.execSQL("INSERT INTO phones VALUES (1, '100'), (1, '101'), (2, '200')");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the exact paths /contacts and /data/phones map to tables; any other URI gets a
            // null cursor. Projection, selection, arguments and order pass straight to the query,
            // with no grouping.
            String table = uri.getPath().equals("/contacts") ? "contacts" : uri.getPath().equals("/data/phones") ? "phones" : null;
            return table == null ? null : db.query(table, p, s, a, null, null, o);
        }
        /**
         * Writes and type lookups are not supported: each returns null or 0 and changes nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** The list of a page once its loader has delivered. */
    private static ListView page(ViewPager pager, int position) throws InterruptedException {
        // The page comes from the pager's adapter, so this is the fragment the pager shows at that
        // position.
        ListFragment page = (ListFragment) ((PhoneBookPagerAdapter) pager.getAdapter()).getItem(position);
        // Up to 200 rounds of a 10 ms sleep and a 10 ms idle, about 2 s; the list is returned even
        // if it is still empty then, and a page that is meant to be empty would wait the whole
        // time.
        for (int i = 0; i < 200 && (page.getView() == null || page.getListView().getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return page.getListView();
    }

    private static void swipe(View view, float fromX, float toX) {
        // All events share one down time t. Ten MOVE steps cover equal tenths of the distance; for
        // 300 to 20 they go 272, 244 and on to 20, and the UP follows 110 ms after the DOWN,
        // always at y = 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 100, 0));
        // Idling lets the pager finish settling on the new page before its current item is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseTabsOpenDetailsActOnNumberAndComeBack() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Presence for 300 makes a number known to the IM service that matches no contact in the
        // provider.
        ContactDatabase.getInstance(context).setPresence("300", 1, "");
        final List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { sent.add(intent); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ActivityController<PhoneBookContainerActivity> controller = Robolectric.buildActivity(PhoneBookContainerActivity.class);
        // The parent must be set before setup so the activity has RootActivity as its parent from
        // its creation; the last back press relies on this.
        shadowOf(controller.get()).setParent(root);
        PhoneBookContainerActivity book = controller.setup().get();
        ViewPager pager = (ViewPager) book.findViewById(R.id.viewPager);
        TextView contactsTab = (TextView) book.findViewById(R.id.all_tab);

        // Index 2 is the contacts page; tab clicks below map favourites to 0 and subscribed
        // numbers to 1.
        assertEquals(2, pager.getCurrentItem()); // opens on the contacts, the highlighted all tab's page
        book.findViewById(R.id.favourites_tab).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Only Alice is starred in the provider, so the favourites page has one row.
        assertEquals(1, page(pager, 0).getCount()); // favourites: Alice
        book.findViewById(R.id.subscribed_numbers_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView subscribed = page(pager, 1);
        assertEquals(1, subscribed.getCount()); // 300, known to the IM service and to no contact: its number names it
        assertEquals("300", ((TextView) subscribed.getAdapter().getView(0, null, subscribed).findViewById(android.R.id.text1)).getText().toString());
        // Dragging from right to left moves one page forward (1 to 2); the reverse drag moves back
        // to 1.
        swipe(pager, 300, 20);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xFFFFFFFF, contactsTab.getCurrentTextColor()); // white: the selected tab
        swipe(pager, 20, 300);
        assertEquals(1, pager.getCurrentItem());
        contactsTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView contacts = page(pager, 2);
        assertEquals(2, contacts.getCount());

        // Position 0 of the contacts page is Alice, whose details list her two numbers.
        contacts.performItemClick(null, 0, contacts.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alice", ((TextView) book.findViewById(R.id.name)).getText().toString());
        ListView numbers = (ListView) book.findViewById(R.id.phoneno);
        assertEquals(2, numbers.getCount());
        // Position 1 selects Alice's second number, 101, which the message and call actions then
        // use.
        numbers.performItemClick(null, 1, 1);
        View options = book.findViewById(R.id.show_options_layout);
        assertEquals(View.VISIBLE, options.getVisibility());
        book.findViewById(R.id.details_message).performClick();
        Intent chat = shadowOf(book).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("number"));
        book.findViewById(R.id.details_call).performClick();
        // The local broadcast is delivered through the main looper, so it must be idled before
        // sent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101", sent.get(0).getStringExtra("dial"));

        book.onBackPressed(); // hides the options
        assertEquals(View.GONE, options.getVisibility());
        book.onBackPressed(); // leaves the details
        // The pager is looked up again because leaving the details builds new pages, as the next
        // line shows for the old ones.
        assertEquals(2, page((ViewPager) book.findViewById(R.id.viewPager), 2).getCount());
        assertFalse(((PhoneBookPagerAdapter) pager.getAdapter()).getItem(2).isAdded()); // the old pages went
        book.onBackPressed(); // the list: back goes to the tab host
        assertTrue(root.isFinishing());
    }
}
