/*
 * Central navigation point: each static method builds an explicit or ACTION_VIEW Intent, fills in
 * the extras the target screen reads, starts it and usually sets an enter/exit animation right
 * after the start or finish call. Several routes pick the target class by device:
 * DeviceUtil.isTablet chooses pad or mobile home, grid or list, and the detail screen, and on
 * phones NetworkUtil.isSmartBarDevice selects a third detail screen. The three openDetailFrom*
 * methods differ only in the item_position and from_source extras they put, and each of them hands
 * its Bundle to openDetail. The class also holds shared helpers for toasts, dialogs, local
 * broadcasts, media scanning and the sync services; these take any Context.
 */
package com.peldevo.pad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.activity.CommentActivity;
import com.peldevo.pad.activity.CoverPageActivity;
import com.peldevo.pad.activity.DetailMobileActivity;
import com.peldevo.pad.activity.DetailPadActivity;
import com.peldevo.pad.activity.HomeMobileActivity;
import com.peldevo.pad.activity.HomePadActivity;
import com.peldevo.pad.activity.ItemBrowserActivity;
import com.peldevo.pad.activity.ItemGridActivity;
import com.peldevo.pad.activity.ItemListActivity;
import com.peldevo.pad.activity.LoginActivity;
import com.peldevo.pad.activity.MX2DetailActivity;
import com.peldevo.pad.activity.ShareChannelManageCenterActivity;
import com.peldevo.pad.activity.TweetActivity;
import com.peldevo.pad.activity.XGImageViewActivity;
import com.peldevo.pad.activity.XGPushDetailActivity;
import com.peldevo.pad.activity.XGVideoShowActivity;
import com.peldevo.pad.activity.manager.FavSyncService;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.analytics.BehaviorCollector;
import com.peldevo.pad.base.App;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.sectioncenter.SubscriptionPreviewActivity;
import com.peldevo.pad.sectioncenter.SubscriptionSearchActivity;
import com.peldevo.setting.XgPadPreferenceActivity;

