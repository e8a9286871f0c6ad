/*
 * Calls initLoader on loader 0 with CallLogFragment as its callbacks, so the fragment creates and
 * receives the cursor.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the call-log fragment's first load (loader 0).
 */
final class InitialLoadRunnable implements Runnable {
    final CallLogFragment fragment;

    InitialLoadRunnable(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
