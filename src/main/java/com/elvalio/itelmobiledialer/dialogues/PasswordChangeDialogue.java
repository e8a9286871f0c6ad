/*
 * Lets the user replace the stored password. On a button press both fields are read, and the old
 * value is checked against the "password" entry in the private "MobileDialer" preferences. On
 * success the new value is saved and a local broadcast asks for registration to start again. On
 * failure a toast is shown and both fields are cleared so the user must retype them.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

public class PasswordChangeDialogue extends Activity
{
    private EditText oldPasswordField;
    private EditText newPasswordField;

    private synchronized void sendRegistrationIntent()
    {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra("start_registration","");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public void onCancel(View v)
    {
        finish();
    }

    public void onChangePassword(View v)
    {
        String old_password = oldPasswordField.getText().toString();
        String new_password = newPasswordField.getText().toString();
        boolean bothFilled = (oldPasswordField.getText().length() != 0)&&(newPasswordField.getText().length() != 0);
        SharedPreferences prefs = getSharedPreferences("MobileDialer",MODE_PRIVATE);
        // With no stored password the default is the new field's text, so the check passes only
        // when both fields hold the same text, e.g. old "abc" and new "abc".
        boolean oldMatches = prefs.getString("password",newPasswordField.getText().toString()).equals(oldPasswordField.getText().toString());
        if(bothFilled&&oldMatches){
            // commit() writes synchronously, so the new password is stored before the registration
            // broadcast goes out.
            prefs.edit().putString("password",new_password).commit();
            sendRegistrationIntent();
            finish();
        }else{
            Toast.makeText(this,R.string.invalid_password_alert,Toast.LENGTH_SHORT).show();
            oldPasswordField.setText("");
            newPasswordField.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, and the left icon drawable can
        // be set only after the content view exists.
        requestWindowFeature(android.view.Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_password_change);
        setTitle(R.string.change_password_title);
        getWindow().setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, R.drawable.icon);

        oldPasswordField = (EditText) findViewById(R.id.old_password);
        newPasswordField = (EditText) findViewById(R.id.new_password);
    }
}
