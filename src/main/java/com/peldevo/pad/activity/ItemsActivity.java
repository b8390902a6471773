/*
 * Base activity for screens that list one section's items: it keeps the current section and its
 * data and publishes both to the app on resume. Subclasses supply onSectionDataLoaded,
 * onPageLoaded and applyOrientation. loadCurrentSection runs a SectionLoadTask whose callback
 * reaches onSectionDataLoaded, switchSection's reaches applyOrientation, and loadPage runs a
 * SectionSaveTask whose result reaches onPageLoaded. onClick, onKeyUp, onBackPressed and
 * onMenuTouch handle the shared buttons, the menu key and leaving the section.
 */
package com.peldevo.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.api.ShareHelper;
import com.peldevo.pad.fragments.SectionDataCallback;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionData;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.task.SaveCallback;
import com.peldevo.pad.task.SectionLoadTask;
import com.peldevo.pad.task.SectionSaveTask;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.TaskExecutor;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public abstract class ItemsActivity extends BaseActivity implements View.OnClickListener {
	protected SlidingMenu slidingMenu;
	Section currentSection;
	SectionData currentSectionData;
	/**
	 * Holds only the latest page task from loadPage, so switchSection and onMenuTouch can cancel
	 * it.
	 */
	SectionSaveTask currentLoadTask;
	ImageView addView, moreButton;
	TextView emptyText;
	View emptyView;
	ProgressBar progressBar, emptyProgress;
	SectionPopupWindow titleMenu;
	/**
	 * Both flags are read from the launching intent in onCreate; they choose the exit route in
	 * onMenuTouch and turn off the sliding menu in onBackPressed.
	 */
	protected boolean isFromShortCut = false;
	protected boolean isFromWidget = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flags are read and the theme set before super.onCreate, because a theme has to be
		// applied before the window is created.
		Intent intent = getIntent();
		if (intent != null) {
			isFromShortCut = intent.getBooleanExtra("isFromShortCut", false);
			isFromWidget = intent.getBooleanExtra("isFromWidget", false);
		}
		if(isFromWidget){
			setTheme(android.R.style.Theme_NoTitleBar);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.section_title_text_view:
			// The popup is kept in titleMenu so applyOrientation can dismiss it after a section
			// switch.
			titleMenu = new SectionPopupWindow(this);
			return;
		case R.id.right_button:
			FlurryHelper.logEventResourceParam(
					R.string.list_more_click_group, 
					R.string.list_more_click_item, 
					R.string.list_more_click);
			ReaderPopups.showSectionShareMenu(this, currentSection);
			return;
		case R.id.back_view:
			onBackPressed();
			return;
		case R.id.publish_view:
			Intent intent = new Intent();
			intent.setClass(this, TweetActivity.class);
			intent.putExtra("key_extra_type", 4);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
			return;
		// After the section is added an update is started, and the button is hidden so the same
		// section is not offered again.
		case R.id.add_view:
			SectionManager.getInstance().addSection(currentSection);
			ActivityNavigator.startUpdate((Context) this);
			ActivityNavigator.showToast(R.string.section_add_sucess, this);
			addView.setVisibility(View.INVISIBLE);
			return;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key opens the share menu only in ItemListActivity and only for sections that
		// allow the more menu; any other key or section goes to the default handling.
		if (currentSection != null && currentSection.getSectionType().isAllowShowMoreMenu() && keyCode == KeyEvent.KEYCODE_MENU
				&& this instanceof ItemListActivity) {
			ReaderPopups.showSectionShareMenu(this, currentSection);
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	public final void loadCurrentSection() {
		// 不检查是否在加载中，设置emptyView为无内容
		SectionDataCallback callback = new SectionDataCallback() {
			@Override
			public final void onSectionDataLoaded(SectionData sectionData) {
				// onResume may have republished the field's null over what the task set in app
				app.setCurrentSectionData(sectionData);
				ItemsActivity.this.onSectionDataLoaded(sectionData);
			}

			@Override
			public final void onDataChanged() {
				emptyText.setText(R.string.no_content);
				emptyProgress.setVisibility(View.GONE);
			}
		};
		TaskExecutor.execute(new SectionLoadTask(currentSection, callback), new String[0]);
	}

	public final void switchSection(final Section section) {
		// The pending page task is cancelled before the new section loads, and the loaded data is
		// then shown through applyOrientation.
		cancelTask(currentLoadTask);
		// 不检查是否在加载中，设置emptyView为无内容
		
		TaskExecutor.execute(new SectionLoadTask(section, new SectionDataCallback() {
			@Override
			public final void onSectionDataLoaded(SectionData sectionData) {
				applyOrientation();
			}

			@Override
			public final void onDataChanged() {
				emptyText.setText(R.string.no_content);
				emptyProgress.setVisibility(View.GONE);
			}
		}), new String[0]);
	}

	protected abstract void onPageLoaded(int pageNum, boolean changed);

	public void loadPage(final int pageNum) {
		// Each call replaces currentLoadTask, so only the most recent page task can be cancelled;
		// the callback passes the page number through unchanged.
		currentLoadTask = new SectionSaveTask(this, pageNum, new SaveCallback() {
			
			@Override
			public void onSaveResult(boolean chanded) {
				onPageLoaded(pageNum, chanded);
			}
		});
		TaskExecutor.execute(currentLoadTask, new String[0]);
	}

	protected abstract void onSectionDataLoaded(SectionData sectionData);

	@Override
	protected void onResume() {
		super.onResume();
		// Republishing both fields on each resume makes the app's current section match this
		// screen again after returning from another one; before data arrives, this publishes null
		// section data.
		app.setCurrentSectionData(currentSectionData);
		app.setCurrentSection(currentSection);
		if (currentSection != null) {
			BehaviorCollector.recordAddPlace(currentSection.getId(), currentSection.getSectionType().value, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result stops here; request code 5 carries the chosen share channel in the
		// result intent.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 5:
			ShareChannel shareType = (ShareChannel)data.getSerializableExtra("ShareChannel");
			if(currentSection != null && shareType!=null){
				ShareHelper.shareSection(this, currentSection,shareType.shareType);
			}
			break;
		}
	}

	protected abstract void applyOrientation();

	@Override
	public void onBackPressed() {
		// When a sliding menu exists, back reveals the menu instead of leaving; otherwise the
		// section is closed through onMenuTouch.
		if(slidingMenu != null && !isFromWidget && !isFromShortCut){
			slidingMenu.showMenu();
		}else{
			onMenuTouch();
		}
	}
	
	@Override
	public void onMenuTouch() {
		// Requires a non-null currentSection. The section is marked read with no pending updates
		// and its page task is cancelled before reading is tracked and the screen is left:
		// shortcut launches finish, widget launches open home, ItemListActivity finishes, and
		// other subclasses close through ActivityNavigator.
		currentSection.setRead(true);
		currentSection.setUpdateNum(0);
		cancelTask(currentLoadTask);
		BehaviorCollector.trackReading(currentSection.getId(), new StringBuilder(String.valueOf(currentSection.getSectionType().getValue())).toString(), false);
		if (isFromShortCut) {
			ItemsActivity.this.finish();
		} else if (isFromWidget) {
			ActivityNavigator.openHome(ItemsActivity.this);
		} else {
			if (this instanceof ItemListActivity) {
				finish();
			} else {
				ActivityNavigator.closeActivity(this);
			}
		}
	}

	public final Section getCurrentSection() {
		return currentSection;
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
	}
}
