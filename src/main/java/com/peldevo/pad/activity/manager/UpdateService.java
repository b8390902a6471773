/*
 * Runs one UpdateThread per burst of starts. The running flag keeps later starts from launching a
 * second thread until the thread calls onUpdateFinished.
 */
package com.peldevo.pad.activity.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the app exits: runs UpdateThread once (flush records, trim storage, save sections).
 * A start while the thread runs is ignored.
 */
public class UpdateService extends Service {

    private boolean running = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            new UpdateThread(this).start();
        }
        // With START_NOT_STICKY the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on the worker thread after the service has asked to stop.
     */
    final void onUpdateFinished() {
        running = false;
    }

}
