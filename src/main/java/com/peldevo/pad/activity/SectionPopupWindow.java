/*
 * Builds and immediately shows a focusable drop-down under ItemsActivity's section title. The
 * first page depends on the current section type: a group section gets SectionPopup's content
 * view, and any other section gets a two-row list. A tap on that list pushes a UserListWindow page
 * onto the shared viewFlipper and slides to it. UserListWindow receives this object, whose context
 * and viewFlipper fields are package-visible. The constructor does all the work, and dismiss
 * closes the popup.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.peldevo.pad.R;
import com.peldevo.pad.model.SectionType;

/**
 * Drop-down under the item list title. Its ViewFlipper starts with the sub-section list of
 * SectionPopup for a group, or with the choice of a user's two lists; further pages (UserListWindow)
 * are pushed onto it.
 */
public final class SectionPopupWindow {

	final Context context;
	/**
	 * Page stack of the popup: new pages are added at the end and shown with showNext.
	 */
	final ViewFlipper viewFlipper;
	private final PopupWindow popupWindow;

	public SectionPopupWindow(final ItemsActivity activity) {
		context = activity;
		viewFlipper = new ViewFlipper(activity);
		if (activity.getCurrentSection().getSectionType() == SectionType.GROUP) {
			viewFlipper.addView(new SectionPopup(activity).getContentView());
		} else {
			// A user's section (the title is clickable for no other): its friends (关注) and
			// followers (粉丝), each pushed as a UserListWindow page.
			View page = View.inflate(activity, R.layout.spinner_window_without_banner, null);
			ListView list = (ListView) page.findViewById(R.id.spinner_listview);
			list.setAdapter(new ArrayAdapter<String>(activity, R.layout.common_section_row, R.id.title, new String[] { "关注", "粉丝" }));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.side_right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.side_left_out));
					// Row 0 passes true to UserListWindow and the second row passes false.
					viewFlipper.addView(new UserListWindow(activity, SectionPopupWindow.this, position == 0).getView());
					viewFlipper.showNext();
				}
			});
			viewFlipper.addView(page);
		}
		// Half the window width. Before the decor view is laid out its width is 0, so the popup
		// then falls back to wrapping its content.
		int width = activity.getWindow().getDecorView().getWidth() / 2;
		popupWindow = new PopupWindow(viewFlipper, width > 0 ? width : LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(activity.findViewById(R.id.section_title_text_view));
	}

	public final void dismiss() {
		popupWindow.dismiss();
	}
}
