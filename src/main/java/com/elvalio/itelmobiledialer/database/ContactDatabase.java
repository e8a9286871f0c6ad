package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvalio.itelmobiledialer.util.ContactLookup;

import java.util.ArrayList;

/**
 * The app's own store, mobiledialer.db. Dates are milliseconds since 1970.
 * calllog(_id, number, date, type: 0 outgoing, 1 incoming, 2 missed, 3 call-through (the legacy log),
 *     duration in seconds)
 * messages(_id, number: the peer of a one-to-one chat or the sender of a group message, groupid: null
 *     for one-to-one, messagecontent ("[file]:path" for a file), messagetype: 0 sent, 1 received, date,
 *     deliverystatus: 0 pending, 200 done, 404 failed, 1000 file receiving, unread: 1 until the chat shows it)
 * chatgroups(groupid, name, admin: 1 when the user runs the group, active: 0 once the user left or was removed)
 * groupmembers(groupid, number)
 * contacts(_id, number: an IM user, presencestate: 1 online, 2 busy, 3 away, 4 offline, presencenote,
 *     online: 1 while registered)
 * transfers(transactionid, number, amount, status: 1 success, 0 failure, other pending, date)
 * A conversation's key is its peer's number (one-to-one) or its group id. Lists of ids or keys come
 * comma-separated, e.g. "4,9,12".
 */
public final class ContactDatabase extends SQLiteOpenHelper {

    private static ContactDatabase instance;
    private final Context context;

    private ContactDatabase(Context context) {
        super(context, "mobiledialer.db", null, 1);
        this.context = context;
    }

