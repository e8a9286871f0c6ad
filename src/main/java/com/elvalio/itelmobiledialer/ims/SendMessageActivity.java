/*
 * Runs the chat screen for either one contact or a group. It shows the conversation through a
 * cursor loader and takes typed text, emoticons, recorded audio and picked or captured media.
 * Outgoing actions go out as local broadcasts on the dialer GUI intent action, mostly as a
 * two-string array stored under the action's name. Much of the screen's state lives in public
 * static fields such as number, groupId, isGroup and sendingMessage, which the static helpers here
 * read and write, so only one chat screen's values are held at a time. onCreate reads the intent
 * to choose one-to-one or group mode, then wires the views, listeners, thumbnail loader and
 * message receiver, and later loader results drive the scrolling through page counters. Child
 * activities report back through onActivityResult by request code, which ends in a file send, a
 * membership action or a fresh start of this activity with new extras.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.ContactDatabase;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.DimensionUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtil;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ContactNumberExtractor;
import com.elvalio.itelmobiledialer.util.EmojiList;
import com.elvalio.itelmobiledialer.util.EmoticonItem;
import com.elvalio.itelmobiledialer.util.FileUtils;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves as the loader callback for the message cursor, as the popup's dismiss listener and as the
 * callback for the audio, emoticon and attachment pads, so the fragments and popup shown here call
 * back into this activity.
 */
