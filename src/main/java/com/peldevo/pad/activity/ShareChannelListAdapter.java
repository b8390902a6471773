/*
 * Backs the channel list of ShareChannelManageCenterActivity. Each row shows the channel's icon
 * and name, the bound account name when there is one, and then either a checkbox or an
 * account-manage icon. Which of the two is shown depends on manageActivity.fromPreference. With it
 * off, tapping a row only flips the channel's isChannelOn flag and saves it. With it on, tapping
 * refreshes or logs out a bound account, or starts that service's login, and the channel list is
 * reloaded from ShareChannel.getAllBoundChannels on every notifyDataSetChanged, so rows follow the
 * new bound state.
 */
package com.peldevo.pad.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.tencent.tauth.Tencent;
import com.peldevo.pad.base.App;
import com.peldevo.pad.huaban.HuaBanHelper;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

final class ShareChannelListAdapter extends BaseAdapter {
	/**
	 * Plain Activity used to inflate rows, save channel status and launch login screens;
	 * manageActivity supplies the mode flag, share type, theme helper, dialog builder and the
	 * ssoHandler slot.
	 */
	Activity activity;

	final ShareChannelManageCenterActivity manageActivity;
	/**
	 * Raw list of ShareChannel items, cast on every getItem call. In preference mode it is
	 * replaced by notifyDataSetChanged, so the list given to the constructor is used only until
	 * the first refresh. Otherwise the same list is kept and its items are edited in place.
	 */
	ArrayList channels;
	private LayoutInflater inflater;

	public ShareChannelListAdapter(final ShareChannelManageCenterActivity shareChannelManageCenterActivity,
			Activity activity, ArrayList channelList) {
		super();
		this.manageActivity = shareChannelManageCenterActivity;
		this.activity = activity;
		this.channels = channelList;
		inflater = LayoutInflater.from(activity);

	}

	@Override
	public void notifyDataSetChanged() {
		// The reload must come before super.notifyDataSetChanged, because the ListView then calls
		// getCount and getView, and they have to see the new list rather than the old one.
		if (manageActivity.fromPreference) {
			channels = ShareChannel.getAllBoundChannels(manageActivity.shareType);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a channel when the list is
		// reloaded and its order or size changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShareChannel item = (ShareChannel) getItem(position);
		final ShareChannelViewHolder holder;
		// View-holder reuse: the row is inflated and its child views are looked up only when there
		// is no recycled view; recycled rows get the holder back from the view's tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.sharechannel_cent_list_item, parent, false);
			holder = new ShareChannelViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.sharechannel_icon);
			holder.title = (TextView) convertView.findViewById(R.id.charechannel_title);
			holder.description = (TextView) convertView.findViewById(R.id.charechannel_desp);
			holder.channelSwitch = (CheckBox) convertView.findViewById(R.id.channel_switch);
			holder.manageIcon = (ImageView) convertView.findViewById(R.id.account_manage);
			convertView.setTag(holder);
		} else {
			holder = (ShareChannelViewHolder) convertView.getTag();
		}

