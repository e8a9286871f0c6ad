package com.elvalio.itelmobiledialer.ims;

/** Host of MultimediaShareFragment: receives the position of the sharing option pressed. */
interface AttachmentOptionListener {
    void onAttachmentSelected(int id);
}
