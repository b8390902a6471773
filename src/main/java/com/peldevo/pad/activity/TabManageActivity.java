/*
 * Lets the user split article tags between two grids. The draggable "my" grid holds
 * SectionManager's allSections list. The other grid holds the stored tags not already in it.
 * Tapping a tag moves it to the opposite grid, but the first "my" tag stays fixed. Pressing back
 * saves the "my" list to storage, hands it back to SectionManager and, when logged in, syncs it on
 * a background thread before finishing with RESULT_OK.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.TabManageAdapter;
import com.peldevo.pad.adapter.TagTabAdapter;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.model.ArticleTag;
import com.peldevo.pad.api.ArticleTagApi;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ThemeManager;
import com.peldevo.widgets.DragTabGridView;

import java.util.ArrayList;
import java.util.Iterator;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

public class TabManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * After onCreate this is the same list object as SectionManager's allSections, so every move
	 * edits that shared list in place.
	 */
	public ArrayList myTags = new ArrayList();
	public ArrayList otherTags = new ArrayList();
	public TabManageAdapter myTabAdapter;
	/**
	 * Stays null until initTabGrids runs, which is why clicks in the "my" grid check it before
	 * moving a tag.
	 */
	public TagTabAdapter otherTabAdapter;
	private SlidingMenu slidingMenu5;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tab_manage);
        
        myTags = SectionManager.getInstance().allSections;
        ArrayList storedTags = AppStorage.loadArticleTags();
		// A missing list or one holding a single tag counts as nothing stored, so TabLoadTask is
		// started instead of filling the grid now.
		if ((storedTags == null) || (storedTags.size() == 1)) {
			new TabLoadTask(this).execute(new String[0]);
		} else {
			initTabGrids(storedTags);
		}
        
		myTabAdapter = new TabManageAdapter(this, myTags);
		DragTabGridView dragGrid = (DragTabGridView) this.findViewById(R.id.mytab_gridview);
		dragGrid.setAdapter(myTabAdapter);
		dragGrid.setOnItemClickListener(this);
        
        
		ImageView leftButton = (ImageView) this.findViewById(R.id.left_button);
		leftButton.setOnClickListener(new BackButtonListener(this));

		TextView titleText = (TextView) this.findViewById(R.id.top_banner_title);
		titleText.setText("阅读订阅");
		this.slidingMenu5 = this.createSlidingMenu();
		applyTheme();
    }

    void initTabGrids(ArrayList tags) {
        for (Iterator iterator = tags.iterator(); iterator.hasNext(); ) {
        	ArticleTag tag = (ArticleTag) iterator.next();
            // Membership uses ArticleTag equality, e.g. stored [A, B, C] with my tags [A, C] gives
            // other tags [B].
            if (!myTags.contains(tag)) {
                otherTags.add(tag);
            }
        }

        otherTabAdapter = new TagTabAdapter(this, otherTags);
        GridView otherGrid = (GridView)findViewById(R.id.tab_gridview);
        otherGrid.setAdapter(otherTabAdapter);
        otherGrid.setOnItemClickListener(this);
    }
    
    @Override
    public void onBackPressed() {
    	// Storage and SectionManager are updated before finishing so the caller sees the new tag
    	// order.
    	AppStorage.saveMyArticleTags(myTags);
    	SectionManager.getInstance().allSections = myTags;
    	
 		if (AccountUtil.isLoggedIn()) {
 			// Runs on its own thread via start, so finishing does not wait for the server sync.
 			new SyncTagsTask(this).start();
 		}
    	
    	Intent intent = new Intent();
    	this.setResult(RESULT_OK, intent);
		this.finish();
		this.overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.mytab_gridview:
			// Position 0 is never moved; the tag is appended to otherTags before its removal from
			// myTags, since removal shifts later positions.
			if (position != 0 && otherTabAdapter != null) {
				otherTags.add((ArticleTag) myTags.get(position));
				this.myTags.remove(position);
				myTabAdapter.notifyDataSetChanged();
				otherTabAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tab_gridview:
			// Tags from the other grid go to the end of the "my" list; this branch does not check
			// that otherTabAdapter exists.
			this.myTags.add((ArticleTag) otherTags.get(position));
			otherTags.remove(position);
			otherTabAdapter.notifyDataSetChanged();
			myTabAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public final void applyTheme() {
		super.applyTheme();
		ThemeManager themeManager = ThemeManager.getInstance();
		themeManager.setImage(this, R.id.left_button, R.drawable.btn_back);

		themeManager.setBackground(this, R.id.tab_manage_layout, R.drawable.background);
		themeManager.setBackground(this, R.id.tab_manage_title_1, R.drawable.tab_manage_title_1);
		themeManager.setBackground(this, R.id.tab_manage_title_2, R.drawable.tab_manage_title_2);
		
		themeManager.applyGridTheme(this, R.id.tab_gridview);
		themeManager.applyGridTheme(this, R.id.mytab_gridview);
	}

	static final class BackButtonListener implements android.view.View.OnClickListener {

		final TabManageActivity activity;

		BackButtonListener(
				TabManageActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public final void onClick(View view) {
			activity.onBackPressed();
		}
	}

	static final class SyncTagsTask extends BackgroundTask {

		final TabManageActivity activity;

		SyncTagsTask(TabManageActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public final void doTask() {
			// Reads activity.myTags when the task runs rather than a copy taken when it was
			// created.
			ArticleTagApi.syncTags(activity.myTags, AccountUtil.getToken());
		}
	}
}