		ThemeManager theme = manageActivity.getThemeHelper();
		theme.applyImage(holder.icon, ShareChannel.getTargetShareTypeIcon(item.shareType));
		holder.title.setText(item.shareType.getName());
		String description = null;
		Log.d("wdp", "22222");
		// Picks the text for the line under the title: the screen name of the bound account for
		// that type, or null when it is not bound. The first four types read SectionAuth or
		// AccountUtil getters, and the rest read a ConfigPrefs key with a null default, so a bound
		// account with no saved name still shows no line.
		switch (item.shareType) {
		case SINA_WEIBO:
			if (SectionAuth.isSinaBound()) {
				description = SectionAuth.getSinaScreenName();
			}
			break;
		case QQ_WEIBO:
			if (SectionAuth.isQqBound()) {
				Log.d("wdp", "1111");
				description = SectionAuth.getQqScreenName();
			}
			break;
		case PELDEVO_SHEQU:
			if (AccountUtil.isLoggedIn()) {
				description = AccountUtil.getScreenName();
			}
			break;
		case RENREN:
			if (SectionAuth.isRenrenBound()) {
				description = SectionAuth.getRenrenScreenName();
			}
			break;
		case QQ_ZONE:
			if (SectionAuth.isTencentBound()) {
				Log.d("wdp", "3333");
				description = SectionAuth.getTencentScreenName();
			}
			break;
		case EVERNOTE:
			if (SectionAuth.isEvernoteBound()) {
				description = ConfigPrefs.getStringWithDefault(
						"evernote_screen_name", null, App.getInstance());
			}
			break;
		case EVERNOTE_INTERNATIONAL:
			if (SectionAuth.isEvernoteInternationalBound()) {
				description = ConfigPrefs.getStringWithDefault(
						"evernote_international_screen_name", null, App.getInstance());
			}
			break;
		case YOUDAO_NOTE:
			if (SectionAuth.isYoudaoBound()) {
				description = ConfigPrefs.getStringWithDefault(
						"youdao_screen_name", null, App.getInstance());
			}
			break;
		case DOUBAN_BROADCAST:
			if (SectionAuth.isDoubanBound()) {
				description = ConfigPrefs.getStringWithDefault(
						"douban_screen_name", null, App.getInstance());
			}
			break;
		case HUABAN:
			if (HuaBanHelper.isLoggedIn()) {
				description = ConfigPrefs.getStringWithDefault(
						"huaban_screen_name", null, App.getInstance());
			}
			break;
		case INSTAPAPER:
			if (SectionAuth.isInstapaperBound()) {
				description = ConfigPrefs.getStringWithDefault(
						"instapaper_screen_name", null, App.getInstance());
			}
			break;
		case POCKET:
			if (SectionAuth.isPocketBound()) {
				description = ConfigPrefs.getStringWithDefault(
						"pocket_screen_name", null, App.getInstance());
			}
			break;

		// Types not listed keep description null, so their description line is hidden.
		default:
			break;
		}
		// TextUtils.isEmpty treats null and "" alike, so either one hides the line, and GONE also
		// removes the space it took.
		if (!TextUtils.isEmpty(description)) {
			holder.description.setVisibility(View.VISIBLE);
			holder.description.setText(description);
		} else {
			holder.description.setVisibility(View.GONE);
		}