public final class ActivityNavigator {
	public static void openSubscriptionCenter(Activity activity) {
		// The has_new_section flag is stored as false before the center opens, so anything reading
		// it afterwards sees it cleared.
		ConfigPrefs.putConfigBoolean("has_new_section", false, activity);
		Intent mqqIntent = new Intent();
		mqqIntent.setClass(activity, com.peldevo.pad.sectioncenter.SubscriptionCenterActivity.class);
		activity.startActivity(mqqIntent);
		// overridePendingTransition only applies when called right after startActivity or finish,
		// which is why every route here calls it immediately after starting or finishing.
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void openSectionManage(Activity activity) {
		Intent mqqIntent = new Intent();
		mqqIntent.setClass(activity, com.peldevo.pad.activity.SectionManageActivity.class);
		activity.startActivity(mqqIntent);
	}

	/**
	 * The caller's name travels in the source_activity extra; openRegisterAccountForResult builds
	 * the same extras but starts the screen for a result with the caller's requestCode.
	 */
	public static void openRegisterAccount(Activity activity, String sourceActivity) {
		Intent mqqIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("source_activity", sourceActivity);
		mqqIntent.putExtras(mBundle);
		mqqIntent.setClass(activity, com.peldevo.pad.activity.RegisterAccountActivity.class);
		activity.startActivity(mqqIntent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void openPersonalHomePage(Activity activity) {
		Intent mqqIntent = new Intent();
		mqqIntent.setClass(activity, com.peldevo.pad.sectioncenter.PersonalHomePageActivity.class);
		activity.startActivity(mqqIntent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void openVideoShow(Activity activity, String url, boolean is_notparse) {
		Intent mqqIntent = new Intent();
		// is_notparse is sent as the notparse boolean next to video_url; the video screen fades in
		// and out instead of using the left slide most screens here use.
		mqqIntent.putExtra("video_url", url);
		mqqIntent.putExtra("notparse", is_notparse);
		mqqIntent.setClass(activity, XGVideoShowActivity.class);
		activity.startActivity(mqqIntent);
		activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	public static void openUrl(Context context, String url_link) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		final Uri mUri = Uri.parse(url_link);
		if (url_link.endsWith("swf") && !NetworkUtil.hasFlashPlayer(context)) {
			intent.setDataAndType(mUri, "video/*");
			showToast(R.string.video_select_flash_tool, context);
		} else {
			intent.setData(mUri);
		}
		context.startActivity(intent);
	}

	public static void openReward(Activity activity, String sectionId, int sectionTypeValue) {
		Intent mqqIntent = new Intent();

		// The section type is passed as its raw int value, not as a SectionType.
		mqqIntent.putExtra("sectionId", sectionId);
		mqqIntent.putExtra("sectionType", sectionTypeValue);
		mqqIntent.setClass(activity, com.peldevo.pad.activity.RewardActivity.class);
		activity.startActivity(mqqIntent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void openRegisterAccountForResult(Activity activity, String sourceActivity, int requestCode) {
		Intent mqqIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("source_activity", sourceActivity);
		mqqIntent.putExtras(mBundle);
		mqqIntent.setClass(activity, com.peldevo.pad.activity.RegisterAccountActivity.class);
		activity.startActivityForResult(mqqIntent, requestCode);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void openItemList(Activity activity) {
		ImageManager.stopExecutor();
		Intent mqqIntent = new Intent();
		// Tablets open the grid screen and phones the list screen; the image executor is stopped
		// before either starts, as in openSubscriptionPreview.
		if (DeviceUtil.isTablet()) {
			mqqIntent.setClass(activity, ItemGridActivity.class);
		} else {
			mqqIntent.setClass(activity, ItemListActivity.class);
		}
		activity.startActivity(mqqIntent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void openSubscriptionPreview(Activity activity, String fromSource, String sectionId) {
		ImageManager.stopExecutor();
		Intent mqqIntent = new Intent();
		mqqIntent.setClass(activity, SubscriptionPreviewActivity.class);
		mqqIntent.putExtra("from_source", fromSource);
		mqqIntent.putExtra("section_id", sectionId);
		activity.startActivity(mqqIntent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	/**
	 * Always opens the phone list screen, whatever the device, marks it with isFromWidget and
	 * finishes the caller so Back does not return to it.
	 */
	public static void openItemListFromWidget(Activity activity) {
		Intent mqqIntent = new Intent();
		mqqIntent.putExtra("isFromWidget", true);
		mqqIntent.setClass(activity, ItemListActivity.class);
		activity.startActivity(mqqIntent);
		activity.finish();
	}

	public static void openHome(Activity activity) {
		Intent mqqIntent = new Intent();
		if (DeviceUtil.isTablet()) {
			mqqIntent.setClass(activity, HomePadActivity.class);
		} else {
			mqqIntent.setClass(activity, HomeMobileActivity.class);
		}
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing home instance forward and finishes the
		// activities above it instead of stacking a second home; the caller is finished as well.
		mqqIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(mqqIntent);
		activity.finish();
		if (!DeviceUtil.isTablet()) {
			activity.overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
		} else {
			activity.overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
		}
	}

	/**
	 * The slide-out to the right mirrors the push-left entry used when most screens are opened.
	 */
	public static void closeActivity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.stay, R.anim.push_right_out_highspeed);
	}

	/**
	 * Hands sectionId and sectionTypeValue back under section_id and section_type_value with
	 * RESULT_OK, so it only reaches a caller that started this screen for a result.
	 */
	public static void returnSectionResult(Activity activity, String sectionId, int sectionTypeValue) {
		Intent intent = new Intent();
		intent.putExtra("section_id", sectionId);
		intent.putExtra("section_type_value", sectionTypeValue);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	public static void openCoverPage(Activity activity) {
		Intent mqqIntent = new Intent();
		mqqIntent.setClass(activity, CoverPageActivity.class);
		// The cover page gets isBackToCover set to true, and the caller is finished so it does not
		// stay beneath the cover.
		mqqIntent.putExtra("isBackToCover", true);
		activity.startActivity(mqqIntent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
	}

	/**
	 * Same target choice and CLEAR_TOP flag as openHome, but both sides slide left and finish
	 * comes after the transition call; the chosen device class is logged under the tag wdp.
	 */
	public static void restartHome(Activity activity) {
		Intent intent = new Intent();
		if (DeviceUtil.isTablet()) {
			Log.d("wdp", "pad");
			intent.setClass(activity, HomePadActivity.class);
		} else {
			Log.d("wdp", "mobile");
			intent.setClass(activity, HomeMobileActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
		activity.finish();
	}

	public static void openDetailFromList(final BaseActivity activity, int position) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("item_position", position);
		// The from_source tag follows the stored home_mode preference, read through the
		// application context: an unset value defaults to grid and gives from_item_list, and any
		// other value gives from_home_list.
		if (ConfigPrefs.getStringWithDefault("home_mode", "grid", App.getInstance()).equals("grid")) {
			mBundle.putString("from_source", "from_item_list");
			Log.d("wdp", "itemlist");
		} else {
			mBundle.putString("from_source", "from_home_list");
			Log.d("wdp", "homelist");
		}
		openDetail(mBundle, activity);
	}

	public static void openDetailFromPersonalPage(final BaseActivity activity, int position) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("item_position", position);
		mBundle.putString("from_source", "from_personal_page");
		openDetail(mBundle, activity);
	}

	public static void openDetailFromFavorites(final BaseActivity activity, int position, boolean listApproach) {
		Bundle mBundle = new Bundle();
		mBundle.putInt("item_position", position);
		// listApproach true tags the source as from_item_fav_list, false as from_item_fav_grid.
		if (listApproach) {
			mBundle.putString("from_source", "from_item_fav_list");
		} else {
			mBundle.putString("from_source", "from_item_fav_grid");
		}
		openDetail(mBundle, activity);
	}

	public static void openDetail(Bundle mBundle, Activity activity) {
		Intent intent = new Intent();
		intent.putExtras(mBundle);

		// Tablets get DetailPadActivity, phones with a smart bar MX2DetailActivity, and other
		// phones DetailMobileActivity.
		if (DeviceUtil.isTablet()) {
			intent.setClass(activity, DetailPadActivity.class);
		} else {
			if (NetworkUtil.isSmartBarDevice()) {
				intent.setClass(activity, MX2DetailActivity.class);
			} else {
				intent.setClass(activity, DetailMobileActivity.class);
			}
		}
		// Started for a result with request code 264, so the caller's onActivityResult has to
		// match that code; tablets fade while phones slide in from the right.
		activity.startActivityForResult(intent, 264);
		if (DeviceUtil.isTablet()) {
			activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
		} else {
			activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
		}
	}

	public static void openImageViewer(String shareContent, String[] imageUrls, String currentImageUrl, Activity activity) {
		// A null imageUrls returns without opening anything. Otherwise each entry is replaced in
		// place with its ImageContentProvider.fromImageUri form, so the caller's own array holds
		// the converted strings afterwards.
		if (imageUrls == null) {
			return;
		}
		for (int i = 0; i < imageUrls.length; i++) {
			imageUrls[i] = ImageContentProvider.fromImageUri(imageUrls[i]);
		}

		// The current image goes through the same conversion as the array entries before both are
		// bundled.
		currentImageUrl = ImageContentProvider.fromImageUri(currentImageUrl);
		Intent intent = new Intent();
		intent.setClass(activity, XGImageViewActivity.class);
		Bundle bun = new Bundle();
		bun.putStringArray("ImageUrls", imageUrls);
		bun.putString("CurrentImageUrl", currentImageUrl);
		bun.putString("shareContent", shareContent);
		intent.putExtras(bun);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	public static void openLink(final String url, final String title, boolean isInWebView, Context context) {
		// isInWebView picks the in-app browser directly; otherwise openLinkExternal is tried, and
		// it falls back to the in-app browser itself.
		if (isInWebView) {
			openInternalBrowser(context, url, title);
		} else {
			ActivityNavigator.openLinkExternal(url, title, context);
		}
	}

	public static void openLinkExternal(final String url, final String title, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));

		// resolveActivity returns null when no installed app handles the URL, and then the in-app
		// browser is used. Otherwise a second intent with FLAG_ACTIVITY_NEW_TASK is started, which
		// also lets a non-Activity context start it.
		if (intent.resolveActivity(App.getInstance().getPackageManager()) == null) {
			ActivityNavigator.openInternalBrowser(context, url, title);
		} else {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setData(Uri.parse(url));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	}

	/**
	 * 进入app内置的浏览器进行浏览
	 * 
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void openInternalBrowser(Context context, String url, String title) {
		// context must be an Activity: right after starting, it is cast to Activity to set the
		// slide-up transition, and any other Context type throws ClassCastException at that cast.
		Intent intent = new Intent(context, ItemBrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.stay);
	}

	public static void shareItem(Item item, Context context) {

		// An article view is recorded with the section type value turned into a string by
		// concatenation before the item's article link opens in a chooser titled with the article
		// title.
		BehaviorCollector.recordArticleView(item.getSectionId(), item.getItemId(), item.getSectionType().getValue() + "");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(item.getArticleLink());
		intent.setData(uri);
		context.startActivity(Intent.createChooser(intent, "下载应用:" + item.getArticleTitle()));
	}

	public static void openComment(Activity activity, Item item) {
		Intent intent = new Intent();
		intent.setClass(activity, CommentActivity.class);
		// The whole Item goes in one extra. Request code 1 is also used by openLogin, so results
		// from both arrive with the same code.
		intent.putExtra("item", item);
		activity.startActivityForResult(intent, 1);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static Intent createPushDetailIntent(Context context, String sectionId, SectionType sectionType, String itemId, String fromSrouce) {
		Intent intent = new Intent();

		intent.putExtra("section_id", sectionId);
		// sectionType must be non-null because its value field is read; the intent is returned
		// unstarted, and openPushDetail is one caller that starts it.
		intent.putExtra("section_type", sectionType.value);
		intent.putExtra("item_id", itemId);
		intent.putExtra("from_source", fromSrouce);
		intent.setClass(context, XGPushDetailActivity.class);
		return intent;
	}

	public static void openPushDetail(Activity activity, String sectionId, SectionType sectionType, String itemId, String fromSrouce) {
		Intent intent = createPushDetailIntent(activity, sectionId, sectionType, itemId, fromSrouce);
		activity.startActivity(intent);
		// Only from_recommend and from_detail_ads get the slide-in; any other source keeps the
		// default transition. Calling equals on the constants keeps a null fromSrouce from
		// throwing.
		if ("from_recommend".equals(fromSrouce) || "from_detail_ads".equals(fromSrouce)) {
			activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
		}
	}

	public static void openLogin(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		// Login is started for a result with request code 1, and the old screen slides out to the
		// left.
		activity.startActivityForResult(intent, 1);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
	}

	public static void openSubscriptionSearch(Activity activity, SectionType type) {
		Intent intent = new Intent();
		// The search screen receives the type's int value under the key value.
		intent.putExtra("value", type.getValue());
		intent.setClass(activity, SubscriptionSearchActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
	}

	public static void openPreferences(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, XgPadPreferenceActivity.class);
		intent.putExtra("from_source", "from_home");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public static void startFavSync(Context context, boolean isDownload) {
		Intent intent = new Intent();
		intent.setClass(context, FavSyncService.class);
		// isDownload is forwarded to FavSyncService; each call delivers a new intent, even if the
		// service is already running.
		intent.putExtra("isDownload", isDownload);
		context.startService(intent);
	}

	public static void startSyncAndUpdate(Context context) {
		Intent intent = new Intent();
		// The three sync starters differ only in the UpdateMode extra: 1 here, 2 in startUpdate
		// and 4 in startSync.
		intent.putExtra("UpdateMode", 1);
		intent.setClass(context, SyncAndUpdateService.class);
		context.startService(intent);
	}

	public static void startUpdate(Context context) {
		Intent intent = new Intent();
		intent.putExtra("UpdateMode", 2);
		intent.setClass(context, SyncAndUpdateService.class);
		context.startService(intent);
	}

	public static void startSync(Context context) {
		Intent intent = new Intent(context, SyncAndUpdateService.class);
		intent.putExtra("UpdateMode", 4);
		context.startService(intent);
	}

	public static void sendLocalBroadcast(Context context, String action) {
		// The intent carries only the action and reaches only receivers registered with
		// LocalBroadcastManager inside this process.
		Intent it = new Intent(action);
		android.support.v4.content.LocalBroadcastManager manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(it);
	}

	public static void showToast(int st, Context context) {
		// st is a string resource id; showToastText takes the literal text instead.
		Toast.makeText(context, st, Toast.LENGTH_SHORT).show();
	}

	public static void showToastText(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 关闭dialog
	 * 
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		// A null dialog is ignored, and any exception from dismiss is swallowed, for example when
		// the dialog's window is already detached.
		if (dialog != null)
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
	}

	public static Dialog showProgressDialog(String text, Context context, DialogInterface.OnCancelListener l) {
		Dialog dialog = new Dialog(context, R.style.no_frame_dialog);
		// requestWindowFeature has to run before setContentView, or the window rejects the feature
		// request.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);
		ThemeManager.getInstance().applyBackground(view, R.drawable.loading_background);
		dialog.setContentView(view);
		TextView dialogTextView = (TextView) view.findViewById(R.id.progress_message);
		ThemeManager.getInstance().applyTextColor(dialogTextView, R.color.green_color);
		dialogTextView.setText(text);
		// l runs when the user cancels the dialog. The dialog is returned even if show threw, so
		// callers can still pass it to dismissDialog.
		dialog.setOnCancelListener(l);
		try {
			dialog.show();
		} catch (Exception e) {
		}
		return dialog;
	}

	public static void showAuthFailedDialog(final SectionType type, final Activity activity) {
		// Nothing is shown for a null type or for a type where neither isWeibo nor isWeiboDefined
		// holds.
		if (type == null || !(type.isWeibo() || type.isWeiboDefined()))
			return;
		AlertDialog dialog = TaskExecutor.createDialogBuilder(activity).setTitle("认证失败").setMessage(type.getName() + "认证失败，请重新登录认证！").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface arg0, int arg1) {
				// The positive button restarts authorisation through SectionAuth with the type's
				// int value; the negative button only closes the dialog.
				SectionAuth.startOAuth(activity, type.getValue());
			}
		}).setNegativeButton(R.string.cancel, null).create();
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	public static void openTweetWithImage(String tweetTitle, String extraTitle, String extraContent, String imageUrl, int type, Activity activity) {
		// Starts TweetActivity with the given type and strings as extras; openTweetWithItem below
		// always uses type 2 and passes the whole Item instead.
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("key_extra_type", type);
		intent.putExtra("key_extra_title", tweetTitle);
		intent.putExtra("key_extra_content", extraTitle);
		intent.putExtra("key_extra_image_url", extraContent);
		intent.putExtra("key_extra_original_image_url", imageUrl);
		activity.startActivity(intent);
	}

	public static void openTweetWithItem(String tweetTitle, Item item, Activity activity) {
		Intent intent = new Intent(activity, TweetActivity.class);
		intent.putExtra("key_extra_type", 2);
		intent.putExtra("key_extra_title", tweetTitle);
		intent.putExtra("key_extra_other_info", item);
		activity.startActivity(intent);
	}

	public static void scanMediaFile(Context context, Uri uri) {
		// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file at uri so that
		// it appears to media apps.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	public static void openShareChannelManager(Activity activity, int type) {
		Intent intent = new Intent(activity, ShareChannelManageCenterActivity.class);
		// type is forwarded under the type extra, and the screen slides up the same way the in-app
		// browser does.
		intent.putExtra("type", type);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_up_in, R.anim.stay);
	}
}
