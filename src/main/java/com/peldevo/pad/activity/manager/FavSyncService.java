/*
 * Starts at most one FavSyncThread at a time. A start while the thread runs only records a
 * download request in syncPending, which is package-visible to the thread. onSyncFinished resets
 * both flags, so the next start launches a new thread.
 */
package com.peldevo.pad.activity.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Syncs favorites with the server on FavSyncThread. The "isDownload" extra asks for a full reload
 * of the cloud favorites after the pending adds and removes are sent.
 */
public class FavSyncService extends Service {

    boolean syncPending = false;
    private boolean running = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves an earlier request in place rather than clearing
        // it.
        if (intent != null && intent.getBooleanExtra("isDownload", false)) {
            syncPending = true;
        }
        if (!running) {
            running = true;
            new FavSyncThread(this).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on the worker thread after the service has asked to stop.
     */
    final void onSyncFinished() {
        running = false;
        syncPending = false;
    }

}
