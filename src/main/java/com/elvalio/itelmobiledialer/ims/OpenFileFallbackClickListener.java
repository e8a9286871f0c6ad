/*
 * Acts the same as OpenFileClickListener: a click opens the stored path through
 * ChatWindow.openFile, shows the file_does_not_exist toast if the file is gone, and does nothing
 * for a null path.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.farid_telecom.open_express.R;

import java.io.File;

final class OpenFileFallbackClickListener implements android.view.View.OnClickListener {

    final ChatWindow chatWindow;
    final String filePath;

    OpenFileFallbackClickListener(ChatWindow chatwindow, String s)
    {
        chatWindow = chatwindow;
        filePath = s;
    }

    @Override
    public final void onClick(View view)
    {
        if (filePath != null)
        {
            // Existence is checked on each click, not when the listener is made.
            File file = new File(filePath);
            if (file.exists())
                ChatWindow.openFile(chatWindow, file);
            else
                Toast.makeText(chatWindow.activity.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
