/*
 * A click handler that opens the file at its stored path through ChatWindow.openFile, or shows the
 * file_does_not_exist toast when no file is there. A null path makes the click do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;

final class OpenFileClickListener implements android.view.View.OnClickListener {

    final ChatWindow chatWindow;
    final String filePath;

    OpenFileClickListener(ChatWindow chatwindow, String s)
    {
        chatWindow = chatwindow;
        filePath = s;
    }

    @Override
    public final void onClick(View view)
    {
        if (filePath != null)
        {
            // Existence is checked at click time, so a file deleted after the listener was made
            // gives the toast.
            File file = new File(filePath);
            if (file.exists())
                ChatWindow.openFile(chatWindow, file);
            else
                Toast.makeText(chatWindow.activity.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
