package com.elvalio.itelmobiledialer.ims;

/** Host of EmoPadFragment: receives the position of the emoticon pressed in the pad. */
interface AttachmentListener {
    void onEmoticonSelected(int emoticonId);
}
