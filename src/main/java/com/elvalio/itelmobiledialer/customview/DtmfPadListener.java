package com.elvalio.itelmobiledialer.customview;

/** Told when a DTMF pad closes. */
public interface DtmfPadListener {
    void onDtmfPadClosed();
}
