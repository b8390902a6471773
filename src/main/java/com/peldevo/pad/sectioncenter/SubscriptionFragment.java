/*
 * Fragment that lists section groups for custom subscriptions and routes taps to the matching
 * screen. A LoadOtherSectionsTask is started as soon as the fragment is created. loadAdapter turns
 * the subscriptions list into a SectionGroupAdapter and runs both from onActivityCreated and
 * whenever it is called again. Group types 5 and 6 log an analytics event and open
 * subOtherActivity with the type. Type 7 opens RSS input for logged-in users and registration for
 * everyone else. Any other type is ignored.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.RSSInputActivity;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.fragments.ThemedFragment;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public final class SubscriptionFragment extends ThemedFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private View rootView;
	/**
	 * Set in onAttach and cleared in onDetach; onItemClick uses it to start activities and
	 * transitions.
	 */
	private Activity activity;
	
	/**
	 * Package-visible and never assigned in this class; loadAdapter only reads it.
	 */
	ArrayList subscriptions;
	private SectionGroupAdapter adapter;
	
	private ThemeManager skinManager = ThemeManager.getInstance();
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The load starts before the view exists, so loadAdapter has to cope with both orders: it
		// does nothing while subscriptions is empty, and it skips setAdapter while listView is
		// null.
		TaskExecutor.execute(new LoadOtherSectionsTask(this), new String[0]);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.subscription_detail, container, false);
		// The empty placeholder stays hidden even when there is nothing to list.
		rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.subscription_center_list);
		int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_10);
		// Padding is horizontal only; top and bottom stay at 0.
		listView.setPadding(padding, 0, padding, 0);
		listView.setOnItemClickListener(this);
		
		// The title bar is only set up on phones.
		if(!DeviceUtil.isTablet()) {
			TextView title = (TextView) rootView.findViewById(R.id.top_banner_title);
			title.setText("自定义订阅");
			ImageView backBtn = (ImageView) rootView.findViewById(R.id.left_button);
			backBtn.setImageResource(R.drawable.btn_back);
			backBtn.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			skinManager.applyResource(backBtn, R.drawable.btn_back);
			skinManager.applyResource(title, R.color.top_banner_text_color);
			skinManager.applyResource(rootView.findViewById(R.id.top_banner), R.drawable.top_banner);
		}

		skinManager.applyResource(rootView, R.drawable.background);
		return rootView;
	}	
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAdapter();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		activity = null;
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		SectionGroup sectionGroup = (SectionGroup) parent.getAdapter().getItem(position);
		int secionGroupType = sectionGroup.getType();
		switch (secionGroupType) {
		case 5:
		case 6:
			// Types 5 and 6 share the navigation and differ only in the analytics label they log.
			if(sectionGroup.getType() == 5){
				FlurryHelper.logEventResourceParam(R.string.subscription_page_event, 
						R.string.subscription_page_user_define, R.string.subscription_user_define_social);
			}else{
				FlurryHelper.logEventResourceParam(R.string.subscription_page_event, 
						R.string.subscription_page_user_define, R.string.subscription_user_define_personal);
			}
			Intent otherIntent = new Intent();
			// The group's numeric type is passed through unchanged as the "type" extra.
			otherIntent.putExtra("type", secionGroupType);
			otherIntent.setClass(activity, subOtherActivity.class);
			activity.startActivity(otherIntent);
			activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
			break;
		case 7:
			FlurryHelper.logEventResourceParam(R.string.subscription_page_event,
					R.string.subscription_page_user_define,
					R.string.subscription_user_define_reader);
			if(AccountUtil.isLoggedIn()){
				Intent rssIntent = new Intent();
				// The RSS screen is always opened with an empty "secret" extra.
				rssIntent.putExtra("secret", "");
				rssIntent.setClass(activity, RSSInputActivity.class);
				activity.startActivity(rssIntent);
				activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
			}else{
				// Users who are not logged in are sent to registration, tagged with the source
				// "OtherFragment".
				ActivityNavigator.openRegisterAccount(activity, "OtherFragment");
			}
			break;
		}
	}
	
	/**
	 * Builds a fresh adapter on each call with data. A null or empty list leaves the current
	 * adapter, or none, in place.
	 */
	public final void loadAdapter() {
		if(subscriptions != null && subscriptions.size() > 0) {
			adapter = new SectionGroupAdapter(subscriptions);
			if(listView != null) {
				listView.setAdapter(adapter);
			}
		}		
	}

}
