/*
 * Refreshes one section's items on the service's worker thread. It loads the stored section data,
 * lets SectionLoader add new items, and sends a local broadcast to the home grid when any were
 * added. An AppException with code "10001" records the section's type on the service, and
 * onAllTasksDone later reports that as an OAuth failure.
 */
package com.peldevo.pad.activity.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.peldevo.pad.api.SectionLoader;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.ComplexSection;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;

public final class SectionUpdateTask extends ServiceTask {

    final SyncAndUpdateService service3;
    private Section section;

    public SectionUpdateTask(SyncAndUpdateService service,
            Section section) {
        super(service);
        this.service3 = service;
        this.section = section;
    }

    @Override
    protected final void runTask() {
        // Marks the section as updating while its items load. The updating flag is always reset;
        // the to-update flag is reset only when the refresh succeeds.
        this.section.setUpdating(true);
        try {
            // The stored data is looked up by section id and type value, using the service as the
            // context.
            SectionData sectionData = AppStorage.loadSectionData(section
                    .getId(), section.getSectionType().getValue(), service3);
            int added = SectionLoader.refreshItems(section, sectionData);

            // Non-complex sections drop their loaded data after the refresh; ComplexSection keeps
            // it.
            if (!(section instanceof ComplexSection)) {
                sectionData.clearSectionData();
            }
            section.setToUpdate(false);
            section.setUpdating(false);
            // The broadcast goes out only when at least one item was added. The id and type value
            // extras let receivers find the section.
            if (added > 0) {
                String sectionId = section.getId();
                int sectionType = section.getSectionType().value;
                Intent intent = new Intent(
                        "com.peldevo.pad.home.gridview.section.update");
                intent.putExtra("SectionId", sectionId);
                intent.putExtra("SectionTypeValue", sectionType);
                LocalBroadcastManager.getInstance(service3).sendBroadcast(intent);
            }

        } catch (AppException e) {
            // Only code "10001" is recorded, and a later failing section overwrites an earlier
            // one. On any failure toUpdate stays set, so updateDueSections picks the section up
            // again next time.
            if ("10001".equals(e.getCode())) {
                service3.pendingOauthSectionType = section
                        .getSectionType();
            }
        } catch (BaseException be) {
            // ignore
        } finally {
            section.setUpdating(false);
        }
    }
}
