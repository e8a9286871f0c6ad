/*
 * Checks that the password change screen only replaces the stored "password" preference when the
 * old password matches and the new one is not empty. Two refused attempts (a wrong old password,
 * then an empty new one) must leave the preference alone, clear the old-password field, keep the
 * screen open and send nothing. The accepted attempt must store the new value, send one local
 * broadcast with an empty "start_registration" extra and finish the screen. A local receiver on
 * the dialer GUI action collects every intent into sent, so the test can count them.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeDialogueTest {
    @Test
    public void newPasswordIsStoredAndRegisteredOnlyAfterTheRightOldOne() {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = c.getSharedPreferences("MobileDialer", 0);
        // commit() writes the value before the screen is built, so the screen starts with "secret"
        // as the known password.
        prefs.edit().putString("password", "secret").commit();
        List<Intent> sent = new ArrayList<>();
        // The receiver is registered before the screen starts, so any broadcast the screen sends
        // is caught and sent stays a true record of all of them.
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { sent.add(intent); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        PasswordChangeDialogue d = Robolectric.setupActivity(PasswordChangeDialogue.class);
        EditText oldField = d.findViewById(R.id.old_password);
        EditText newField = d.findViewById(R.id.new_password);
        assertTrue(d.getWindow().isFloating()); // a dialog with its title bar
        assertEquals(d.getString(R.string.change_password_title), ((TextView) d.findViewById(android.R.id.title)).getText().toString());

        for (String[] refused : new String[][] {{"wrong", "next"}, {"secret", ""}}) {
            oldField.setText(refused[0]);
            newField.setText(refused[1]);
            // The click handler is called directly with a null View, in place of a tap on the
            // button.
            d.onChangePassword(null);
            // LocalBroadcastManager delivers on the main looper, so idling it flushes any pending
            // broadcast before sent is checked. Without this, an intent could arrive later and the
            // emptiness check would pass anyway.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("secret", prefs.getString("password", null));
            assertEquals("", oldField.getText().toString());
            assertFalse(d.isFinishing());
            assertTrue(sent.isEmpty());
        }

        oldField.setText("secret");
        newField.setText("next");
        d.onChangePassword(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("next", prefs.getString("password", null));
        // sent.get(0) throws if nothing was broadcast, so this line also proves that the
        // registration request went out.
        assertEquals("", sent.get(0).getStringExtra("start_registration"));
        assertTrue(d.isFinishing());
    }
}
