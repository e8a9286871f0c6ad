/*
 * Adapts the message cursor to rows. newView inflates a row and stores its views in a
 * ChatRowHolder tag, and bindView reads the number, content, direction, date, delivery state and
 * id from the current cursor row. The adapter starts with no cursor, and setCursor swaps in each
 * loaded one. Every bound row gets a new long-press listener carrying that message, which fills
 * SendMessageActivity's selected-message fields for the options popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The chat's message list over MessageCursorLoader's cursor: sent rows on the right with their
 * delivery state, received rows on the left (with the sender's name in a group), file rows
 * ("[file]:path") with a thumbnail that opens the file.
 */
final class ChatWindow extends CursorAdapter {

    final SendMessageActivity activity;

    ChatWindow(SendMessageActivity activity) {
        // Passing no cursor and flags 0 means rows appear only after setCursor, and the adapter
        // does not requery on its own.
        super(activity, null, 0);
        this.activity = activity;
    }

    final void setCursor(Cursor cursor) {
        swapCursor(cursor);
    }

    /** The MIME type of the file's extension, or null. */
    static String getMimeType(String path) {
        // Takes everything after the last dot in lower case, so "clip.MP4" gives "mp4". With no
        // dot, lastIndexOf returns -1 and the whole name is used as the extension.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** Opens the file with an app that views its type. */
    static void openFile(ChatWindow chatWindow, File file) {
        String type = getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        chatWindow.activity.startActivity(intent);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_chat_row, parent, false);
        ChatRowHolder holder = new ChatRowHolder();
        holder.senderText = (TextView) view.findViewById(R.id.chat_sender);
        holder.thumbnail = (ImageView) view.findViewById(R.id.chat_thumbnail);
        holder.messageText = (TextView) view.findViewById(R.id.chat_text);
        holder.timeText = (TextView) view.findViewById(R.id.chat_time);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ChatRowHolder holder = (ChatRowHolder) view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        // A messagetype of 0 marks a message this device sent; any other value is shown as
        // received.
        boolean outgoing = cursor.getInt(cursor.getColumnIndex("messagetype")) == 0;
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));

        ((LinearLayout) view).setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
        if (SendMessageActivity.isGroup && !outgoing) {
            Object name = activity.displayNames.get(number);
            holder.senderText.setText(name == null ? number : (String) name);
            holder.senderText.setVisibility(View.VISIBLE);
        } else {
            holder.senderText.setVisibility(View.GONE);
        }

        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date));
        // Only sent messages get a delivery label: status 200 shows delivered, 404 shows failed,
        // and any other value shows sending.
        if (outgoing)
            time += "  " + activity.getString(status == 200 ? R.string.message_delivered
                    : status == 404 ? R.string.message_failed : R.string.message_sending);
        holder.timeText.setText(time);

        // File messages store "[file]:" followed by a path. substring(7) strips that
        // seven-character prefix, so "[file]:/sdcard/a.jpg" gives "/sdcard/a.jpg".
        if (content.startsWith("[file]:")) {
            String path = content.substring(7);
            String type = getMimeType(path);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // The thumbnail depends on the path's MIME family: images load the file itself, video
            // and audio get fixed pictures, and an unknown type gets the generic file picture.
            if (type != null && type.startsWith("image/"))
                activity.imageLoader.loadImage(path, holder.thumbnail);
            else if (type != null && type.startsWith("video/"))
                holder.thumbnail.setImageBitmap(activity.videoPlaceholder);
            else if (type != null && type.startsWith("audio/"))
                holder.thumbnail.setImageResource(R.drawable.ic_audio_file_icon);
            else
                holder.thumbnail.setImageBitmap(activity.filePlaceholder);
            holder.thumbnail.setOnClickListener(new OpenFileClickListener(this, path));
            holder.messageText.setText(new File(path).getName());
            holder.messageText.setOnClickListener(new OpenFileFallbackClickListener(this, path));
        } else {
            holder.thumbnail.setVisibility(View.GONE);
            holder.messageText.setText(EmojiList.getEmojiText(activity, content));
            // Rows are recycled, so the visibility and click listener set for a file row must be
            // reset here, or a text row would keep them.
            holder.messageText.setOnClickListener(null);
        }

        // One listener goes on the row, its text and its thumbnail, so a long press on any of them
        // selects the same message.
        ChatRowLongClickListener longClickListener = new ChatRowLongClickListener(this, number, content, date,
                cursor.getLong(cursor.getColumnIndex("_id")));
        view.setOnLongClickListener(longClickListener);
        holder.messageText.setOnLongClickListener(longClickListener);
        holder.thumbnail.setOnLongClickListener(longClickListener);
    }
}
