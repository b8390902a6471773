/*
 * Shows the subscribed sections in a draggable list whose adapter holds its own copy of
 * SectionManager's sections. A drag-and-drop moves the row in that copy and then passes the same
 * two positions to SectionManager.moveSection. applyTheme reapplies the list divider and redraws
 * the rows, and it does nothing before onCreateView has set listView.
 */
package com.peldevo.pad.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.SectionOperAdapter;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.widgets.DropListener;
import com.peldevo.widgets.TouchListView;

import java.util.ArrayList;

/**
 * List of the subscribed sections in the section manager; each row can unfollow its section.
 */
public class SectionManageFragment extends Fragment {

    /**
     * Set in onCreateView and null until then, which is why applyTheme checks it.
     */
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.section_manage, container, false);
        listView = (ListView) view.findViewById(R.id.section_drag_opr_list);
        // The adapter removes rows from its own copy; SectionManager drops the section itself.
        final SectionOperAdapter adapter = new SectionOperAdapter((BaseActivity) getActivity(),
                new ArrayList(SectionManager.getInstance().getSections()));
        listView.setAdapter(adapter);
        // A row dropped by its handle moves in the list and in SectionManager alike.
        ((TouchListView) listView).setDropListener(new DropListener() {
            @Override
            public void drop(int from, int to) {
                // The item is removed before it is inserted, so the index to is read against the
                // shortened list. For example, moving row 0 to 2 in [A,B,C] gives [B,C] and then
                // [B,C,A].
                Object section = adapter.getItem(from);
                adapter.remove(section);
                adapter.insert(section, to);
                // SectionManager receives the same from and to indices as the adapter.
                SectionManager.getInstance().moveSection(from, to);
            }
        });
        // Runs after listView is set, so on first creation the null check in applyTheme passes.
        applyTheme();
        return view;
    }

    public final void applyTheme() {
        if (listView != null) {
            ((BaseActivity) getActivity()).getThemeHelper().setListDivider(listView, R.drawable.sliding_item_line);
            ((SectionOperAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
