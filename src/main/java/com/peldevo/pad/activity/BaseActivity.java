/*
 * Base for the app's fragment screens. Each instance registers an ExitAllReceiver for the local
 * "exit_all_activity" broadcast in onCreate and removes it in onDestroy, so exitApp on any screen
 * reaches every screen still registered. onResume reapplies the stored orientation lock and
 * brightness. It also reruns applyTheme when ThemeManager's current theme differs from the one
 * this screen last applied. The class supplies banner and button setters, a progress dialog pair
 * that swallows show and dismiss errors, a press-back-twice exit, the channel sync prompt that
 * starts LoginTask, and a sliding menu whose full opening closes the screen.
 */
package com.peldevo.pad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.flurry.android.FlurryAgent;
import com.peldevo.image.ImageManager;
import com.peldevo.pad.activity.manager.SyncAndUpdateService;
import com.peldevo.pad.activity.manager.UpdateService;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ImageCache;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.db.ItemDatabaseHelper;
import com.peldevo.pad.model.Advertisement;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.task.LoginCallback;
import com.peldevo.pad.task.LoginTask;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.BaseListener;
import com.peldevo.pad.util.BrightnessHelper;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import lib.xianguo.widget.slidingmenu.SlidingMenu;
import lib.xianguo.widget.slidingmenu.SlidingMenu.OnOpenListener;
import lib.xianguo.widget.slidingmenu.SlidingMenu.OnOpenedListener;

public abstract class BaseActivity extends FragmentActivity {

    public App app;
    
    ScreenSize screenSize;
    
    /**
     * Wall-clock millis of the last back press that showed the exit hint. The starting value of 0
     * means the first press always shows the hint rather than exiting.
     */
    private long lastBackPressTime = 0; // 保存上次按返回键的时间
    
    public ThemeManager themeHelper;

    /**
     * Theme name this screen last applied. onCreate seeds it with "default_theme", and onResume
     * compares it with ThemeManager.theme.
     */
    private String currentTheme;

	private ExitAllReceiver exitReceiver;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Shared by all instances. onStart increments it and onStop decrements it, so it counts
	 * screens that are started and not yet stopped.
	 */
	protected static int runningActivities = 0;

	protected SlidingMenu slidingMenu;
	
	private boolean registersThemeListener = false;
	
	/**
	 * When false, applyOrientation leaves the requested orientation untouched.
	 */
	protected boolean autoOrientation = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        
        // The receiver is registered here so that the exit broadcast sent by exitApp reaches this
        // screen. The matching unregister is in onDestroy.
        exitReceiver = new ExitAllReceiver(this);
        IntentFilter filter = new IntentFilter("exit_all_activity");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(exitReceiver, filter);
        
        screenSize = DeviceUtil.getScreenType();
        themeHelper = ThemeManager.getInstance();
        // Seeded with a fixed name, so the first onResume calls applyTheme only when the active
        // theme is different.
        currentTheme = "default_theme";
        if (registersThemeListener) {
        	BaseListener.getInstance(this).register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The stored lock is requested again after every configuration change, such as a rotation.
    	applyOrientation();
    }

    public final void showToast(int textId) {
    	ActivityNavigator.showToast(textId, this);
    }
    
    public final void showToast(String text) {
    	ActivityNavigator.showToastText(text, this);
    }
    
