/*
 * Shows the user's sections in an editable list, with a delete button and a drag handle on each
 * row. Because it extends ArrayAdapter, the list passed in is the backing store that getItem and
 * remove work on. Deleting a group only shows a hint dialog. Deleting any other section first asks
 * for confirmation, then removes it from both the adapter and SectionManager and refreshes.
 * dragEnabled controls whether the drag area and delete button appear; it starts true and nothing
 * in this class changes it.
 */
package com.peldevo.pad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import android.content.DialogInterface;

import java.util.List;

/**
 * 栏目名称与显示与控制栏目列表的适配器
 */
public final class SectionOperAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private ThemeManager theme;
    private boolean dragEnabled = true;
    BaseActivity activity;
    SectionManager sectionManager;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public SectionOperAdapter(BaseActivity activity, List list) {
	// The layout and text view ids go to ArrayAdapter, but getView below does its own inflation
	// and binding.
	super(activity, R.layout.section_oper_row, R.id.title, list);
	this.activity = activity;
	inflater = LayoutInflater.from(activity);
	sectionManager = SectionManager.getInstance();
	theme = ThemeManager.getInstance();
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
	SectionOperHolder holder;
	if (convertView == null) {
	    // Inflating against the parent without attaching gives the row the list's layout params.
	    convertView = inflater.inflate(R.layout.section_oper_row, parent, false);
	    holder = new SectionOperHolder(this);
	    holder.title = ((TextView) convertView.findViewById(R.id.title));
	    holder.deleteButton = ((ImageView) convertView.findViewById(R.id.section_delete));
	    holder.moveButton = ((ImageView) convertView.findViewById(R.id.section_move));
	    convertView.setTag(holder);
	} else
	    holder = (SectionOperHolder) convertView.getTag();

	// Visibility is set in both branches because recycled rows may have been in either state.
	if (dragEnabled) {
	    convertView.findViewById(R.id.drag_layout).setVisibility(View.VISIBLE);
	    holder.deleteButton.setVisibility(View.VISIBLE);
	} else {
	    convertView.findViewById(R.id.drag_layout).setVisibility(View.GONE);
	    holder.deleteButton.setVisibility(View.GONE);

	}

	theme.setTextColor(holder.title, R.color.common_section_row_title_color);
	theme.setImage(holder.deleteButton, R.drawable.more_delete);
	theme.setImage(holder.moveButton, R.drawable.more_rank);

	final Section section = (Section) getItem(position);
	String title = section.getTitle();
	// Sections that are Weibo-defined and have a screen name show that name instead of their
	// title.
	if (section.getSectionType().isWeiboDefined()
		&& section.getScreenName() != null) {
	    title = section.getScreenName();
	}
	holder.title.setText(title);
	// The listener is replaced on each bind so it captures the section now at this position.
	holder.deleteButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (section.getSectionType() == SectionType.GROUP) {
		    showDeleteGroupHint();
		} else {
		    confirmUnfollow(section);
		}
	    }
	});

	return convertView;
    }

    protected final void showDeleteGroupHint() {
	TaskExecutor.newDialogBuilder(activity).setTitle("删除关注分组")
		.setMessage("关注分组暂时无法删除!").setPositiveButton(R.string.ok, null).show();
    }

    /**
     * On confirm, the section leaves the adapter's list first, then SectionManager, then the list
     * redraws; cancel does nothing.
     */
    protected final void confirmUnfollow(final Section section) {
	TaskExecutor.newDialogBuilder(activity).setMessage("确认取消关注？")
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			SectionOperAdapter.this.remove(section);
			sectionManager.removeSection(section);
			SectionOperAdapter.this.notifyDataSetChanged();
		    }
		}).setNegativeButton(R.string.cancel, null).show();
    }

}
