package com.peldevo.pad.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.peldevo.pad.R;

/**
 * Drop-down under the item list title. Its ViewFlipper starts with the sub-section list of
 * SectionPopup; further pages (e.g. UserListWindow) are pushed onto it.
 */
public final class SectionPopupWindow {

	final Context context;
	final ViewFlipper viewFlipper;
	private final PopupWindow popupWindow;

	public SectionPopupWindow(ItemsActivity activity) {
		context = activity;
		viewFlipper = new ViewFlipper(activity);
		viewFlipper.addView(new SectionPopup(activity).getContentView());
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
