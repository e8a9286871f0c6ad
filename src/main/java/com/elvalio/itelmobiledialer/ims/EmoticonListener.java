package com.elvalio.itelmobiledialer.ims;

/** Host of EmoPadFragment: receives the position of the emoticon pressed in the pad. */
interface EmoticonListener {
    void onEmoticonSelected(int emoticonId);
}
