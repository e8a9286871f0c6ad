/*
 * Runs the in-call screen for one call. It shows the caller's number, contact name and photo, and
 * offers accept and decline or end-call buttons, mute, speaker, Bluetooth and sound toggles, a
 * sliding dial pad that sends DTMF digits, and two seek bars with labelled levels. Every user
 * action goes out through sendCallAction as a local broadcast carrying one key and value. Replies
 * arrive on a receiver registered in onCreate for a different action and unregistered in
 * onDestroy. onCreate acquires wake and Wi-Fi locks and registers the proximity sensor; onDestroy
 * undoes any checked toggles and releases both locks.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaConfig;
import com.elvalio.itelmobiledialer.media.MediaQualityMonitor;
import com.elvalio.itelmobiledialer.media.MediaSettings;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public class CallFrameGUIActivity extends Activity implements SensorEventListener {
   /**
    * Static, so one value is shared by every instance and outlives the activity; setSpeaker keeps
    * it in step with the speaker action, and onCreate resets it to false. Being volatile, a write
    * on one thread is seen by reads on any other.
    */
   public static volatile boolean speakerOn;
   private SensorManager sensorManager;
   private Sensor proximitySensor;
   private ImageView contactImage;
   private ImageView soundControlButton;
   private ViewGroup soundControlPanel;
   TextView linkQualityText;
   ImageView linkQualityImage;
   private BluetoothProfile.ServiceListener profileListener;
   BluetoothHeadset headset;
   private SeekBar inControlBar;
   private SeekBar outControlBar;
   /**
    * Saved in onCreate before any setVolumeControlStream call changes it, and restored first thing
    * in onDestroy.
    */
   private int originalVolumeStream;
   int ringCount;
   int stateFlag;
   private WifiManager.WifiLock wifiLock;
   PowerManager.WakeLock wakeLock;
   DtmfTonePlayer dtmfTonePlayer;
   ImageView handleImage;
   private MultiDirectionSlidingDrawer dialpadDrawer;
   private Handler handler;
   private ToggleButton muteButton;
   ToggleButton bluetoothButton;
   private ToggleButton speakerButton;
   private ToggleButton soundButton;
   private LinearLayout muteButtonBack;
   private LinearLayout bluetoothButtonBack;
   private LinearLayout speakerButtonBack;
   private LinearLayout soundButtonBack;
   TextView timerText;
   private TextView enterNumberText;
   private TextView numberText;
   private TextView nameText;
   TextView statusText;
   private LinearLayout endCallButtonSpace;
   private LinearLayout acceptDeclineButtonSpace;
   LinearLayout qualityBar;
   private int audioMode = 1;
   private final boolean isReady = false;
   BluetoothAdapter bluetoothAdapter = null;
   /**
    * Raised by markResumeBluetoothPending, read once in the next onResume, and always cleared at
    * the end of that onResume.
    */
   boolean resumeBluetoothPending = false;
   int pendingState;
   private BluetoothDevice bluetoothDevice;
   private boolean soundPanelOpen;
   /**
    * Resource id names of the currently green label of each seek bar. Both start at level 1, and
    * clearSeekBarLabel resolves them by name at run time.
    */
   String inControlId;
   String outControlId;
   /**
    * Zeroed in onCreate and by resetQualityIndex.
    */
   int qualityIndex;
   private final int maxRetries;
   /**
    * Built here in the constructor, so it already exists when onCreate registers it and when
    * onDestroy unregisters it.
    */
   private BroadcastReceiver broadcastReceiver;

   public CallFrameGUIActivity() {
      this.pendingState = BluetoothHeadset.STATE_DISCONNECTED;
      this.bluetoothDevice = null;
      this.soundPanelOpen = false;
      this.inControlId = "in_control_1";
      this.outControlId = "out_control_1";
      this.qualityIndex = 0;
      this.maxRetries = 5;
      this.broadcastReceiver = new DialerBroadcastReceiver(this);
   }

   final void hideQualityBar() {
      this.qualityBar.setVisibility(View.INVISIBLE);
      // The bar is hidden at once, then a task runs 200 ms later on the UI handler. handler is
      // only assigned in onCreate, so this must not run before it.
      this.handler.postDelayed(new HideQualityBarTask(this), 200L);
   }

   // Turns the label of the currently selected level of the given seek bar back to white.
   static void clearSeekBarLabel(CallFrameGUIActivity activity, SeekBar bar) {
      String labelId;
      // The seek bar's id selects which remembered label to clear: the in bar uses inControlId,
      // and any other bar uses outControlId.
      if(bar.getId() == R.id.in_control) {
         labelId = activity.inControlId;
      } else {
         labelId = activity.outControlId;
      }
      if(labelId != null) {
         ((TextView)activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
               .setTextColor(Color.WHITE);
      }
   }

   // Remembers the selected level of the given seek bar and paints its label green.
   static void highlightSeekBarLabel(CallFrameGUIActivity activity, SeekBar bar, int level) {
      String labelId;
      if(bar.getId() == R.id.in_control) {
         // For example, level 4 on the in bar stores and paints "in_control_4". The old label is
         // not touched here, so calling clearSeekBarLabel first leaves one green label per bar.
         labelId = "in_control_" + level;
         activity.inControlId = labelId;
      } else {
         labelId = "out_control_" + level;
         activity.outControlId = labelId;
      }
      ((TextView)activity.findViewById(activity.getResources().getIdentifier(labelId, "id", activity.getPackageName())))
            .setTextColor(Color.GREEN);
   }

   /**
    * Only sends the mute action; the toggle's checked state is left as it is.
    */
   static void setMute(CallFrameGUIActivity activity, boolean mute) {
      if(mute) {
         activity.sendCallAction("from_call", "start_mute");
      } else {
         activity.sendCallAction("from_call", "stop_mute");
      }
   }

   /**
    * Each call builds one intent holding a single extra. LocalBroadcastManager delivers it only to
    * receivers inside this process that are registered for this action.
    */
   final void sendCallAction(String key, String value) {
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      intent.putExtra(key, value);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }

   final void setBluetoothEnabled(boolean enable) {
      if(enable) {
         // With the adapter off, the system is asked to enable it. The answer comes back in
         // onActivityResult under request code 100, which calls this again with true.
         if(!this.bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableIntent, 100);
         } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.profileListener = new BluetoothProfileListener(this);
            // getProfileProxy exists only from API 11,
            // hence the version check. The proxy arrives later in the listener, not from this
            // call.
            this.bluetoothAdapter.getProfileProxy(this, this.profileListener, BluetoothProfile.HEADSET);
         } else {
            // Below API 11 there is no headset proxy, so the Bluetooth action is sent straight
            // away after the toast.
            String message = this.getString(R.string.bluetooth_on);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            this.sendCallAction("from_call", "start_bluetooth");
         }
      } else {
         // The off path always toasts and sends stop_bluetooth, whatever state the adapter is in.
         String message = this.getString(R.string.bluetooth_off);
         Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
         this.sendCallAction("from_call", "stop_bluetooth");
      }

   }

   private void acceptCall() {
      // Reached from the accept button, the hardware call key, and onCreate when the intent's
      // fromDialogue extra is true.
      this.sendCallAction("from_call", "accept");
   }

   private void rejectCall() {
      // Shared by the end-call and decline buttons and the end-call key; it also starts hiding the
      // quality bar.
      this.sendCallAction("from_call", "reject");
      this.hideQualityBar();
   }

   static void setSpeaker(CallFrameGUIActivity activity, boolean on) {
      // The static flag is updated right after the matching action is sent, so the two stay
      // paired.
      if(on) {
         activity.sendCallAction("from_call", "start_speaker");
         speakerOn = true;
      } else {
         activity.sendCallAction("from_call", "stop_speaker");
         speakerOn = false;
      }
   }

   final void showOutgoingLayout() {
      // The volume keys set call volume while this
      // layout shows.
      this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      // INVISIBLE keeps the accept and decline space in the layout while the end-call space is
      // shown.
      this.findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
      this.findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
   }

   static void setSoundMuted(CallFrameGUIActivity activity, boolean muted) {
      // The flag is inverted relative to the action: muted true sends stop_sound, and false sends
      // start_sound.
      if(muted) {
         activity.sendCallAction("from_call", "stop_sound");
      } else {
         activity.sendCallAction("from_call", "start_sound");
      }
   }

   // Shows the link quality from the share of missing packets.
   static void updateLinkQuality(CallFrameGUIActivity activity) {
      // With nothing received, a network error is shown and neither counter is reset, so missing
      // packets keep adding up until some arrive.
      if(MediaQualityMonitor.getReceivedCount() == 0) {
         activity.linkQualityText.setText(activity.getString(R.string.quality_network_error));
         activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
      } else {
         // Integer division truncates. For example, 104 missing gives 20 (good), 150 gives 30
         // (medium), and 205 gives 41 (poor).
         int missingPercent = MediaQualityMonitor.getMissingCount() / 5;
         // Both counters are cleared after reading, so the next call measures only the interval
         // since this one.
         MediaQualityMonitor.resetMissingCount();
         MediaQualityMonitor.resetReceivedCount();
         Log.i("tester", "missing % is " + missingPercent);
         if(missingPercent <= 20) {
            activity.linkQualityText.setText(activity.getString(R.string.quality_good));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
         } else if(missingPercent <= 40) {
            activity.linkQualityText.setText(activity.getString(R.string.quality_medium));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
         } else {
            activity.linkQualityText.setText(activity.getString(R.string.quality_poor));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
         }
      }
   }

   /**
    * Returns the new value, 0, so a caller can reset the index and use the result in one
    * expression.
    */
   static int resetQualityIndex(CallFrameGUIActivity activity) {
      activity.qualityIndex = 0;
      return 0;
   }

   /**
    * Always returns true; the flag it raises is acted on in the next onResume.
    */
   static boolean markResumeBluetoothPending(CallFrameGUIActivity activity) {
      activity.resumeBluetoothPending = true;
      return true;
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // 100 is the request code passed by setBluetoothEnabled when it asks for Bluetooth to be
      // enabled.
      if(requestCode == 100) {
         // On refusal, unchecking the button also fires its change listener.
         if(resultCode == RESULT_OK) {
            this.setBluetoothEnabled(true);
         } else {
            this.bluetoothButton.setChecked(false);
         }
      }

   }

   public void onClick(View view) {
      // Dispatches on the clicked view's id; ids not listed are ignored.
      switch(view.getId()) {
            case R.id.endcall_button:
              this.rejectCall();
              return;
            case R.id.accept_button:
               this.acceptCall();
               return;
            case R.id.decline_button:
               this.rejectCall();
               return;
            case R.id.sound_control_button:
            case R.id.close_button:
               // soundPanelOpen mirrors the panel's visibility and starts false, so the first
               // click opens the panel and the next one closes it. The sound control button and
               // the close button share this toggle.
               if(!this.soundPanelOpen) {
                  this.soundControlButton.setImageResource(R.drawable.gain_on);
                  this.soundControlPanel.setVisibility(View.VISIBLE);
               } else {
                  this.soundControlButton.setImageResource(R.drawable.gain_off);
                  this.soundControlPanel.setVisibility(View.GONE);
               }
               this.soundPanelOpen = !this.soundPanelOpen;
               break;
            case R.id.cp_one:
               // Each pad key does three things in order: it sends the digit as a DTMF action,
               // appends it to the entered-number text, and plays its tone. Digits pass their own
               // value, which equals ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9 constants.
               this.sendCallAction("send_dtmf", "1");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "1");
               this.dtmfTonePlayer.playTone(1);
               break;
            case R.id.cp_two:
               this.sendCallAction("send_dtmf", "2");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "2");
               this.dtmfTonePlayer.playTone(2);
               break;
            case R.id.cp_three:
               this.sendCallAction("send_dtmf", "3");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "3");
               this.dtmfTonePlayer.playTone(3);
               break;
            case R.id.cp_four:
               this.sendCallAction("send_dtmf", "4");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "4");
               this.dtmfTonePlayer.playTone(4);
               break;
            case R.id.cp_five:
               this.sendCallAction("send_dtmf", "5");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "5");
               this.dtmfTonePlayer.playTone(5);
               break;
            case R.id.cp_six:
               this.sendCallAction("send_dtmf", "6");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "6");
               this.dtmfTonePlayer.playTone(6);
               break;
            case R.id.cp_seven:
               this.sendCallAction("send_dtmf", "7");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "7");
               this.dtmfTonePlayer.playTone(7);
               break;
            case R.id.cp_eight:
               this.sendCallAction("send_dtmf", "8");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "8");
               this.dtmfTonePlayer.playTone(8);
               break;
            case R.id.cp_nine:
               this.sendCallAction("send_dtmf", "9");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "9");
               this.dtmfTonePlayer.playTone(9);
               break;
            case R.id.cp_star:
               this.sendCallAction("send_dtmf", "*");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "*");
               // Star and hash have no digit value of their own, so ToneGenerator's star and pound
               // tone constants are passed instead.
               this.dtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_S);
               break;
            case R.id.cp_zero:
               this.sendCallAction("send_dtmf", "0");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "0");
               this.dtmfTonePlayer.playTone(0);
               break;
            case R.id.cp_hash:
               this.sendCallAction("send_dtmf", "#");
               this.enterNumberText.setText(this.enterNumberText.getText().toString() + "#");
               this.dtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_P);
               break;
            default:
               break;
         }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Static state outlives a single screen, so the speaker flag and two static counters in the
      // media classes are reset for each new call.
      speakerOn = false;
      this.qualityIndex = 0;
      MediaConfig.counter = 0;
      MediaSettings.counter = 0;
      // Read before setContentView and before the direction code below changes the stream, so
      // onDestroy can restore it.
      this.originalVolumeStream = this.getVolumeControlStream();
      this.setContentView(R.layout.callframe);
      this.handler = new Handler();
      this.qualityBar = (LinearLayout)this.findViewById(R.id.quality_bar);
      // The quality bar starts hidden.
      this.qualityBar.setVisibility(View.INVISIBLE);
      this.linkQualityText = (TextView)this.findViewById(R.id.link_quality);
      this.linkQualityImage = (ImageView)this.findViewById(R.id.link_quality_image);
      this.soundControlButton = (ImageView)this.findViewById(R.id.sound_control_button);
      this.soundControlPanel = (LinearLayout)this.findViewById(R.id.sound_control_panel);
      this.dialpadDrawer = (MultiDirectionSlidingDrawer)this.findViewById(R.id.dialpad_drawer);
      this.handleImage = (ImageView)this.findViewById(R.id.handle);
      // Drawer listeners are attached right after the drawer and its handle image are found.
      this.dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerOpenListener(this));
      this.dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));
      this.endCallButtonSpace = (LinearLayout)this.findViewById(R.id.endcall_button_space);
      this.acceptDeclineButtonSpace = (LinearLayout)this.findViewById(R.id.accept_decline_button_space);
      this.statusText = (TextView)this.findViewById(R.id.statustview);
      this.timerText = (TextView)this.findViewById(R.id.timertview);
      this.numberText = (TextView)this.findViewById(R.id.numtview);
      this.nameText = (TextView)this.findViewById(R.id.nametview);
      this.enterNumberText = (TextView)this.findViewById(R.id.enternumber);
      this.contactImage = (ImageView)this.findViewById(R.id.contact_image);
      this.muteButton = (ToggleButton)this.findViewById(R.id.mute_button);
      this.muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));
      this.bluetoothButton = (ToggleButton)this.findViewById(R.id.bluetooth_button);
      this.bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(this));
      this.speakerButton = (ToggleButton)this.findViewById(R.id.speaker_button);
      this.speakerButton.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
      this.soundButton = (ToggleButton)this.findViewById(R.id.sound_button);
      this.soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));
      this.muteButtonBack = (LinearLayout)this.findViewById(R.id.mute_button_back);
      this.bluetoothButtonBack = (LinearLayout)this.findViewById(R.id.bluetooth_button_back);
      this.speakerButtonBack = (LinearLayout)this.findViewById(R.id.speaker_button_back);
      this.soundButtonBack = (LinearLayout)this.findViewById(R.id.sound_button_back);
      this.inControlBar = (SeekBar)this.findViewById(R.id.in_control);
      // Each seek bar gets its own listener object, built with this activity.
      this.inControlBar.setOnSeekBarChangeListener(new InControlSeekBarListener(this));
      this.outControlBar = (SeekBar)this.findViewById(R.id.out_control);
      this.outControlBar.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));
      // Which call controls are offered depends on the platform version.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
         // Below API 9 only mute and sound are offered; each button is shown or hidden together
         // with its background wrapper.
         this.muteButtonBack.setVisibility(View.VISIBLE);
         this.soundButtonBack.setVisibility(View.VISIBLE);
         this.speakerButtonBack.setVisibility(View.GONE);
         this.bluetoothButtonBack.setVisibility(View.GONE);
         this.muteButton.setVisibility(View.VISIBLE);
         this.soundButton.setVisibility(View.VISIBLE);
         this.speakerButton.setVisibility(View.GONE);
         this.bluetoothButton.setVisibility(View.GONE);
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         // From API 9 up to but not including API 11, mute and Bluetooth are offered.
         this.muteButton.setVisibility(View.VISIBLE);
         this.speakerButton.setVisibility(View.GONE);
         this.bluetoothButton.setVisibility(View.VISIBLE);
         this.soundButton.setVisibility(View.GONE);
         this.muteButtonBack.setVisibility(View.VISIBLE);
         this.speakerButtonBack.setVisibility(View.GONE);
         this.bluetoothButtonBack.setVisibility(View.VISIBLE);
         this.soundButtonBack.setVisibility(View.GONE);
      } else {
         // From API 11 on, mute, speaker and Bluetooth are offered, and sound is hidden.
         this.muteButton.setVisibility(View.VISIBLE);
         this.speakerButton.setVisibility(View.VISIBLE);
         this.bluetoothButton.setVisibility(View.VISIBLE);
         this.soundButton.setVisibility(View.GONE);
         this.muteButtonBack.setVisibility(View.VISIBLE);
         this.speakerButtonBack.setVisibility(View.VISIBLE);
         this.bluetoothButtonBack.setVisibility(View.VISIBLE);
         this.soundButtonBack.setVisibility(View.GONE);
      }

      this.dtmfTonePlayer = new DtmfTonePlayer();
      // Used by setBluetoothEnabled and onResume; this is null on devices without a Bluetooth
      // adapter.
      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

      // Accept and decline is the default layout. It stays if the direction extra is missing or
      // matches neither value checked below.
      this.acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
      this.endCallButtonSpace.setVisibility(View.GONE);
      // Registered before the intent is read, so replies sent early in the call are not missed. It
      // listens on a different action from the one sendCallAction uses.
      LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
      String direction = this.getIntent().getStringExtra("from_dialer");
      if(direction != null) {
         // compareTo returning 0 means the strings are equal.
         if(direction.compareTo("incoming") == 0) {
            this.statusText.setText(this.getString(R.string.incoming_call));
            // The volume keys adjust the ringer while the
            // call is ringing.
            this.setVolumeControlStream(AudioManager.STREAM_RING);
            this.findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
            this.findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
         } else if(direction.compareTo("outgoing") == 0) {
            this.statusText.setText(this.getString(R.string.calling));
            this.showOutgoingLayout();
         }
      }

      String number = this.getIntent().getStringExtra("number");
      this.numberText.setText(number);
      // When no contact matches, the localized unknown label is shown.
      String contactName = ContactLookup.getContactName(this, number);
      if(contactName == null) {
         contactName = this.getString(R.string.unknown);
      }

      this.nameText.setText(contactName);
      // A photo bitmap is preferred, then a photo URI; if neither is found, the image view keeps
      // whatever the layout gave it.
      Bitmap photo = ContactLookup.getContactPhoto(this, number);
      if(photo == null) {
         Uri photoUri = ContactLookup.getContactPhotoUri(this, number);
         if(photoUri != null) {
            this.contactImage.setImageURI(photoUri);
         }
      } else {
         this.contactImage.setImageBitmap(photo);
      }

      PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);

      try {
         // Dim screen wake lock that also wakes the device when acquired.
         this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
      } catch (Exception ignored) {
      }

      this.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
      this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      // With fromDialogue set, the call is accepted at once, before the sensor listener and the
      // locks are set up.
      if(this.getIntent().getBooleanExtra("fromDialogue", false)) {
         this.acceptCall();
      }

      // Passing the handler delivers readings on the UI thread,
      // which onSensorChanged needs because it changes views.
      this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, this.handler);
      if(this.wakeLock != null) {
         // Acquired without a timeout, so it stays held until onDestroy releases it.
         this.wakeLock.acquire();
      }

      // Show over the lock screen, turn the screen on and keep it on.
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      try {
         // If this fails, the lock may be null or not held,
         // and onDestroy checks both before releasing.
         this.wifiLock = ((WifiManager)this.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
         // WIFI_MODE_FULL keeps the Wi-Fi radio active for the life of the call screen.
         this.wifiLock.acquire();
      } catch (Exception e) {
         Log.e("MobileDialer", "WifiLock: ", e);
      }

   }

   @Override
   protected void onDestroy() {
      // The saved volume stream is restored and the receiver removed before the checks below.
      this.setVolumeControlStream(this.originalVolumeStream);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
      // Each toggle still checked sends its stop action, so speaker, mute and Bluetooth are not
      // left on after the screen closes.
      if(this.speakerButton.isChecked()) {
         this.sendCallAction("from_call", "stop_speaker");
      }

      if(this.muteButton.isChecked()) {
         this.sendCallAction("from_call", "stop_mute");
      }

      if(this.bluetoothButton.isChecked()) {
         this.sendCallAction("from_call", "stop_bluetooth");
      }

      // Removes this activity as a listener for every sensor it registered.
      this.sensorManager.unregisterListener(this);
      if(this.wakeLock != null && this.wakeLock.isHeld()) {
         this.wakeLock.release();
      }

      if(this.wifiLock != null && this.wifiLock.isHeld()) {
         this.wifiLock.release();
      }

      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // getNumber gives the digit or symbol printed on the key for the device's key map, or 0 when
      // the key has none.
      char number = KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
      // Dial pad keys and delete are consumed; call and end call keys accept or reject.
      if(number >= '0' && number <= '9' || number == '#' || number == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
         // Hardware digit keys are swallowed here without sending
         // DTMF; only the on-screen pad sends tones.
         return true;
      }
      // The hardware call key accepts and the end-call key rejects, in the same way as the
      // on-screen buttons.
      if(keyCode == KeyEvent.KEYCODE_CALL) {
         this.acceptCall();
         return true;
      }
      if(keyCode == KeyEvent.KEYCODE_ENDCALL) {
         this.rejectCall();
         return true;
      }
      // Any other key is reported as unhandled.
      return false;
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The tracker is told on every resume, whether or not Bluetooth work is pending.
      ActivityTracker.activityResumed();
      // A pending Bluetooth request resumes only on API 11 or later with the adapter on, through a
      // separate resume listener. If the adapter is off, the button is unchecked instead, which
      // also fires its change listener.
      if(this.resumeBluetoothPending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && this.bluetoothAdapter.isEnabled()) {
         this.profileListener = new BluetoothResumeProfileListener(this);
         this.bluetoothAdapter.getProfileProxy(this, this.profileListener, BluetoothProfile.HEADSET);
      } else if(this.resumeBluetoothPending && !this.bluetoothAdapter.isEnabled()) {
         this.bluetoothButton.setChecked(false);
      }

      // Cleared on every path, so each mark is acted on at most once.
      this.resumeBluetoothPending = false;
   }

   // Hides the content and blocks touches while the phone is held to the ear.
   @Override
   public void onSensorChanged(SensorEvent event) {
      Window window = this.getWindow();
      WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
      // Its first child is the root of the layout set in
      // onCreate.
      View content = ((ViewGroup)window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);
      // The first value is the distance reading. Any value above 0, for example 5.0, counts as far
      // and shows the content; 0 counts as near and hides it.
      if(event.values[0] > 0.0F) {
         // Clearing FLAG_FULLSCREEN brings the status bar back; setting it on the near path hides
         // the status bar together with the content.
         attributes.flags = attributes.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
         content.setVisibility(View.VISIBLE);
      } else {
         attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
         content.setVisibility(View.INVISIBLE);
      }

      // Changes to the attributes take effect only once they are written back with setAttributes.
      window.setAttributes(attributes);
   }
}
