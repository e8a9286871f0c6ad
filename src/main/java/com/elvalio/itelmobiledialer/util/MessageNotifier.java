/*
 * A single instance bound to the application context posts one status-bar notice for a new
 * message. notifyMessage first asks ActivityTracker whether the sender's chat is on screen and
 * stays silent if it is. Otherwise it builds an intent for SendMessageActivity, carrying either
 * the group's id, name and members from ContactDatabase or the sender's number, and titles the
 * notice with the group or contact name. Every notice uses id 1, which clearNotification cancels.
 * On Android O and later the constructor creates the "messages" channel that the builder needs.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

/** The status-bar notice of a new message whose chat is not on screen; a tap opens that chat. */
public final class MessageNotifier {

    private static MessageNotifier instance;
    private final Context context;
    private final NotificationManager manager;

    private MessageNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized MessageNotifier getInstance(Context context) {
        // Compares against the application context, so contexts from different screens share one
        // instance; a new one is built only when the application context itself differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MessageNotifier(context.getApplicationContext());
        }
        return instance;
    }

    /** Shows the message from number (in the group when groupId is given) unless its chat is shown. */
    public void notifyMessage(String number, String groupId, String text) {
        if (ActivityTracker.isChatShowing(number, groupId)) {
            return;
        }
        Intent intent = new Intent(context, SendMessageActivity.class);
        // The activity is started from the application context, outside any task, which needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContactDatabase database = ContactDatabase.getInstance(context);
        String title = groupId != null ? database.getGroupName(groupId) : ContactLookup.getContactName(context, number);
        if (groupId != null) {
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", title);
            intent.putExtra("selectednumbers", database.getGroupMembers(groupId));
        } else {
            intent.putExtra("number", number);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "messages")
                : new Notification.Builder(context);
        // Falls back to the raw number when the contact or group name lookup gives null.
        builder.setSmallIcon(R.drawable.icon).setContentTitle(title == null ? number : title).setAutoCancel(true)
                .setContentText(EmojiList.getEmojiText(context, text))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // A later message replaces this notice instead of adding a second one, because both use id
        // 1.
        manager.notify(1, builder.build());
    }

    public void clearNotification() {
        manager.cancel(1);
    }
}
