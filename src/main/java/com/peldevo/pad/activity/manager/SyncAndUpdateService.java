/*
 * Drives section-list sync and per-section refreshes through the ConcurrentIntentService queue.
 * onStartCommand reads UpdateMode: 3 queues a refresh of every section, 4 stops everything, and
 * any other value (default 2) queues a SectionSyncTask carrying that mode. The static syncing flag
 * tells isSyncing callers that work is in progress. onAllTasksDone clears that flag, reports a
 * pending OAuth failure, saves the sections and broadcasts completion.
 */
package com.peldevo.pad.activity.manager;

import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.SectionSync;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.SyncResult;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;

import java.util.ArrayList;

public class SyncAndUpdateService extends ConcurrentIntentService {

    private SectionManager sectionManager;
    /**
     * Static and unsynchronized. It is written both from onStartCommand and from the worker
     * thread.
     */
    public static boolean syncing = false;
    /**
     * Set by SectionUpdateTask on code "10001" and consumed once in onAllTasksDone.
     */
    SectionType pendingOauthSectionType;

    @Override
    public void onCreate() {
        sectionManager = SectionManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set only when a task is queued, so a start that queues nothing leaves the flag as it
        // is. It turns off only in stopAll or onAllTasksDone.
        if (intent == null) {
            // A null intent comes from the system restarting the sticky service. With no work in
            // progress, the service stops at once.
            if (!syncing) {
                stopSelf(startId);
            }
            return super.onStartCommand(intent, flags, startId);
        }

        // With no extra, the mode is 2. That reaches the last branch, whose SectionSyncTask then
        // calls updateDueSections.
        int updateMode = intent.getIntExtra("UpdateMode", 2);
        if (3 == updateMode) {
            // Runs on the calling thread only to enqueue. With no sections nothing is queued,
            // syncing stays false, and the service stops.
            updateAllSections();
            if (!syncing) {
                stopSelf(startId);
            }
        } else if (4 == updateMode) {
            stopAll();
        } else {
            syncing = true;
            this.enqueue(new SectionSyncTask(this, updateMode));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void stopAll() {
        super.stopAll();
        syncing = false;
        stopSelf();
    }

    /**
     * Merges the local section list with the server copy. For a logged-in user, the list is
     * serialized before the network call and again after it. The server list is applied only if
     * the account is unchanged and both texts still match, so edits made during the sync are not
     * overwritten. The version is stored whenever the account still matches. When logged out, only
     * the version is stored and the local list is left alone. Any exception is logged and
     * swallowed.
     */
    final synchronized void syncSectionList() {
        try {
            SectionManager sectionManager = SectionManager.getInstance();
            ArrayList<Section> sections = sectionManager.getSections();
            String configVersion = ConfigPrefs.getStringWithDefault(
                    "section_list_version", null, this);
            if (AccountUtil.isLoggedIn()) {
                String currentUser = AccountUtil.getAccountId();
                String content = SectionSync.serializeSections(sections);
                SyncResult syncResult = SectionSync.syncSections(sections,
                        currentUser, configVersion);
                sections = syncResult.getSectionList();
                String content2 = SectionSync
                        .serializeSections(sectionManager.getSections());
                String newUser = AccountUtil.getAccountId();
                if (currentUser.equals(newUser)) {
                    if (content2.equals(content)) {
                        sectionManager.setSections(sections);
                        ActivityNavigator.sendLocalBroadcast(this,
                                "com.peldevo.pad.home.section.sync.finish");
                    }
                    ConfigPrefs.putConfigString(
                            "section_list_version",
                            syncResult.getSectionListVersion(), this);
                }
            } else {
                SyncResult syncResult = SectionSync.syncSections(
                        sections, null, configVersion);
                ConfigPrefs.putConfigString(
                        "section_list_version",
                        syncResult.getSectionListVersion(), this);
            }
        } catch (Exception e) {
            Log.w("sync error", e);
        }
    }

    final synchronized void updateAllSections() {
        ArrayList<Section> sections = sectionManager.getSections();
        // No sections means no task is queued and syncing is not touched.
        if (sections == null || sections.isEmpty()) {
            return;
        }
        for (Section section : sections) {
            updateSection(section);
        }
    }

    final synchronized void updateDueSections() {
        ArrayList<Section> sections = sectionManager.getSections();
        for (Section section : sections) {
            if (section.isToUpdate()) {
                updateSection(section);
            }
        }
    }

    private synchronized void updateSection(Section section) {
        SectionUpdateTask task = new SectionUpdateTask(this, section);
        // Set before enqueueing, so isSyncing is already true when the job starts.
        syncing = true;
        this.enqueue(task);
    }

    @Override
    public final void onAllTasksDone() {
        // Runs on the worker thread after the last queued job.
        syncing = false;
        if (pendingOauthSectionType != null) {
            SectionType sectionType = pendingOauthSectionType;
            Intent intent = new Intent("com.peldevo.pad.home.section.oauth.invlid");
            intent.putExtra("OauthInvlidSectionType", sectionType);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            pendingOauthSectionType = null;
        }
        // The sections are saved after each finished batch, so refreshed state and cleared
        // toUpdate flags persist.
        SectionManager.getInstance().saveSections();
        ActivityNavigator.sendLocalBroadcast(this,
                "com.peldevo.pad.section.sync.and.update.finish");
    }

    public static boolean isSyncing() {
        return syncing;
    }

}