    /**
     * 2s内按2次返回退出应用
     */
    public final void handleBackPress() {
        // Example: with lastBackPressTime at 0, a press at 10000 ms shows the hint and stores
        // 10000. A press at 11500 ms gives a gap of 1500, which is not above 2000, so the app
        // exits. A press at 12500 ms would instead show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ActivityNavigator.showToastText("再次按返回键退出", this);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }
    
    public final void exitApp() {
    	// The exit broadcast reaches every screen whose receiver onCreate registered. If
    	// SyncAndUpdateService reports a sync in progress, it is handed to
    	// ActivityNavigator.startSync. The database, App state and image cache are released only
    	// after finish() has been requested.
    	ImageManager.shutdown();
    	
    	// start updating service
    	Intent intent = new Intent();
        intent.setClass(this, UpdateService.class);
        startService(intent);
        
        Intent i = new Intent("exit_all_activity");
		localBroadcastManager.sendBroadcast(i);
		
		if(SyncAndUpdateService.isSyncing()){
			ActivityNavigator.startSync(this);
		}

		// save unsend urls for send
		Advertisement.saveUnSendUrl();

		finish();

        ItemDatabaseHelper.closeDb();
        app.clear();
		ImageCache.getInstance().release();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (registersThemeListener) {
    		BaseListener.getInstance(this).resume(this);
    	}
    	applyOrientation();
        // applyTheme stores the new name in currentTheme, so later resumes skip this step until
        // the theme changes again.
        if(!currentTheme.equals(themeHelper.theme)) {
            applyTheme();
        }
        
        BrightnessHelper.applyBrightness(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

	public void cancelTask(AsyncTask task) {
    	// Accepts null and skips tasks already cancelled. cancel(true) may interrupt a
    	// doInBackground that is running.
    	if (task != null && !task.isCancelled()) {
			task.cancel(true);
    	}
    }
	
	protected final void recreateIfSupported() {
	    // recreate() does not exist before Honeycomb, so on those versions this method does
	    // nothing.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        recreate();
	    }
	}
	
	/**
	 * Hook for subclasses, called when the sliding menu starts opening or its view is touched. The
	 * default does nothing.
	 */
	public void onMenuTouch() {}

	public final void setLeftButton(int rid,
			View.OnClickListener listener) {
		
		// Makes the banner's left button visible and gives it the themed image and the listener.
		// Layouts without R.id.left_button are left untouched.
		ImageView leftButton = (ImageView) findViewById(R.id.left_button);
		if (leftButton != null) {
			if (leftButton.getVisibility() != View.VISIBLE) {
				leftButton.setVisibility(View.VISIBLE);
			}
			themeHelper.applyImageResource(leftButton, rid);
			leftButton.setOnClickListener(listener);
		}
	}

	protected final void setBannerTitle(String text,
			View.OnClickListener listener) {
		
		// Unlike setBannerText, this makes the title clickable and gives it the themed spinner
		// background.
		TextView textView = (TextView) findViewById(R.id.top_banner_title);
		if (textView != null) {
			if (textView.getVisibility() != View.VISIBLE) {
				textView.setVisibility(View.VISIBLE);
			}
			textView.setText(text);
			textView.setOnClickListener(listener);
			
			themeHelper.applyResource(textView, R.drawable.spinner_background);
		}
	}
	
	public final void setBannerText(String text) {

		// Clears any click listener that an earlier setBannerTitle call set.
		TextView textView = (TextView) findViewById(R.id.top_banner_title);
		if (textView != null) {
			if (textView.getVisibility() != View.VISIBLE) {
				textView.setVisibility(View.VISIBLE);
			}
			textView.setText(text);
			textView.setOnClickListener(null);
		}
	}
	
	public final void setBannerTextRes(int textId) {

		TextView textView = (TextView) findViewById(R.id.top_banner_title);
		if (textView != null) {
			if (textView.getVisibility() != View.VISIBLE) {
				textView.setVisibility(View.VISIBLE);
			}
			textView.setText(textId);
			textView.setOnClickListener(null);
		}
	}
	
	public final void setRightButton(int drawableId, View.OnClickListener listener) {

		// Does nothing when the layout has no R.id.right_button.
		ImageView rightButton = (ImageView) findViewById(R.id.right_button);
		if (rightButton != null) {
			if (rightButton.getVisibility() != View.VISIBLE) {
				rightButton.setVisibility(View.VISIBLE);
			}
			themeHelper.applyImageResource(rightButton, drawableId);
			rightButton.setImageResource(drawableId);
			rightButton.setOnClickListener(listener);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// A touch-down whose coordinates fall outside the decor view's hit rectangle is treated as
		// a back press. The event is still dispatched normally afterwards.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				onBackPressed();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Builds a frameless, titleless dialog from custom_progress_dialog with themed background and
	 * text colour, then shows it. An error from show() is swallowed, so a dialog is returned even
	 * if it never appeared; pass it to dismissDialog later.
	 */
	public final synchronized Dialog showProgressDialog(String message, DialogInterface.OnCancelListener listener) {
		
		Dialog dialog = new Dialog(BaseActivity.this, R.style.no_frame_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 		LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
		View view = inflater.inflate(R.layout.custom_progress_dialog, null);
  		themeHelper.applyResource(view, R.drawable.loading_background);
  		dialog.setContentView(view);
  		
 		TextView text = (TextView) view.findViewById(R.id.progress_message);
		themeHelper.applyTextColorResource(text, R.color.green_color);
 		text.setText(message);
 		
 		dialog.setOnCancelListener(listener);
 		try {
 			dialog.show();
 		} catch (Exception e) {}
 		return dialog;
	}
	
	/**
	 * Accepts null and swallows any error thrown by dismiss().
	 */
	public final synchronized void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {}
		}
	}

	public void applyTheme() {
        // The theme name is recorded first so that onResume's comparison matches. Overrides should
        // call super to keep this bookkeeping and the banner styling.
        currentTheme = themeHelper.theme;

        themeHelper.applyTextColor(this, R.id.top_banner_title,
				R.color.top_banner_text_color);
		themeHelper.applyBackground(this, R.id.top_banner,
				R.drawable.top_banner);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registersThemeListener) {
			BaseListener.getInstance(this).unregister(this);
		}
		localBroadcastManager.unregisterReceiver(exitReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Starts the Flurry session and logs an event named after the concrete class, e.g.
		// "ClientLoginActivity". onStop ends the session.
		FlurryHelper.initFlurry(this);
		FlurryAgent.logEvent(this.getClass().getSimpleName());
		
		// Example: screen A starts (1), screen B starts over it (2), then A stops (1).
		runningActivities++;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);

		runningActivities--;
	}
	
	public final void syncChannels(
			final SectionType type, final String[] channels) {
		// If SectionManager already holds channels, a dialog asks whether to merge them into the
		// account, and LoginTask starts with merge set to true or false. With no existing channels
		// there is nothing to merge, so the task starts at once with false.
		if (!SectionManager.getInstance().isEmpty()) {
			// 增加合并与不合并的选项
			AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(this);
			builder.setTitle("频道同步方式");
			builder.setMessage("是否将现有频道合并至你的示例账号？");
			builder.setPositiveButton("合并", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TaskExecutor.execute(
							new LoginTask(BaseActivity.this, type, channels, true), new String[0]);
				}
			});
			builder.setNegativeButton("不合并", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TaskExecutor.execute(
							new LoginTask(BaseActivity.this, type, channels, false), new String[0]);
				}
			});
			
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			TaskExecutor.execute(
					new LoginTask(this, type, channels, false), new String[0]);
		}
	}
	
	/** As syncChannels(type, channels), but a success runs the callback instead of closing this screen. */
	public final void syncChannels(SectionType type, String[] channels, LoginCallback callback) {
		// Same choice as above, but the buttons are SyncMergeCallbackListener and
		// SyncSeparateCallbackListener, which pass the callback into LoginTask.
		if (!SectionManager.getInstance().isEmpty()) {
			TaskExecutor.createDialogBuilder(this).setTitle("频道同步方式").setMessage("是否将现有频道合并至你的示例账号？")
					.setPositiveButton("合并", new SyncMergeCallbackListener(this, type, channels, callback))
					.setNegativeButton("不合并", new SyncSeparateCallbackListener(this, type, channels, callback))
					.create().show();
		} else {
			TaskExecutor.execute(new LoginTask(this, type, channels, false, callback), new String[0]);
		}
	}

	private void applyOrientation() {
		// A stored lock value of 11 requests landscape and 12 requests portrait. Any other value
		// hands orientation back to the system.
		if (autoOrientation) {
			int lockScreen = ConfigPrefs.getLockScreen(this);
			if (lockScreen == 11) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (lockScreen == 12) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	public final ThemeManager getThemeHelper() {
		return themeHelper;
	}
	
	public final SlidingMenu createSlidingMenu() {
		// Sets no parallax and a zero behind offset, and attaches the menu to this activity.
		// Touches on the menu view are consumed and reported through onMenuTouch, and so is the
		// start of opening. Once the menu is fully open the screen finishes, so swiping it open
		// closes the screen. The menu is stored in slidingMenu and returned.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setBehindScrollScale(0.0f);
		slidingMenu.setBehindOffset(0);
		slidingMenu.setTouchModeAbove(1);
		slidingMenu.attachToActivity(this, 0);
		 
		View menuAccount = LayoutInflater.from(this).inflate(R.layout.menu_account, null);
		if (menuAccount != null) {
			menuAccount.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					onMenuTouch();
					return true;
				}
			});
		}

		slidingMenu.setMenu(menuAccount);
		slidingMenu.setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
				onMenuTouch();
			}
		});
		slidingMenu.setOnOpenedListener(new OnOpenedListener() {
			@Override
			public void onOpened() {
				if (!BaseActivity.this.isFinishing()) {
					BaseActivity.this.finish();
				}
			}
		});
		
		return slidingMenu;
	}
	
}
