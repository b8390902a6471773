package com.peldevo.pad.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.fragments.AppRecommendActivity;
import com.peldevo.pad.fragments.FavGridFragment;
import com.peldevo.pad.fragments.ThemedFragment;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.LoginCallback;
import com.peldevo.pad.offlinedownload.OfflineDownloadDetailActivity;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.TaskExecutor;
import com.tencent.tauth.Tencent;
import com.peldevo.update.UpdateHelper;

import lib.xianguo.widget.slidingmenu.SlidingMenu;

/**
 * 首页的公共部分。内容放在 R.id.content_frame 里（平板 HomeFragment，手机 HomePagerFragment），
 * 这里处理登录、板块长按菜单、离线下载、收藏和应用推荐的入口，以及返回键。
 */
public abstract class HomeActivity extends BaseActivity {
	/** Weibo SSO under way; WeiboAuthListener clears it on cancel. */
	public com.weibo.sdk.android.sso.SsoHandler sinaAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, createContentFragment()).commit();
		}
		readExtras(getIntent(), false);
		// The first start after an install or an upgrade shows the user guide over the home.
		if (!ConfigPrefs.getConfigFlag("user_guide_view", this)) {
			startActivity(new Intent(this, UserGuideActivity.class));
		}
		UpdateHelper.checkUpdateOnce(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readExtras(intent, true);
	}

	/**
	 * "isFirst" (user guide) runs the first-in-home refresh again; "isFontChanged" (settings)
	 * rebuilds a running home so its text takes the new font.
	 */
	private void readExtras(Intent intent, boolean running) {
		if (intent.getBooleanExtra("isFirst", false)) {
			app.markFirstInHome();
		}
		if (running && intent.getBooleanExtra("isFontChanged", false)) {
			recreateIfSupported();
		}
	}

	/** The fragment that fills R.id.content_frame on a fresh start. */
	abstract Fragment createContentFragment();

	/** Puts the long-pressed section first (pad) or starts drag mode (phone). */
	abstract void moveSection(Section section);

	/** Redraws the section grid after a section was moved or removed. */
	abstract void refreshSections();

	final Fragment getContentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Pad favourites: a paged grid over the home, Back returns to it. */
	public final void openFavorites() {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FavGridFragment())
				.addToBackStack(null).commit();
	}

	/** Phone favourites. */
	public final void showFavorites() {
		startActivity(new Intent(this, FavMobileActivity.class));
		overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public final void openAppRecommend() {
		startActivity(new Intent(this, AppRecommendActivity.class));
		overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.stay);
	}

	public final void showAppRecommend() {
		openAppRecommend();
	}

	public final void showHome() {
		if (slidingMenu != null) {
			slidingMenu.showContent();
		}
	}

	/** The detail screen starts the download service and shows its progress. */
	public final void startOfflineDownload() {
		startActivity(new Intent(this, OfflineDownloadDetailActivity.class));
	}

	/** SINA through Weibo SSO, TENCENT through QQ connect, QQ through the OAuth page (275). */
	public final void loginWith(Activity activity, SectionType sectionType) {
		if (SectionType.SINA == sectionType) {
			com.weibo.sdk.android.Weibo authInfo = com.weibo.sdk.android.Weibo.getInstance("YOUR_WEIBO_APP_KEY",
					"http://in-api.example/static/sina/callback.php");
			sinaAuth = new com.weibo.sdk.android.sso.SsoHandler(activity, authInfo);
			sinaAuth.authorize(new WeiboAuthListener(this, (BaseActivity) activity));
		} else if (SectionType.TENCENT == sectionType) {
			Tencent.createInstance("YOUR_TENCENT_APP_ID", activity).login(activity, "all",
					new TencentLoginListener(this, (byte) 0));
		} else if (SectionType.QQ == sectionType) {
			SectionAuth.startSnsOAuth(activity, sectionType, 275);
		}
	}

	/** A null token only shows a failure toast; otherwise the account's channels are synced. */
	static void handleAuthResult(HomeActivity activity, String token, String secret, SectionType type) {
		if (token == null) {
			ActivityNavigator.showToastText("授权失败", activity);
		} else {
			activity.syncChannels(type, new String[] { token, secret }, activity.signedIn);
		}
	}

	/** After a sign-in from the side menu the home stays: the menu shows the account, the grid its sections. */
	final LoginCallback signedIn = new LoginCallback() {
		@Override
		public void onLoginSuccess() {
			Fragment menu = getSupportFragmentManager().findFragmentById(R.id.slidingmenumain);
			if (menu instanceof ThemedFragment) {
				((ThemedFragment) menu).applyTheme();
			}
			refreshSections();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sinaAuth != null) {
			sinaAuth.authorizeCallBack(requestCode, resultCode, data);
		} else if (requestCode == 275 && resultCode == 10038) {
			syncChannels(SectionType.QQ, new String[] { com.cyou.sharesdk.token.TencentTokenStore.loadToken(getApplicationContext()).accessToken,
					com.cyou.sharesdk.token.TencentTokenStore.loadToken(getApplicationContext()).openId }, signedIn);
		} else if (requestCode == 264 && getContentFragment() != null) {
			// detail screens are started by the activity, their result belongs to the content
			getContentFragment().onActivityResult(requestCode, resultCode, data);
		}
		sinaAuth = null;
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		Fragment content = getContentFragment();
		if (content instanceof ThemedFragment && content.getView() != null) {
			((ThemedFragment) content).applyTheme();
		}
	}

	public final void showGroupMenu(Section section) {
		showSectionActions(section, R.array.section_long_without_remove);
	}

	public final void showFixedSectionMenu(Section section) {
		showSectionActions(section, R.array.section_long_without_move);
	}

	public final void showSectionMenu(Section section) {
		showSectionActions(section, R.array.section_long);
	}

	/** Long-press dialog; the array holds 移动 (move) and/or 删除 (remove), in that order. */
	final void showSectionActions(final Section section, final int items) {
		TaskExecutor.newDialogBuilder(this).setTitle(section.getTitle())
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (items == R.array.section_long_without_remove || (items == R.array.section_long && which == 0)) {
							moveSection(section);
						} else {
							SectionManager.getInstance().removeSection(section);
							refreshSections();
						}
					}
				}).show();
	}

	/** Closes the side menu, pops favourites, else asks for a second Back to leave. */
	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			handleBackPress();
		}
	}
}
