/*
 * Builds one page of SectionPopupWindow's view flipper, listing the friends or followers of the
 * current section; isFriendShow chooses which. The page is filled 20 users at a time by
 * UserListLoadTask. That task reads and writes the package-private fields directly: adapter,
 * section, pageOffset and the footer and empty views. These fields are the state the two classes
 * share. Tapping a user makes their section the current one and opens its item list. The back
 * button slides the flipper back and removes this page.
 */
package com.peldevo.pad.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.UserAdapter;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.UserInfo;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public final class UserListWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    UserAdapter adapter;
    ItemsActivity activity;
    Section section;
    View footerView;
    TextView footerText;
    ProgressBar footerProgress;
    TextView emptyText;
    ProgressBar emptyProgress;
    /**
     * Offset sent with the next request. A value of 0 tells UserListLoadTask that an empty result
     * means there are no users at all.
     */
    int pageOffset = 0;
    boolean showFriends = false;
    private View rootView;
    private SectionPopupWindow popupWindow;
    private ListView listView;
    private ThemeManager themeHelper;

    public UserListWindow(ItemsActivity activity, SectionPopupWindow popupWindow, boolean isFriendShow) {
        this.activity = activity;
        this.themeHelper = activity.getThemeHelper();

        this.popupWindow = popupWindow;
        // Captured once here, so later changes to the app's current section do not change which
        // list this window pages through.
        section = App.getInstance().getCurrentSection();
        this.activity = activity;
        this.showFriends = isFriendShow;
        rootView = View.inflate(activity, R.layout.spinner_window, null);
        listView = (ListView) rootView.findViewById(R.id.spinner_listview);
        themeHelper.applyDrawable(listView, R.drawable.divider);
        listView.setOnItemClickListener(this);

        TextView titleTextView = ((TextView) rootView
                .findViewById(R.id.spinner_title));

        if (showFriends) {
            titleTextView.setText("关注");
        } else {
            titleTextView.setText("粉丝");
        }

        ImageView backButton = (ImageView) rootView
                .findViewById(R.id.spinner_back);
        themeHelper.applyDrawable(backButton, R.drawable.btn_back);
        themeHelper.applyDrawable(rootView, R.drawable.transparent);
        // Night mode swaps in its own divider drawable and sets a divider height of 2.
        if(!themeHelper.isNightMode()){
            themeHelper.applyDrawable(listView, R.drawable.divider);
        }else{
            themeHelper.applyDrawable(listView, R.drawable.night_popupwindow_divider);
            listView.setDividerHeight(2);
        }
        
        
        backButton.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The empty view is added to the list's parent so that ListView can show it while the
        // adapter has no rows. Its spinner runs until the first page arrives or fails.
        View emptyView = inflater.inflate(R.layout.empty_view, null);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);

        emptyText = (TextView) emptyView
                .findViewById(R.id.empty_text);
        emptyProgress = (ProgressBar) emptyView
                .findViewById(R.id.empty_progress);

        footerView = inflater.inflate(R.layout.footer_view, null);
        footerText = (TextView) footerView
                .findViewById(R.id.footer_text);
        footerText.setText(R.string.footer_more);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.footer_progress);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is disabled before the load starts so a second tap cannot fetch the
                // same offset twice. UserListLoadTask re-enables it on success or error.
                footerView.setEnabled(false);
                TaskExecutor.execute(new UserListLoadTask(UserListWindow.this), new String[0]);
            }
        });
        // The footer is added before setAdapter; older Android releases require footers to be
        // added before an adapter is set.
        listView.addFooterView(footerView);
        adapter = new UserAdapter(this.activity);
        listView.setAdapter(adapter);
        // The first page (offset 0) is requested as soon as the window is built.
        TaskExecutor.execute(new UserListLoadTask(UserListWindow.this), new String[0]);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        UserInfo userInfo = (UserInfo) adapter.getItem(position);
        // Positions for which the adapter returns null are ignored.
        if (userInfo != null) {
            // The user's ids become the app-wide current section before navigation, so the item
            // list that opens shows that user. The popup is dismissed afterwards.
            Section section = SectionFactory.createSection(
                    userInfo.getSectionId(), userInfo.getSectionType(),
                    userInfo.getUserId(), userInfo.getScreenName(),
                    userInfo.isAlive());
            App.getInstance().setCurrentSection(section);
            ActivityNavigator.openItemList(activity);
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        SectionPopupWindow popupWindow = this.popupWindow;
        View rootView = this.rootView;
        // slide back to the previous page and drop this one
        Animation outAnimation = AnimationUtils.loadAnimation(popupWindow.context, R.anim.side_right_out);
        Animation inAnimation = AnimationUtils.loadAnimation(popupWindow.context, R.anim.side_left_in);
        popupWindow.viewFlipper.setInAnimation(inAnimation);
        popupWindow.viewFlipper.setOutAnimation(outAnimation);
        popupWindow.viewFlipper.showPrevious();
        // This page is removed only after the flipper has moved to the previous child, so the
        // child being removed is never the one on screen.
        popupWindow.viewFlipper.removeView(rootView);
    }

}