		// In preference mode a channel that is on gets the btn_account_unbound image and one that
		// is off gets btn_account_bound; otherwise the checkbox mirrors isChannelOn. Each branch
		// sets only its own view to VISIBLE and leaves the other view's visibility as the row
		// already has it.
		if (manageActivity.fromPreference) {
			holder.manageIcon.setVisibility(View.VISIBLE);
			if (item.isChannelOn) {
				theme.applyImage(holder.manageIcon, R.drawable.btn_account_unbound);
			} else {
				theme.applyImage(holder.manageIcon, R.drawable.btn_account_bound);
			}
		} else {
			holder.channelSwitch.setVisibility(View.VISIBLE);
			theme.applyBackground((View) holder.channelSwitch, R.drawable.setting_custom_checkox);
			holder.channelSwitch.setChecked(item.isChannelOn);
		}
		// A new listener is set on each getView call, so a recycled row always acts on the item
		// and holder of its current position. The click target is the whole channel_switch_layout,
		// not only the checkbox.
		convertView.findViewById(R.id.channel_switch_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox is set from the flag before the flag is flipped, so both end on the
				// new value. For example, a channel that is on leaves the checkbox unchecked and
				// the flag false, and that status is saved at once. No adapter refresh is needed
				// because the view is already updated.
				if (!manageActivity.fromPreference) {
					holder.channelSwitch.setChecked(!item.isChannelOn);
					item.isChannelOn = !item.isChannelOn;
					ShareChannel.saveTargetShareChannelStatus(activity, item);
				} else {
					// A channel that is on, other than PELDEVO_SHEQU, asks for confirmation first.
					// PELDEVO_SHEQU and channels that are off go straight to the same per-type
					// handling in the else branch, with no dialog.
					if (item.isChannelOn == true && item.shareType != ShareType.PELDEVO_SHEQU) {
						// Only OK runs the per-type handling; Cancel has a null listener and just
						// dismisses the dialog, leaving the channel as it was.
						TaskExecutor.createDialogBuilder(manageActivity).setTitle(R.string.logout_account)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// This handling matches the no-dialog branch below, step
										// for step, except that this path refreshes the adapter
										// afterwards.
										switch (item.shareType) {
										case SINA_WEIBO:
										case QQ_WEIBO:
										case PELDEVO_SHEQU:
										case RENREN:
										case QQ_ZONE:
											// For these types an existing section means the
											// account is bound. refreshSection is called with its
											// type value, or for PELDEVO the user is logged out.
											// With no section, the matching login is started.
											Section section = ShareUtil.findSection(item.section
													.getSectionType());
											if (section != null) {
												if (section.getSectionType() == SectionType.SINA) {
													SectionAuth.refreshSection(SectionType.SINA.value);
												} else if (section.getSectionType() == SectionType.TENCENT) {
													SectionAuth.refreshSection(SectionType.TENCENT.value);
												} else if (section.getSectionType() == SectionType.QQ) {
													SectionAuth.refreshSection(SectionType.QQ.value);
												} else if (section.getSectionType() == SectionType.RENREN) {
													SectionAuth.refreshSection(SectionType.RENREN.value);
												} else if (section.getSectionType() == SectionType.PELDEVO) {
													AccountUtil.logout(manageActivity);
												}
											} else {
												// PELDEVO opens account registration with request
												// code 1. SINA uses SSO only when the network is
												// available; otherwise it falls through to the
												// generic OAuth start at the end.
												if (item.section.getSectionType() == SectionType.PELDEVO) {
													ActivityNavigator.openRegisterAccountForResult(activity,
															"ShareChannelManageCenterActivity", 1);
												} else if (item.section.getSectionType() == SectionType.SINA
														&& NetworkUtil.isNetworkConnected()) {
													// SINA with a network connection runs Weibo SSO
													// authorize. The handler is kept in
													// manageActivity.ssoHandler rather than in a local,
													// so the activity can still reach it after authorize
													// returns; ShareWeiboAuthListener receives the
													// outcome.
													com.weibo.sdk.android.Weibo weiboInfo = com.weibo.sdk.android.Weibo.getInstance(
															"YOUR_SINA_APP_KEY",
															"http://api.example/static/sina/callback.php");

													manageActivity.ssoHandler = new com.weibo.sdk.android.sso.SsoHandler(
															activity, weiboInfo);
													manageActivity.ssoHandler
															.authorize(new ShareWeiboAuthListener(
																	manageActivity));
												} else if (item.section.getSectionType() == SectionType.TENCENT) {
													// TENCENT logs in through the Tencent SDK with the
													// "all" scope, and TencentAuthListener receives the
													// result.
													Tencent tencent = Tencent.createInstance(
															"YOUR_QQ_APP_ID", activity);
													tencent.login(activity, "all", new TencentAuthListener(
															manageActivity));
												} else if (item.section.getSectionType() == SectionType.QQ) {
													// QQ starts the SNS OAuth flow with request code
													// 10001. Any other type without a section, including
													// SINA when offline, calls startOAuthWithRequestCode
													// with its type value and -1.
													SectionAuth.startSnsOAuth(activity, SectionType.QQ,
															10001);
												} else {
													SectionAuth
															.startOAuthWithRequestCode(
																	activity,
																	item.section.getSectionType().getValue(),
																	-1);
												}
											}
											break;
										// Each of these services follows one pattern: when bound,
										// refreshSection is called with that service's SectionType
										// value; otherwise that service's own login starter is
										// called with -1.
										case EVERNOTE:
											if (SectionAuth.isEvernoteBound()) {
												SectionAuth
														.refreshSection(SectionType.EVERNOTE.value);
											} else {
												SectionAuth
														.startEvernoteLogin(
																activity,
																-1);
											}
											break;
										case EVERNOTE_INTERNATIONAL:
											if (SectionAuth.isEvernoteInternationalBound()) {
												SectionAuth
														.refreshSection(SectionType.EVERNOTE_INTERNATIONAL.value);
											} else {
												SectionAuth
														.startEvernoteInternationalLogin(activity,
																-1);
											}
											break;
										case YOUDAO_NOTE:
											if (SectionAuth.isYoudaoBound()) {
												SectionAuth
														.refreshSection(SectionType.YOUDAO.value);
											} else {
												SectionAuth.startYoudaoLogin(activity,
														-1);
											}
											break;
										case DOUBAN_BROADCAST:
											if (SectionAuth.isDoubanBound()) {
												SectionAuth
														.refreshSection(SectionType.DOUBAN.value);
											} else {
												SectionAuth.startDoubanLogin(activity,
														-1);
											}
											break;
										case HUABAN:
											if (HuaBanHelper.isLoggedIn()) {
												SectionAuth.refreshSection(SectionType.HUABAN.value);
											} else {
												HuaBanHelper.startLoginForResult(activity,
														-1);
											}
											break;
										case INSTAPAPER:
											if (SectionAuth.isInstapaperBound()) {
												SectionAuth.refreshSection(SectionType.INSTAPAPER.value);
											} else {
												SectionAuth.startClientLogin(activity,
														-1);
											}
											break;
										case POCKET:
											if (SectionAuth.isPocketBound()) {
												SectionAuth.refreshSection(SectionType.POCKET.value);
											} else {
												SectionAuth.startPocketLogin(activity,
														-1);
											}
											break;
										default:
											break;
										}

										// This runs after OK on any type. Since this path runs
										// only in preference mode, it reloads the bound channels,
										// so the tapped row is redrawn straight away with its new
										// state.
										notifyDataSetChanged();

									}
								}).setNegativeButton(R.string.cancel, null).show();
					} else {
						// This branch is reached for PELDEVO_SHEQU and for channels that are off.
						// Unlike the dialog path it does not call notifyDataSetChanged, so the row
						// changes only when something else refreshes the adapter.
						switch (item.shareType) {
						case SINA_WEIBO:
						case QQ_WEIBO:
						case PELDEVO_SHEQU:
						case RENREN:
						case QQ_ZONE:
							Section section = ShareUtil.findSection(item.section.getSectionType());
							if (section != null) {
								if (section.getSectionType() == SectionType.SINA) {
									SectionAuth.refreshSection(SectionType.SINA.value);
								} else if (section.getSectionType() == SectionType.TENCENT) {
									SectionAuth.refreshSection(SectionType.TENCENT.value);
								} else if (section.getSectionType() == SectionType.QQ) {
									SectionAuth.refreshSection(SectionType.QQ.value);
								} else if (section.getSectionType() == SectionType.RENREN) {
									SectionAuth.refreshSection(SectionType.RENREN.value);
								} else if (section.getSectionType() == SectionType.PELDEVO) {
									AccountUtil.logout(manageActivity);
								}
							} else {
								if (item.section.getSectionType() == SectionType.PELDEVO) {
									ActivityNavigator.openRegisterAccountForResult(activity,
											"ShareChannelManageCenterActivity", 1);
								} else if (item.section.getSectionType() == SectionType.SINA
										&& NetworkUtil.isNetworkConnected()) {
									com.weibo.sdk.android.Weibo weiboInfo = com.weibo.sdk.android.Weibo.getInstance(
											"YOUR_SINA_APP_KEY",
											"http://api.example/static/sina/callback.php");
									manageActivity.ssoHandler = new com.weibo.sdk.android.sso.SsoHandler(activity,
											weiboInfo);
									manageActivity.ssoHandler.authorize(new ShareWeiboAuthListener(
											manageActivity));
								} else if (item.section.getSectionType() == SectionType.TENCENT) {
									Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
									tencent.login(activity, "all", new TencentAuthListener(manageActivity));
								} else if (item.section.getSectionType() == SectionType.QQ) {
									SectionAuth.startSnsOAuth(activity, SectionType.QQ,
											10001);
								} else {
									SectionAuth.startOAuthWithRequestCode(activity, item.section
											.getSectionType().getValue(),
											-1);
								}
							}
							break;
						case EVERNOTE:
							if (SectionAuth.isEvernoteBound()) {
								SectionAuth.refreshSection(SectionType.EVERNOTE.value);
							} else {
								SectionAuth.startEvernoteLogin(activity,
										-1);
							}
							break;
						case EVERNOTE_INTERNATIONAL:
							if (SectionAuth.isEvernoteInternationalBound()) {
								SectionAuth.refreshSection(SectionType.EVERNOTE_INTERNATIONAL.value);
							} else {
								SectionAuth.startEvernoteInternationalLogin(activity,
										-1);
							}
							break;
						case YOUDAO_NOTE:
							if (SectionAuth.isYoudaoBound()) {
								SectionAuth.refreshSection(SectionType.YOUDAO.value);
							} else {
								SectionAuth.startYoudaoLogin(activity, -1);
							}
							break;
						case DOUBAN_BROADCAST:
							if (SectionAuth.isDoubanBound()) {
								SectionAuth.refreshSection(SectionType.DOUBAN.value);
							} else {
								SectionAuth.startDoubanLogin(activity, -1);
							}
							break;
						case HUABAN:
							if (HuaBanHelper.isLoggedIn()) {
								SectionAuth.refreshSection(SectionType.HUABAN.value);
							} else {
								HuaBanHelper.startLoginForResult(activity,
										-1);
							}
							break;
						case INSTAPAPER:
							if (SectionAuth.isInstapaperBound()) {
								SectionAuth.refreshSection(SectionType.INSTAPAPER.value);
							} else {
								SectionAuth.startClientLogin(activity, -1);
							}
							break;
						case POCKET:
							if (SectionAuth.isPocketBound()) {
								SectionAuth.refreshSection(SectionType.POCKET.value);
							} else {
								SectionAuth.startPocketLogin(activity, -1);
							}
							break;
						default:
							break;
						}
					}
				}
			}
		});
		return convertView;
	}
}
