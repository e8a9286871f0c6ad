/*
 * Calls initLoader on loader 0 with LegacyCallLogFragment as its callbacks; if that loader exists,
 * it is reused rather than started anew.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the legacy call-log fragment's first load (loader 0).
 */
final class LegacyInitialLoadRunnable implements Runnable {
    final LegacyCallLogFragment fragment;

    LegacyInitialLoadRunnable(LegacyCallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
