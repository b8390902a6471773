/*
 * Handles a click on a grid item's delete control. It shows a confirmation dialog, and only the
 * positive button removes the item's section.
 */
package com.peldevo.pad.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.peldevo.pad.R;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.util.TaskExecutor;

final class SectionDeleteListener implements View.OnClickListener {
    final SectionGridAdapter gridAdapter;
    Section section;

    public SectionDeleteListener(SectionGridAdapter gridAdapter, Section section) {
        this.gridAdapter = gridAdapter;
        this.section = section;
    }

    public final void onClick(View view) {
        TaskExecutor.createDialogBuilder(gridAdapter.activity).setMessage("确认取消关注？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the section from the adapter's source list and from the manager.
                // notifyDataSetChanged then reloads the list and appends a fresh add tile, unless
                // the adapter's data is frozen.
                gridAdapter.removeSection(section);
                gridAdapter.sectionManager.removeSection(section);
                gridAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }
}
