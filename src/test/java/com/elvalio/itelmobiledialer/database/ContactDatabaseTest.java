/*
 * Robolectric tests of ContactDatabase covering conversations, chat pages, call logs, deletes,
 * unread counts, presence, group rights and transfers. Each test writes rows and then checks row
 * counts or columns of the query cursors. The tests assume each one starts with an empty database.
 * The count helper closes its cursor, so a cursor passed to it cannot be used afterwards.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactDatabaseTest {

    private final ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());

    private static String column(Cursor c, String name) {
        return c.getString(c.getColumnIndex(name));
    }

    /**
     * Reads the count before closing, since a closed cursor cannot be queried.
     */
    private int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void historyListsTheLastMessageOfEachChatNewestFirstInPagesOf50() {
        // 120 numbers from "90" to "9119" each get two messages; the date argument (1000 + i, then
        // 5000 + i) makes "last i" the newest message of each chat.
        for (int i = 0; i < 120; i++) {
            db.addMessage("9" + i, null, "first", 1, 1000 + i, 200);
            db.addMessage("9" + i, null, "last " + i, 0, 5000 + i, 200);
        }
        // The group message has date 9000, newer than every number's last message, so it heads the
        // list; that makes 121 chats, so a limit of 150 returns 121.
        db.saveGroup("g1", "Team", 1, 1);
        db.addMessage("100", "g1", "hello team", 1, 9000, 200);

        Cursor page = db.getConversations(false, null, 50);
        assertEquals(50, page.getCount());
        page.moveToFirst();
        assertEquals("g1", column(page, "groupid"));
        page.moveToNext();
        assertEquals("last 119", column(page, "messagecontent"));
        page.close();
        assertEquals(100, count(db.getConversations(false, null, 100)));
        assertEquals(121, count(db.getConversations(false, null, 150)));

        // With the first argument true, only one of the 121 chats is returned.
        assertEquals(1, count(db.getConversations(true, null, 50)));
        assertEquals(1, count(db.getConversations(false, "team", 50)));
        // "9118" occurs in only one of the numbers "90" to "9119", so exactly one chat matches.
        assertEquals(1, count(db.getConversations(false, "9118", 50)));
    }

    @Test
    public void chatShowsItsNewestMessagesOldestFirstAndPagesBy50() {
        for (int i = 0; i < 120; i++) {
            // 120 messages to 100 with dates 1000 to 1119; the group message from the same number
            // is not part of this chat.
            db.addMessage("100", null, "m" + i, i % 2, 1000 + i, 200);
        }
        db.addMessage("100", "g1", "in a group", 1, 3000, 200);

        Cursor chat = db.getChatMessages("100", null, 50);
        assertEquals(50, chat.getCount());
        chat.moveToFirst();
        // The limit keeps the newest 50, m70 to m119 (120 - 50 = 70), and returns them oldest
        // first.
        assertEquals("m70", column(chat, "messagecontent"));
        chat.moveToLast();
        assertEquals("m119", column(chat, "messagecontent"));
        chat.close();
        assertEquals(100, count(db.getChatMessages("100", null, 100)));
        assertEquals(120, count(db.getChatMessages("100", null, 150)));
        assertEquals(1, count(db.getChatMessages(null, "g1", 50)));
        // With neither a number nor a group id, nothing is returned.
        assertEquals(0, count(db.getChatMessages(null, null, 50)));
    }

    @Test
    public void callLogsPageNewestFirstAndDeleteBySelectionOrAll() {
        long first = 0;
        for (int i = 0; i < 60; i++) {
            // Types cycle 0 to 3, 15 of each, with dates 1000 to 1059; first keeps the id of the
            // log with i = 0.
            long id = db.addCallLog("100", i % 4, 1000 + i, 65);
            first = i == 0 ? id : first;
        }
        Cursor page = db.getCallLogs(false, 50);
        page.moveToFirst();
        // Newest first: the first row has date 1000 + 59 = 1059.
        assertEquals(1059, page.getLong(page.getColumnIndex("date")));
        assertEquals(50, count(page));
        assertEquals(15, count(db.getCallLogs(true, 50)));

        // A comma-separated id list; first + 3 is taken as the id of i = 3, assuming the ids run
        // consecutively. That deletes one type-0 and one type-3 log: 60 - 2 = 58 in all, and the
        // legacy count drops from 15 to 14, so type 3 is the legacy type.
        db.deleteCallLogs(first + "," + (first + 3));
        assertEquals(58, count(db.getCallLogs(false, 100)));
        assertEquals(14, count(db.getCallLogs(true, 100)));
        db.deleteCallLogs("");
        assertEquals(58, count(db.getCallLogs(false, 100)));

        // Deleting the 14 legacy logs leaves 58 - 14 = 44.
        db.deleteAllLegacyCallLogs();
        assertEquals(0, count(db.getCallLogs(true, 100)));
        assertEquals(44, count(db.getCallLogs(false, 100)));
        db.deleteAllCallLogs();
        assertEquals(0, count(db.getCallLogs(false, 100)));
    }

    @Test
    public void messageDeletesTakeChatsByNumberOrGroupIdAndSingleMessagesByDate() {
        db.addMessage("100", null, "to 100", 0, 1, 200);
        db.addMessage("100", null, "from 100", 1, 2, 200);
        db.addMessage("200", null, "from 200", 1, 3, 200);
        db.addMessage("100", "g1", "100 in g1", 1, 4, 200);
        db.addMessage("100", "g2", "100 in g2", 1, 5, 200);
        db.addMessage("300", "g2", "300 in g2", 1, 6, 200);

        // One list mixes a number and a group id and clears both chats; 100's message in g2 stays,
        // so g2 still has 2 messages.
        db.deleteMessages("100,g1");
        assertEquals(0, count(db.getChatMessages("100", null, 50)));
        assertEquals(0, count(db.getChatMessages(null, "g1", 50)));
        assertEquals(1, count(db.getChatMessages("200", null, 50)));
        assertEquals(2, count(db.getChatMessages(null, "g2", 50)));

        // The date picks the single message: g2's message at date 5 goes, and 200 has nothing at
        // date 4, so it keeps its message until date 3 is deleted.
        db.deleteGroupMessages("g2", 5);
        db.deleteMessages("200", 4);
        assertEquals(1, count(db.getChatMessages(null, "g2", 50)));
        assertEquals(1, count(db.getChatMessages("200", null, 50)));
        db.deleteMessages("200", 3);
        assertEquals(0, count(db.getChatMessages("200", null, 50)));

        db.addMessage("200", null, "again", 1, 7, 200);
        db.deleteContactMessages("g2");
        assertEquals(0, count(db.getChatMessages(null, "g2", 50)));
        db.addMessage("300", "g3", "new group", 1, 8, 200);
        db.deleteAllContactMessages();
        // Of the two chats left (200 alone and group g3), one conversation remains after the
        // contact delete, and none after deleteAllMessages.
        assertEquals(1, count(db.getConversations(false, null, 50)));
        db.deleteAllMessages();
        assertEquals(0, count(db.getConversations(false, null, 50)));
    }

    @Test
    public void receivedMessagesStayUnreadUntilTheirChatIsRead() {
        db.addMessage("100", null, "hi", 1, 1, 200);
        db.addMessage("100", null, "there", 1, 2, 200);
        db.addMessage("100", null, "my answer", 0, 3, 0);
        db.addMessage("100", "g1", "group hi", 1, 4, 200);
        // Of 100's three messages in the one-to-one chat, the two received ones count as unread
        // and the own answer does not; the group message counts only for g1.
        assertEquals(2, db.getUnreadCount("100"));
        assertEquals(1, db.getGroupUnreadCount("g1"));

        // Marking the number read leaves the group's unread count unchanged.
        db.markRead("100", null);
        assertEquals(0, db.getUnreadCount("100"));
        assertEquals(1, db.getGroupUnreadCount("g1"));
        db.markRead(null, "g1");
        assertEquals(0, db.getGroupUnreadCount("g1"));
    }

    @Test
    public void presenceAndOnlineStateOfNumbers() {
        // A number never stored, and null, both report 0.
        assertEquals(0, db.getPresence("100"));
        assertEquals(0, db.getOnlineState(null));
        db.setPresence("100", 2, "busy :)");
        db.setOnlineState("100", 1);
        assertEquals(2, db.getPresence("100"));
        assertEquals(1, db.getOnlineState("100"));
        db.setOnlineState("100", 0);
        // Changing the online state leaves the presence unchanged.
        assertEquals(2, db.getPresence("100"));
        assertEquals(0, db.getOnlineState("100"));

        // Rows follow the order of the array here; 200 was never stored yet still gets a row, with
        // presencestate 4, while null returns only the one stored number.
        Cursor members = db.getContacts(new String[] { "100", "200" });
        members.moveToFirst();
        assertEquals("busy :)", column(members, "presencenote"));
        members.moveToNext();
        assertEquals(4, members.getInt(members.getColumnIndex("presencestate")));
        assertEquals(1, count(db.getContacts(null)));
    }

    @Test
    public void groupRightsFollowActiveAndAdminStates() {
        db.saveGroup("g1", "Mine", 1, 1);
        db.saveGroup("g2", "Theirs", 0, 1);
        // g3 starts like g1, but once inactive it can neither be left nor take members; g2 differs
        // from g1 only in the third argument, which removes the right to leave but not to add
        // members.
        db.saveGroup("g3", "Left", 1, 1);
        db.setGroupActive("g3", 0);
        assertEquals(1, db.canLeaveGroup("g1"));
        assertEquals(1, db.canAddMembers("g1"));
        assertEquals(0, db.canLeaveGroup("g2"));
        assertEquals(1, db.canAddMembers("g2"));
        assertEquals(0, db.canLeaveGroup("g3"));
        assertEquals(0, db.canAddMembers("g3"));
        assertEquals(0, db.canAddMembers("unknown"));

        db.setGroupMembers("g1", new String[] { "200", "100" });
        db.setGroupMembers("g1", new String[] { "300", "100" });
        // The second call replaces the first list, dropping 200, and the result comes back as 100
        // then 300, not in the order passed.
        assertArrayEquals(new String[] { "100", "300" }, db.getGroupMembers("g1"));
        db.setGroupName("g1", "Renamed");
        assertEquals("Renamed", db.getGroupName("g1"));
        // An unknown group gives a null name.
        assertNull(db.getGroupName("unknown"));
    }

    @Test
    public void onlyPendingTransfersAreCheckedAgain() {
        db.saveTransfer(11, "100", "5.00", 1, 1);
        db.saveTransfer(12, "200", "7.50", 2, 2);
        db.saveTransfer(13, "300", "1.00", 0, 3);
        // Only the transfer saved with 2 as its fourth argument is pending, and it is returned by
        // its first argument as text.
        assertArrayEquals(new String[] { "12" }, db.getPendingTransferNumbers());
        // Saving id 12 again replaces its state, so nothing is pending afterwards.
        db.saveTransfer(12, "200", "7.50", 1, 2);
        assertEquals(0, db.getPendingTransferNumbers().length);
    }
}