public class SendMessageActivity extends FragmentActivity implements
                                                          android.support.v4.app.LoaderManager.LoaderCallbacks,
                                                          PopupWindow.OnDismissListener,
                                                          AudioRecorderListener,
                                                          EmoticonListener,
                                                          AttachmentOptionListener {

    /**
     * Set by sendMessage before its broadcast and cleared near the end of onLoadFinished whenever
     * a non-null cursor arrives, so the first load after a send scrolls to the last row.
     */
    public static boolean sendingMessage                    = false;
    /**
     * True between onResume and onPause; being static, it can be read without an instance.
     */
    public static boolean isVisible                         = false;
    /**
     * Formatted number of the one-to-one peer; it stays null in group mode when the intent has no
     * number, and onDestroy resets it to empty.
     */
    public static String  number                            = "";
    /**
     * Set true in onCreate when the intent carries selectednumbers in place of a number, and false
     * when it carries a number.
     */
    public static boolean isGroup                           = false;
    /**
     * Passed on as the compose extra when a picked contact restarts this screen, so the chosen
     * text is prefilled for the new recipient.
     */
    public static String  selectedMessageText               = "";
    public static String  selectedMessageNumber             = "";
    /**
     * When onDismiss finds this true, it clears the flag and opens the system contact picker with
     * request code 100.
     */
    public static boolean pendingContactPick                = false;
    /**
     * Null for one-to-one chats and for a group still being created; sendMessage uses it to choose
     * between the single and the group outgoing action.
     */
    public static String  groupId                           = null;
    public static Long    selectedMessageId;
    public static long    selectedMessageDate;

    /**
     * Path of the file a capture writes to, read back in onActivityResult for request codes 101
     * and 103; being static, it outlives this activity instance.
     */
    private static String capturedMediaPath = null;
    /**
     * Width in dp kept free of message text; contentWidth is the screen width minus this width in
     * pixels.
     */
    private static float thumbnailDp = 150;

    /**
     * Adapter fed the loader's cursor; onLoaderReset hands it null so it drops the old cursor.
     */
    ChatWindow                messageAdapter                 = null;

    private final int           maxMessages                   = 50;
    /**
     * totalCount holds the cursor row count after the last scrolling load; currentPage and
     * previousPage let onLoadFinished tell a paging load (the two differ) from a refresh (they
     * match).
     */
    private int                 totalCount                    = 0;
    int                         visibleCount                  = 0;
    int                         currentPage                   = 1;
    private int                 previousPage                  = 1;

    /**
     * Set true by onLoadFinished when fewer than 50 rows are visible or every row is shown, and
     * false when 50 or more are visible.
     */
    boolean                     scrollToEnd                   = false;
    EditText                    messageInput                  = null;
    ListView                    messageList                   = null;

    private LinearLayout		showOptionsLayout			  = null;
    private ImageView titleIcon                  = null;
    ImageView stateImage                  = null;
    TextView                    nameView                      = null;
    private TextView            numberView                    = null;
    private LinearLayout contactInfoBar            = null;

    ImageButton                 sendButton                    = null;
    private ImageButton emoticonButton                = null;
    ImageButton                 soundButton                   = null;

    private boolean optionsShown                = false;
    private volatile boolean listAtBottom                  = true;
    /**
     * Formatted numbers from the selectednumbers extra; updateParticipants walks this array, so it
     * must be non-null when that runs.
     */
    String[]                 memberNumbers           = null;
    /**
     * Both default to true and are read from the contact database only when a groupId exists, so
     * one-to-one chats and groups still being created keep both permissions.
     */
    private boolean canLeaveGroup                = true;
    private boolean canAddMembers                = true;
    private final int           pageSize                      = 100;

    /**
     * Text from the compose extra, prefilled into the input box.
     */
    private String                     composeMessage = "";

    Map                 memberNames                = new HashMap();
    /**
     * Maps each formatted number to the name shown for it, or to the number itself when the
     * contact lookup finds no name.
     */
    HashMap             displayNames;
    HashSet             seenIds;

    String             groupName;
    CountDownTimer refreshTimer                = null;
    /**
     * Set by onLoadFinished to the visible count while that is under 50, and capped at 50
     * otherwise.
     */
    int                         loadedCount;
    /**
     * Stays false until setInitialLoadDone runs; until then onLoadFinished only swaps the cursor
     * and counts, and posts no scroll.
     */
    boolean             initialLoadDone;

    /**
     * Created in onCreate on the main thread, so setOnlineStatus and setTitleText post their view
     * changes to that thread's queue.
     */
    private Handler  handler;
    ImageView menuImage;
    View optionsView;
    private int screenWidth;
    int screenHeight;
    int contentWidth;
    Bitmap placeholderImage;
    Bitmap videoPlaceholder;
    Bitmap filePlaceholder;
    private Bitmap audioPlaceholder;
    int                 thumbnailSize;
    ThumbnailLoader   imageLoader;
    private ImageButton         fileTransferButton ;
    ContactDatabase     contactDatabase;
    public MessageOptionsPopup  messageOptionsPopup;
    Rect        viewBounds;
    Rect        anchorBounds;
    FrameLayout  emoPadContainer;
    /**
     * Id of the button that last opened the pad; togglePad compares against it so a second press
     * of the same button closes the pad.
     */
    int selectedButtonId;
    private LinearLayout        options;
    /**
     * Height of the options panel, taken from FileUtils in onCreate.
     */
    int                 optionsHeight;
    /**
     * Set in onCreate by converting -40 dp, -190 dp and 5 dp to pixels with the display density;
     * at 2 px per dp these come to -80, -380 and 10 px.
     */
    int              popupOffsetX;
    int              popupOffsetY;
    int              popupMargin;
    int              popupHeight;


    ChatController chatController;

    /**
     * Shows the menu icon and the input row, undoing what onCreate hides when a group does not
     * allow adding members.
     */
    static void showMessageSendingLayout(SendMessageActivity activity) {
        activity.menuImage.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    /** Shows the pad fragment for the pressed button, or hides the pad when the same button is pressed again. */
    static void togglePad(SendMessageActivity activity, View view) {
        // Both tests are needed: after the pad has been closed some other way, such as by Back, a
        // press of the same button must reopen it and not just match the stored id.
        if(activity.selectedButtonId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE){
            activity.emoPadContainer.setVisibility(View.GONE);
        }
        else{
            activity.selectedButtonId = view.getId();
            activity.emoPadContainer.setVisibility(View.VISIBLE);
            // Each replace drops the pad fragment held before, so the container holds at most one
            // pad; a button id matching none of the three shows the container with whatever
            // fragment it already has.
            if(view.getId() == R.id.button_emoticon){
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
            }
            else if(view.getId() == R.id.button_filetransfer){
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
            }
            else if(view.getId() == R.id.button_sound){
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new AudioRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    /**
     * Broadcasts the rename with the static groupId and updates the title at once, without waiting
     * for any reply.
     */
    static void changeGroupName(SendMessageActivity activity, String name) {
        activity.sendGroupAction("changegroupname", groupId, name);
        activity.groupName = name;
        activity.nameView.setText(name);
    }

    /**
     * Unlike sendGroupAction, this puts a single string under the key, for dialer actions that
     * take one value.
     */
    static void sendDialerIntent(SendMessageActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Any fragment already tagged dialog is removed in the same transaction, so repeated calls
     * leave a single dialog, and the back-stack entry lets Back pop it.
     */
    static void showMembersDialog(SendMessageActivity activity, String[] members) {
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if(previous != null){
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        ImsGroupMembersFragment.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
    }

    /**
     * Members are joined with semicolons and sent together with the name as a two-element array
     * under creategroup; for example, members {"100","200"} and the name Team give
     * {"100;200","Team"}.
     */
    static void createGroup(SendMessageActivity activity, String[] members, String name) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("creategroup", new String[] { FileUtils.join(";", members), name });
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Sends only when registered and the box is not empty; one-to-one chats go out with the
     * formatted peer number, groups with groupId. The text is read once before the checks, and the
     * box is cleared right after the broadcast. Setting sendingMessage makes the next load scroll
     * to the last row. When not registered, the toast shows even for an empty box.
     */
    static void sendMessage(SendMessageActivity activity) {
        String message = activity.messageInput.getText().toString();
        if(SIPProvider.isRegistered){
            if(!activity.messageInput.getText().toString().equals("")){
                sendingMessage = true;
                if(groupId == null){
                    activity.sendGroupAction("outgoingmessage", activity.contactDatabase.formatNumber(number), message);
                }
                else{
                    activity.sendGroupAction("outgoinggroupmessage", groupId, message);
                }
                activity.messageInput.setText("");
            }
        }
        else{
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the first load as done, which lets later onLoadFinished calls post scrolls; it always
     * returns true.
     */
    static boolean setInitialLoadDone(SendMessageActivity activity) {
        activity.initialLoadDone = true;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code: 1001 and 1002 return member lists, 100 a picked contact, 101
        // a photo capture, 102 the file chooser, 103 a video capture and 104 a gallery pick. The
        // confirm dialogue started with code 0 is caught by the extra check at the end.
        if(requestCode == 1001) {
            if(resultCode == RESULT_OK) {
                ArrayList numbers = data.getStringArrayListExtra( "selectednumbers" );
                String groupname = data.getStringExtra( "groupname" );
                // In a group, the picked numbers are added to it. In a one-to-one chat, this
                // screen closes and a new one starts with the peer appended to the picks, so peer
                // 100 plus picked 200 starts a new group from {"200","100"} with create_group set.
                if(isGroup){
                    String numberslist = FileUtils.join(";", (String[])numbers.toArray(new String[numbers.size()]));
                    sendGroupAction("addgroupmember", groupId, numberslist);

                }
                else{
                    // finish only marks the activity to end, so the lines after it still run and
                    // start the new screen.
                    finish();
                    numbers.add(number);
                    Log.d("MobileDialer", "Selected numbers " + numbers);
                    Intent intent = new Intent(this, SendMessageActivity.class);
                    intent.putExtra("selectednumbers", (String[])numbers.toArray(new String[numbers.size()]));
                    intent.putExtra("groupname", groupname);
                    intent.putExtra("create_group", true);
                    startActivity(intent);
                }
            }

        }
        else if(requestCode == 1002){
            if(resultCode == RESULT_OK) {
                ArrayList numbers = data.getStringArrayListExtra("selectednumbers");
                // The numbers to remove are joined with semicolons into one string, the same way
                // as for adding.
                String numberslist = FileUtils.join(";", (String[]) numbers.toArray(new String[numbers.size()]));
                sendGroupAction("removegroupmember", groupId, numberslist);
            }
        }
        else if(requestCode == 100) {

			if(resultCode == RESULT_OK){

				Uri mContactUri = data.getData();

				List<String> list = new LinkedList<String>();
				list = ContactNumberExtractor.getInstance().extractNumbers(this, mContactUri);

				// A list shorter than two entries means no number was found. Exactly two means one
				// number, taken from index 1; index 0 is never dialled here. Longer lists go to
				// the confirm dialogue so the user can pick one number.
				if(list.size() < 2){
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
				}
				else if(list.size() == 2){
					Intent intent = new Intent(this, SendMessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Every non-digit is stripped, so "+12 (34) 56" becomes "123456".
					intent.putExtra("number", list.get(1).replaceAll("\\D", ""));
					intent.putExtra("compose", SendMessageActivity.selectedMessageText);
					startActivity(intent);
				}
				else {
					Bundle bundle = new Bundle();
                    bundle.putSerializable("PhoneList",
                            (Serializable) list);
                    Intent intent = new Intent(this,
                            ConfirmDialogue.class);
                    intent.putExtra("Action", "PickFromMultipleContactsForText");
                    intent.putExtra("ListOfNumbers", bundle);

					startActivityForResult(intent, 0);

				}

			}
			else if(resultCode == RESULT_CANCELED){

		        Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();

			}
		}
        else if(requestCode == 101){
            if(resultCode == RESULT_OK){

                // Null means no capture path was kept, so there is nothing to announce or send.
                if(capturedMediaPath != null){
                    String path = capturedMediaPath;

                    // The media scanner broadcast adds the new file to the gallery; a failure
                    // there is only logged, and the file is sent either way.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    try{
                        intent.setData(Uri.fromFile(new File(path)));
                        sendBroadcast(intent);
                    }
                    catch (Exception e) {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }
                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + capturedMediaPath);

                    sendFileMessage(capturedMediaPath);
                }
                else{
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
                // Deletes the file that was made for the capture before the camera started.
                deleteMediaFile(capturedMediaPath);
                Log.d("MobileDialer", "Image capture canceled");
            }
        }
        else if(requestCode == 102){
            if(resultCode == RESULT_OK){
                // Resolves the returned URI to a file path, sends it and shows that path in a
                // toast.
                String path = FilePathResolver.resolvePath(this, data.getData());
                sendFileMessage(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 103){
            if(resultCode == RESULT_OK){
                Log.d("MobileDialer", "On activity result ok for Video capture");

                // Looks up the file path behind the URI the camera returned and keeps it in
                // capturedMediaPath before sending.
                capturedMediaPath =  getRealPathFromUri(this, data.getData());


                Log.d("MobileDialer", "Current video path " + capturedMediaPath);

                sendFileMessage(capturedMediaPath);

            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();
                deleteMediaFile(capturedMediaPath);
                Log.d("MobileDialer", "Video capture canceled");
            }
        }
        else if(requestCode == 104) {

            if(resultCode == RESULT_OK){

                Uri uri = data.getData();
                Log.d("MobileDialer", "Uri " + uri );

                String path = FilePathResolver.resolvePath(this, uri);

                Log.d("MobileDialer", "File path " + path);

                // Only a non-empty path that FilePathResolver reports as local is sent; anything
                // else gets the not-stored-locally toast.
                if(path != null && path.length() != 0 && FilePathResolver.isLocal(path)){
                    sendFileMessage(path);
                }
                else {
                    Toast.makeText( this, R.string.selected_file_is_not_locally_stored,
                            Toast.LENGTH_LONG ).show();
                }
            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
            }
        }


        // Runs after the request-code chain for every result, so the confirm dialogue's reply is
        // recognised by its Return Action extra and not by its request code.
        if( data != null && data.hasExtra( "Return Action" )
                && data.getStringExtra( "Return Action" ).equals("PickFromMultipleContactsForText") ){

            String numberPicked = data.getStringExtra( "NumberPicked" );

            Intent intent = new Intent(this, SendMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("number", numberPicked.replaceAll( "\\D", "" ));
            intent.putExtra("compose", SendMessageActivity.selectedMessageText);
            startActivity(intent);
        }
    }

@Override
public void onBackPressed() {
    // Back first closes the pad, then the options layout, and only then leaves the screen.
    if(findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
    }
    else if(showOptionsLayout.getVisibility() == View.VISIBLE){
        showOptionsLayout.setVisibility(View.GONE);
    }
    else
        super.onBackPressed();
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.ims_message);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new Handler();
        contactDatabase = ContactDatabase.getInstance(this);
        // groupId and number are static, so these lines overwrite whatever an earlier chat screen
        // left in them.
        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");
        if(groupName == null || groupName.length() == 0)
            groupName = "Group";
        number = getIntent().getStringExtra("number");
        number = contactDatabase.formatNumber(number);
        boolean create_group = getIntent().getBooleanExtra("create_group", false);
        popupOffsetX = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        popupOffsetY = -(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
        popupMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        messageOptionsPopup = new MessageOptionsPopup(this);
        messageOptionsPopup.setOnDismissListener(this);
        displayNames = new HashMap();
        // Re-reads the raw extra so that a missing number stays null, which is what selects group
        // mode below; the number is formatted again only in the one-to-one branch.
        number = getIntent().getStringExtra("number");
        if(number == null){
            String [] selectedNumbers = getIntent().getStringArrayExtra("selectednumbers");
            if(selectedNumbers != null){
                isGroup = true;
                memberNumbers = new String[selectedNumbers.length];
                Log.d("MobileDialer", "Group members ");
                for (int i = 0; i < selectedNumbers.length; i++) {
                    // Each member number is formatted the same way as a single peer number, so
                    // group and one-to-one keys match in displayNames.
                    memberNumbers[i] = contactDatabase.formatNumber(selectedNumbers[i]);
                    Log.d("MobileDialer", "" + memberNumbers[i]);
                }
            }
        }
        else{
            isGroup = false;
            number = contactDatabase.formatNumber(number);
        }


        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Display.getSize was added in API 13 (Honeycomb MR2), so older devices use the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = display.getWidth();  // deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }

        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = display.getHeight();  // deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }

        // For example, on a 1080 px wide screen where 150 dp comes to 450 px, contentWidth is 630
        // px.
        contentWidth = screenWidth - DimensionUtil.dpToPx(thumbnailDp,this);

		//Enabling views

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

        messageInput = (EditText) findViewById(R.id.message_out);

        messageInput.setOnEditorActionListener(new EditorActionListener(this));
        // With file transfer on and a one-to-one chat, a text watcher is added; the same test at
        // the end of onCreate hides the send button and keeps the file and sound buttons.
        if (SIPProvider.getInstance().FILE_TRANSFER && !SendMessageActivity.isGroup) {
            messageInput.addTextChangedListener(new FileTransferTextWatcher(this));
        }
        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();


        messageAdapter = new ChatWindow(this);
        messageList.setAdapter(messageAdapter);
        // Loader id 0 is the message list; onDismiss restarts this same id to reload it.
        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));
        emoPadContainer  = (FrameLayout)findViewById(R.id.emo_pad_container);

        fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);
        fileTransferButton.setOnClickListener(new FileTransferClickListener(this));


        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonClickListener(this));

        soundButton = (ImageButton) findViewById(R.id.button_sound);
        soundButton.setOnClickListener(new SoundClickListener(this));


        stateImage = (ImageView) findViewById( R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);


        if(isGroup)
            stateImage.setVisibility(View.GONE);
        // getOnlineState sets a first icon, which the getPresence check further down may replace.
        if (contactDatabase.getOnlineState(number) == 1) {
            stateImage.setImageResource(android.R.drawable.presence_online);
        }
        else {
            stateImage.setImageResource(android.R.drawable.presence_offline);
        }

        if(!isGroup){

            String name = ContactLookup.lookupName(this, number);

            if (name != null && !name.equals("")) {
                nameView.setText(name);
                numberView.setText(number);
                displayNames.put(number, name);
            }
            else {
                nameView.setText(number);
                numberView.setText(R.string.unknown);
                displayNames.put(number, number);
            }
        }
        else{
            // Fills displayNames and the participant count before the title is chosen.
            updateParticipants();
            // A group without an id is still being created, so the input is disabled and shows a
            // wait hint.
            if(groupId == null) {
                nameView.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");

            }
            else {
                // For an existing group, the stored name replaces the one from the intent.
                groupName =  ContactDatabase.getInstance(this).getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        // Presence 1, 2, 3 and 4 pick the online, busy, away and offline icons; any other value
        // keeps the icon set from getOnlineState above.
        int online = contactDatabase.getPresence(number);
        if(online == 1)
            stateImage.setImageResource(android.R.drawable.presence_online);
        else if(online == 4)
            stateImage.setImageResource(android.R.drawable.presence_offline);
        else if(online == 2)
            stateImage.setImageResource(android.R.drawable.presence_busy);
        else if(online == 3)
            stateImage.setImageResource(android.R.drawable.presence_away);

        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);

        contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

        menuImage = (ImageView) findViewById(R.id.imageViewMenu);

        menuImage.setOnClickListener(new MenuClickListener(this));

        optionsView = findViewById(R.id.include_options_layout);

        TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
        TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView changeName = (TextView) findViewById(R.id.textViewChangeGroupName);

        // One-to-one chats keep only the add-people option; the leave, remove and rename options
        // are group-only.
        if(!isGroup){

            leaveChat.setVisibility(View.GONE);
            removePeople.setVisibility(View.GONE);
            changeName.setVisibility(View.GONE);

        }
        if(groupId != null){
            // Only a stored value of 1 grants the permission; any other value denies it.
            canLeaveGroup = ContactDatabase.getInstance(this).canLeaveGroup(groupId) == 1;
            canAddMembers = ContactDatabase.getInstance(this).canAddMembers(groupId) == 1;
        }
        // When members may not be added, the menu icon and the whole input row are hidden;
        // showMessageSendingLayout shows them again.
        if(!canAddMembers){
            menuImage.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }
        // When leaving the group is not allowed, the remove-people option is hidden.
        if(!canLeaveGroup){
            removePeople.setVisibility(View.GONE);
        }

        optionsView = findViewById(R.id.include_options_layout);
        addPeople.setOnClickListener(new AddPeopleClickListener(this));
        removePeople.setOnClickListener(new RemovePeopleClickListener(this));

        leaveChat.setOnClickListener(new LeaveGroupClickListener(this));
        changeName.setOnClickListener(new ChangeNameClickListener(this));

        // The placeholder bitmaps are decoded once here and shared by every row.
        placeholderImage = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
        videoPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
        filePlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big);
        audioPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);

        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Thumbnails are a quarter of the screen width, so a 1080 px wide screen gives 270 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            thumbnailSize = display.getWidth()/4;  // deprecated
        } else {
            Point size = new Point();
            display.getSize(size);
            thumbnailSize = size.x/4;
        }

        messageList.setOnScrollListener(new ScrollListener(this));

        ImageCacheParams cacheParams = new ImageCacheParams(this, "thumbs");

        // Memory cache sized to a tenth of the maximum heap, in kilobytes
        cacheParams.cacheSize = Math.round( 0.1f * Runtime.getRuntime().maxMemory() / 1024 );

        // Worked cache size for the line above: a 256 MB heap gives 0.1 * 268435456 / 1024 =
        // 26214.4, rounded to 26214 KB. The loader is given its placeholder and this cache before
        // initCache runs.
        imageLoader = new ThumbnailLoader(this, thumbnailSize);
        imageLoader.setLoadingImage(placeholderImage);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
        imageLoader.initCache();

        // Prefills the input with the text carried over from the screen that started this one.
        if(getIntent().hasExtra("compose")){
            composeMessage = getIntent().getStringExtra("compose");
            messageInput.setText(composeMessage);
        }


        // Message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

        // This changestatus broadcast goes out on the same action the receiver was just registered
        // for, so this screen's own receiver gets it as well.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


        // Both calls post to the handler, so the title and the status icon change on the main
        // thread.
        setTitleText(ITelMobileDialerGUI.lastDialedNumber);
        setOnlineStatus(SIPProvider.isRegistered);

        optionsHeight = FileUtils.getOptionsHeight(this);

        // A screen opened to create a group posts the creation 100 ms later, after onCreate has
        // finished.
        if(create_group){
            handler.postDelayed(new CreateGroupDelayedRunnable(this), 100);
        }

        seenIds = new HashSet();

        // Exactly one of two button sets stays visible: file and sound buttons for one-to-one
        // chats with file transfer on, and the send button otherwise.
        if (SIPProvider.getInstance().FILE_TRANSFER && !SendMessageActivity.isGroup) {
            sendButton.setVisibility(View.GONE);
        }
        else{
            fileTransferButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        messageAdapter.setCursor(null);
    }


    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        // A null cursor returns early and leaves every field as it was, including sendingMessage
        // and previousPage.
        Cursor cursor = (Cursor) data;

        if(cursor == null) return;

        messageAdapter.setCursor(cursor);
        // With 30 visible rows, loadedCount becomes 30 and the list should scroll to the end; with
        // 50 or more, loadedCount is capped at 50 and scrollToEnd is false.
        if(visibleCount < 50){
            loadedCount = visibleCount;
            scrollToEnd = true;
        }
        else{
            loadedCount = 50;
            scrollToEnd = false;
        }
        Log.d("Position", loadedCount + "");
        // After the first load, a send scrolls to the last row. A page change with rows still
        // hidden keeps the position, and a page change that shows every row scrolls to the end.
        // For example, currentPage 2, previousPage 1, visibleCount 100 and totalCount 150 takes
        // the position branch, which then stores the cursor's count.
        if(initialLoadDone){
            if(sendingMessage){
                messageList.post(new ScrollToLastRunnable(this));
                totalCount = cursor.getCount();
            }
            else if(currentPage != previousPage && visibleCount!= totalCount){
                messageList.post(new ScrollToPositionRunnable(this));
                totalCount = cursor.getCount();
            }
            else if(currentPage != previousPage && visibleCount == totalCount){
                scrollToEnd = true;
                messageList.post(new ScrollToEndRunnable(this));
            }
            else if(currentPage == previousPage && visibleCount == previousPage){
                scrollToEnd = true;
            }
        }
        // Both are reset for every non-null load, so the next load compares against this one.
        sendingMessage = false;
        previousPage = currentPage;
    }


    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {

        // The activity is passed twice, once as the context and once as the loader's owner.
        return new MessageCursorLoader(this, this);
    }

    /**
     * Records a display name for every member, using the number when the lookup finds no name, and
     * sets the subtitle to the member count. For members {"100","200"} where only 200 has a
     * contact name, 100 maps to itself, 200 maps to that name and the subtitle reads 2
     * participants. With no members the input box is hidden.
     */
    final void updateParticipants() {

        String numberslist = "";
        for (int i = 0; i < memberNumbers.length; i++) {

            String name = ContactLookup.lookupName(this, memberNumbers[i]);
            // The last member gets no trailing comma.
            String separator = (i < memberNumbers.length - 1) ? ", " : "";
            if (name == null || name.equals("")) {
                numberslist += memberNumbers[i] + separator;
                displayNames.put(memberNumbers[i], memberNumbers[i]);
            }
            else {
                numberslist += name + separator;
                displayNames.put(memberNumbers[i], name);
            }
        }
        numberView.setText(memberNumbers.length + " participants");
        if(memberNumbers.length <= 0){
            messageInput.setVisibility(View.GONE);
        }
        else{
            messageInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Files always go out to the formatted one-to-one number under outgoingfile, with the path as
     * the second element; when not registered, only a toast is shown.
     */
    private void sendFileMessage(String path){

        if(SIPProvider.isRegistered){
            sendGroupAction("outgoingfile",  contactDatabase.formatNumber(number), path);
        }
        else{
            Toast
                    .makeText( this,
                            R.string.dialer_not_registered,
                            Toast.LENGTH_SHORT ).show();
        }
    }


    /**
     * Anything other than GONE, including INVISIBLE, counts as shown and is hidden.
     */
    final void toggleOptions(){
        if(optionsView.getVisibility() == View.GONE){
            optionsView.setVisibility(View.VISIBLE);
        }
        else{
            optionsView.setVisibility(View.GONE);
        }
    }
    /**
     * Null paths are skipped, and any exception from the delete is printed, not thrown.
     */
    private static void deleteMediaFile(String path){

        if(path != null){
            try{
                File f = new File(path);
                f.delete();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEmoticonSelected(int emoticonId) {

        // emoticonId indexes EmojiList.items; the item's text is appended at the end of the input,
        // and setTextKeepState keeps the current selection state.
        EmoticonItem emoticonItem = (EmoticonItem) EmojiList.items.get( emoticonId );
        messageInput.setTextKeepState(messageInput.getText() + emoticonItem.text );
    }

    @Override
    public void onAudioRecorded(String filePath) {
        // A null path is ignored; otherwise the pad is closed before the file is sent.
        if(filePath != null){
            Log.d("MobileDialer", "Audio file path " + filePath);
            emoPadContainer.setVisibility( View.GONE);
            sendFileMessage(filePath);
        }
    }

    /** Receives the message broadcasts sent to this screen. */
    private BroadcastReceiver messageReceiver = new ChatMessageReceiver(this);

    /**
     * Puts a two-string array under the action name, for example outgoingmessage with {number,
     * text} or addgroupmember with {groupId, "100;200"}.
     */
    private void sendGroupAction(String func, String param1, String param2) {
        Intent sAction = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        sAction.putExtra(func, new String[] { param1, param2 });
        LocalBroadcastManager.getInstance(this).sendBroadcast(sAction);
    }


    @Override
    protected void onUserLeaveHint() {
        // Tells ActivityTracker the user is leaving this screen.
        super.onUserLeaveHint();
        ActivityTracker.activityLeft();
    }

    /**
     * Picks the active or inactive drawable now and posts the view change to the handler, so it
     * runs on the thread that created the handler in onCreate; the handler must already exist.
     */
    public final void setOnlineStatus(boolean isOnline)
    {
        final int imgres;

        if (isOnline) {
            imgres = R.drawable.active;
        }
        else {
            imgres = R.drawable.inactive;
        }

        handler.post( new OnlineStatusRunnable(this, imgres) );
    }

    /**
     * Returns the view's screen rectangle, or null for a null view or when getLocationOnScreen
     * throws a NullPointerException. A 100x40 view at (20, 300) gives left 20, top 300, right 120
     * and bottom 340.
     */
    public static Rect getViewBounds(View v){
        Rect bounds = null;
        int [] location = new int [2];
        if(v != null){
            try{
                v.getLocationOnScreen(location);
            }
            catch(NullPointerException excep){
                return bounds;
            }
            bounds = new Rect();
            bounds.left = location[0];
            bounds.top = location[1];
            bounds.right = bounds.left + v.getWidth();
            bounds.bottom = bounds.top + v.getHeight();
        }
        return bounds;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen hidden, lets pending loader tasks exit early and flushes the image
        // cache.
        isVisible = false;
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    protected void onResume() {
        // isVisible is set before super.onResume, and the options layout is closed each time the
        // screen returns.
        isVisible = true;
        super.onResume();
        showOptionsLayout.setVisibility(View.GONE);
        ActivityTracker.activityResumed();

        imageLoader.setExitTasksEarly(false);

    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered and the static number cleared; the image cache is closed
        // after super.onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        number = "";
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Each time the menu is prepared, the options panel toggles, so the menu key shows or
        // hides it.
        toggleOptions();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDismiss() {
        // Reloads the message list after the popup closes, then runs any contact pick the popup
        // requested.
        getSupportLoaderManager().restartLoader(0, null, this);
        if(pendingContactPick == true){
            pendingContactPick = false;
            Intent contactPickerIntent = new Intent( Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI );
            startActivityForResult(contactPickerIntent, 100);
        }
    }

    /**
     * Reads the DATA column of the first row; the cursor is closed in the finally block even when
     * the query or the read throws.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onAttachmentSelected(int id) {
        // Attachment ids: 0 takes a photo, 1 records video, 2 picks from the gallery and 3 opens
        // the file chooser.
        if(id == 0){
            Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

            // Ensure that there's a camera activity to handle the intent
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // The prefix has the form JPEG_yyyyMMdd_HHmmss_ in GMT; createTempFile adds
                    // its own unique part and the .jpg suffix.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String timeStamp = dateFormat.format(new Date());
                    String timeStampFormatted = "JPEG_" + timeStamp + "_";
                    File storageDir = null;
                    // Uses the public Pictures directory when external storage is available, else
                    // a Pictures folder under the external storage root, creating either one if it
                    // is missing.
                    if(StorageUtil.isExternalStorageAvailable()){
                        storageDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES);
                        if(!storageDir.exists()){
                            storageDir.mkdir();
                        }
                    }
                    else{
                        storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
                        if(!storageDir.exists()){
                            storageDir.mkdir();
                        }
                    }
                    photoFile = File.createTempFile(
                            timeStampFormatted,  /* prefix */
                            ".jpg",         /* suffix */
                            storageDir      /* directory */
                    );

                    // The path is stored before the camera starts, so the code 101 result can send
                    // or delete it.
                    capturedMediaPath = photoFile.getAbsolutePath();

                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("MobileDialer", "" + ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // EXTRA_OUTPUT tells the camera app to write the full image to this file.
                    Uri photoURI = Uri.fromFile(photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(cameraIntent, 101);
                }
            }
        }

        else if(id == 1){
            Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (videoCaptureIntent.resolveActivity(getPackageManager()) != null) {
                // The camera app makes the video file itself: no path of ours is left for a cancel to delete.
                capturedMediaPath = null;
                startActivityForResult(videoCaptureIntent, 103);
            }
        }
        else if(id == 3){

            Intent fileSelectionIntent = new Intent(this, FileChooserActivity.class);
            startActivityForResult(fileSelectionIntent, 102);

        }
        else if(id == 2){
            // Opens the gallery picker; any exception from starting it is only printed.
            Intent photoSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            try{
                startActivityForResult ( photoSelectionIntent,
                        104);
            }
            catch(Exception excep){
                excep.printStackTrace();
            }


        }


    }


	/**
	 * Posts the title change to the handler so it runs on the main thread.
	 */
	public final void setTitleText(final String title) {

		handler.post(new TitleUpdateRunnable(this, title));
	}
}