    /** One helper per application context. */
    public static synchronized ContactDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ContactDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " type INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT,"
                + " messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER,"
                + " unread INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE chatgroups (groupid TEXT PRIMARY KEY, name TEXT, admin INTEGER, active INTEGER)");
        db.execSQL("CREATE TABLE groupmembers (groupid TEXT, number TEXT, PRIMARY KEY (groupid, number))");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE,"
                + " presencestate INTEGER DEFAULT 4, presencenote TEXT DEFAULT '', online INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE transfers (transactionid INTEGER PRIMARY KEY, number TEXT, amount TEXT,"
                + " status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps the digits and a leading '+': "+88 017-12" gives "+8801712". Null stays null. */
    public String formatNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    /** A null argument matches nothing (a chat screen asks for the number of a group chat, which is null). */
    private Cursor query(String sql, String... args) {
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i] == null ? "" : args[i];
        }
        return getReadableDatabase().rawQuery(sql, args);
    }

    private int queryInt(String sql, String... args) {
        Cursor c = query(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private String[] queryStrings(String sql, String... args) {
        Cursor c = query(sql, args);
        try {
            String[] values = new String[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                values[i] = c.getString(0);
            }
            return values;
        } finally {
            c.close();
        }
    }

    /** Deletes the rows of table whose column is in the comma list; an empty list deletes nothing. */
    private void deleteIn(String table, String column, String list, String extra) {
        ArrayList<String> values = new ArrayList<String>();
        StringBuilder marks = new StringBuilder();
        for (String value : list.split(",")) {
            if (value.trim().length() > 0) {
                values.add(value.trim());
                marks.append(marks.length() == 0 ? "?" : ",?");
            }
        }
        if (values.isEmpty()) {
            return;
        }
        String in = column + " IN (" + marks + ")";
        getWritableDatabase().delete(table, extra == null ? in : "(" + extra + " AND " + in + ")",
                values.toArray(new String[values.size()]));
    }

    // ---- call log ----

    public long addCallLog(String number, int type, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", duration);
        return getWritableDatabase().insert("calllog", null, values);
    }

    /** The newest rows first; legacy gives the call-through rows only. */
    public Cursor getCallLogs(boolean legacy, int limit) {
        return getReadableDatabase().query("calllog", null, legacy ? "type = 3" : null, null, null, null,
                "date DESC", String.valueOf(limit));
    }

    public void deleteCallLogs(String ids) {
        deleteIn("calllog", "_id", ids, null);
    }

    public void deleteAllCallLogs() {
        getWritableDatabase().delete("calllog", null, null);
    }

    public void deleteAllLegacyCallLogs() {
        getWritableDatabase().delete("calllog", "type = 3", null);
    }

    // ---- messages ----

    /** groupId null for a one-to-one message; a received message stays unread until its chat shows it. */
    public long addMessage(String number, String groupId, String content, int type, long date, int deliveryStatus) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("groupid", groupId);
        values.put("messagecontent", content);
        values.put("messagetype", type);
        values.put("date", date);
        values.put("deliverystatus", deliveryStatus);
        values.put("unread", type == 1 ? 1 : 0);
        return getWritableDatabase().insert("messages", null, values);
    }

    public void setDeliveryStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", status);
        getWritableDatabase().update("messages", values, "_id = ?", new String[] { String.valueOf(id) });
    }

    /** Marks the one-to-one chat with number, or the group when groupId is given, as read. */
    public void markRead(String number, String groupId) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        if (groupId != null) {
            getWritableDatabase().update("messages", values, "groupid = ?", new String[] { groupId });
        } else if (number != null) {
            getWritableDatabase().update("messages", values, "groupid IS NULL AND number = ?", new String[] { number });
        }
    }

    /** The newest `limit` messages of one chat, oldest first. */
    public Cursor getChatMessages(String number, String groupId, int limit) {
        String where = groupId != null ? "groupid = ?" : "groupid IS NULL AND number = ?";
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + where
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                new String[] { groupId != null ? groupId : String.valueOf(number), String.valueOf(limit) });
    }

    /**
     * The last message of each conversation (of each group when groupsOnly), newest first, matching
     * query (null for all) in its number, text or group name.
     */
    public Cursor getConversations(boolean groupsOnly, String query, int limit) {
        String like = "%" + (query == null ? "" : query.trim()) + "%";
        return getReadableDatabase().rawQuery("SELECT m.* FROM messages m LEFT JOIN chatgroups g ON g.groupid = m.groupid"
                + " WHERE m._id IN (SELECT MAX(_id) FROM messages GROUP BY IFNULL(groupid, 'n' || number))"
                + (groupsOnly ? " AND m.groupid IS NOT NULL" : "")
                + " AND (m.number LIKE ? OR m.messagecontent LIKE ? OR g.name LIKE ?)"
                + " ORDER BY m.date DESC LIMIT ?", new String[] { like, like, like, String.valueOf(limit) });
    }

    public int getUnreadCount(String number) {
        return queryInt("SELECT COUNT(*) FROM messages WHERE unread = 1 AND groupid IS NULL AND number = ?", number);
    }

    public int getGroupUnreadCount(String groupId) {
        return queryInt("SELECT COUNT(*) FROM messages WHERE unread = 1 AND groupid = ?", groupId);
    }

    /** Deletes the conversations whose keys (numbers or group ids) are in the comma list. */
    public void deleteMessages(String keys) {
        deleteIn("messages", "number", keys, "groupid IS NULL");
        deleteIn("messages", "groupid", keys, null);
    }

    /** Deletes the group conversations whose ids are in the comma list. */
    public void deleteContactMessages(String groupIds) {
        deleteIn("messages", "groupid", groupIds, null);
    }

    /** Deletes every message, one-to-one and group. */
    public void deleteAllMessages() {
        getWritableDatabase().delete("messages", null, null);
    }

    /** Deletes every group message. */
    public void deleteAllContactMessages() {
        getWritableDatabase().delete("messages", "groupid IS NOT NULL", null);
    }

    /** Deletes one message of the one-to-one chat with number, sent or received at date. */
    public void deleteMessages(String number, long date) {
        getWritableDatabase().delete("messages", "groupid IS NULL AND number = ? AND date = ?",
                new String[] { number, String.valueOf(date) });
    }

    /** Deletes one message of the group, sent or received at date. */
    public void deleteGroupMessages(String groupId, long date) {
        getWritableDatabase().delete("messages", "groupid = ? AND date = ?", new String[] { groupId, String.valueOf(date) });
    }

    // ---- groups ----

    public void saveGroup(String groupId, String name, int admin, int active) {
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("name", name);
        values.put("admin", admin);
        values.put("active", active);
        getWritableDatabase().insertWithOnConflict("chatgroups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setGroupName(String groupId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().update("chatgroups", values, "groupid = ?", new String[] { groupId });
    }

    /** 0 once the user left the group or was removed from it. */
    public void setGroupActive(String groupId, int active) {
        ContentValues values = new ContentValues();
        values.put("active", active);
        getWritableDatabase().update("chatgroups", values, "groupid = ?", new String[] { groupId });
    }

    /** Replaces the member list of the group. */
    public void setGroupMembers(String groupId, String[] numbers) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("groupmembers", "groupid = ?", new String[] { groupId });
            for (String number : numbers) {
                ContentValues values = new ContentValues();
                values.put("groupid", groupId);
                values.put("number", number);
                db.insertWithOnConflict("groupmembers", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getGroupName(String groupId) {
        String[] names = queryStrings("SELECT name FROM chatgroups WHERE groupid = ?", groupId);
        return names.length == 0 ? null : names[0];
    }

    public String[] getGroupMembers(String groupId) {
        return queryStrings("SELECT number FROM groupmembers WHERE groupid = ? ORDER BY number", groupId);
    }

    public int getGroupActiveState(String groupId) {
        return queryInt("SELECT active FROM chatgroups WHERE groupid = ?", groupId);
    }

    public int getGroupAdminState(String groupId) {
        return queryInt("SELECT admin FROM chatgroups WHERE groupid = ?", groupId);
    }

    /** 1 while the user is in the group and runs it (the chat offers "remove people" by it). */
    public int canLeaveGroup(String groupId) {
        return getGroupActiveState(groupId) == 1 && getGroupAdminState(groupId) == 1 ? 1 : 0;
    }

    /** 1 while the user is in the group (the chat hides its menu and input otherwise). */
    public int canAddMembers(String groupId) {
        return getGroupActiveState(groupId);
    }

    // ---- presence ----

    public void setPresence(String number, int state, String note) {
        ContentValues values = new ContentValues();
        values.put("presencestate", state);
        values.put("presencenote", note == null ? "" : note);
        saveContact(number, values);
    }

    public void setOnlineState(String number, int online) {
        ContentValues values = new ContentValues();
        values.put("online", online);
        saveContact(number, values);
    }

    private void saveContact(String number, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db.update("contacts", values, "number = ?", new String[] { number }) == 0) {
            values.put("number", number);
            db.insert("contacts", null, values);
        }
    }

    public int getPresence(String number) {
        return queryInt("SELECT presencestate FROM contacts WHERE number = ?", number);
    }

    public int getOnlineState(String number) {
        return queryInt("SELECT online FROM contacts WHERE number = ?", number);
    }

    /**
     * The given numbers (all IM users when null) with their phone-book names and presence: _id,
     * number, name, presencestate, presencenote.
     */
    public Cursor getContacts(String[] numbers) {
        if (numbers == null) {
            numbers = queryStrings("SELECT number FROM contacts ORDER BY number");
        }
        MatrixCursor result = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
        for (int i = 0; i < numbers.length; i++) {
            String[] note = queryStrings("SELECT presencenote FROM contacts WHERE number = ?", numbers[i]);
            result.addRow(new Object[] { i, numbers[i], ContactLookup.getContactName(context, numbers[i]),
                    note.length == 0 ? 4 : getPresence(numbers[i]), note.length == 0 ? "" : note[0] });
        }
        return result;
    }

    // ---- money transfers ----

    public void saveTransfer(long transactionId, String number, String amount, int status, long date) {
        ContentValues values = new ContentValues();
        values.put("transactionid", transactionId);
        values.put("number", number);
        values.put("amount", amount);
        values.put("status", status);
        values.put("date", date);
        getWritableDatabase().insertWithOnConflict("transfers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Newest first, with transactionid also as _id. */
    public Cursor getTransfers() {
        return getReadableDatabase().rawQuery("SELECT transactionid AS _id, * FROM transfers ORDER BY date DESC", null);
    }

    /** The transaction ids of the transfers still pending. */
    public String[] getPendingTransferNumbers() {
        return queryStrings("SELECT transactionid FROM transfers WHERE status NOT IN (0, 1) ORDER BY date");
    }
}
