/*
 * Displays one article chosen by an id extra, with a banner of favorite, share, comment and more
 * buttons and a reader options popup. onCreate picks the banner for the screen size and wires its
 * buttons, then loadItem builds the Item and sets up the article view, paging buttons and comment
 * count; when the app's share flag is set it shares the item and exits instead. onClick drives the
 * actions. The share panel and the options popup both live in the single popupWindow field, which
 * onActivityResult may show again and onConfigurationChanged dismisses. Font size and brightness
 * changes go both to the article view and to stored preferences.
 */
package com.peldevo.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.ShareChannelAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.api.FavoriteApi;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.BrightnessHelper;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ReaderPopups;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.ShareUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class AsusDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set only in the display branch of loadItem and left null when the item is shared and the
	 * activity exits, which is why pageUp and pageDown check it.
	 */
	DetailArticleView articleView;
	
	protected View mainView;
	
	private ImageView favoriteButton;
	
	protected View bannerLayout;
	
	Button commentButton;

	/**
	 * Whichever banner onCreate left visible for the screen size; every button lookup goes through
	 * it, so buttons in the hidden banner are never wired.
	 */
	private View banner;

	/**
	 * Kept so that a repeated loadItem can cancel the earlier count request before starting a new
	 * one.
	 */
	private CommentCountTask loadTask;

    /**
     * Holds the most recently created popup, either the share panel or the reader options;
     * onActivityResult and onConfigurationChanged act on whatever it holds at that moment.
     */
    PopupWindow popupWindow;

    /**
     * Working font size for the options popup: read from preferences when the popup opens, changed
     * in steps of 5, and applied to the article again when the popup is dismissed.
     */
    int fontSize;

    protected Item item;

    private String fromSource;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.asus_detail);
	        
	        mainView = findViewById(R.id.detail_main);
	        // On extra-large screens the buttons sit in the right-hand banner and the top one is
	        // hidden; on other screens it is the reverse.
	        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
	            findViewById(R.id.detail_banner).setVisibility(View.GONE);
	            banner = findViewById(R.id.detail_banner_right);
	            
	        } else {
	            findViewById(R.id.detail_banner_right).setVisibility(View.GONE);
	            banner = findViewById(R.id.detail_banner);
	        }
	        bannerLayout = findViewById(R.id.detail_banner_layout);
	        
	        favoriteButton = (ImageView) banner.findViewById(R.id.favorite_btn);
	        commentButton = (Button) banner.findViewById(R.id.comment_btn);

	        // All four buttons route to onClick, which dispatches on the view id.
	        favoriteButton.setOnClickListener(AsusDetailActivity.this);
	        banner.findViewById(R.id.share_btn).setOnClickListener(AsusDetailActivity.this);
	        banner.findViewById(R.id.more_btn).setOnClickListener(this);
	        commentButton.setOnClickListener(AsusDetailActivity.this);
	        
	        Intent intent = getIntent();
	        loadItem(intent);
	    }
	 
	  private void loadItem(Intent intent){
		  String itemId = intent.getStringExtra("id");
          item = new Item();
          item.setItemId(itemId);
          // The article belongs to the section the app is showing, as in the other detail screens.
          item.setSectionId(app.getCurrentSection().getId());
          item.setSectionType(app.getCurrentSection().getSectionType());
          // When the app flag asks for a share, the item is handed to ShareUtil with the bundle
          // stored on the app. Flag and bundle are both cleared before exiting, so the next entry
          // shows the article instead of sharing again.
          if (app.isShareToWeixin()) {
              ShareUtil.shareItem(item, app.getExtraBundleFromWeixin(), AsusDetailActivity.this);
              app.setShareToWeixin(false);
              app.setExtraBundleFromWeixin(null);
              exitApp();
          } else {
              // The main content is shown and the separate banner layout hidden; the popups still
              // use bannerLayout as their anchor and height reference.
              mainView.setVisibility(View.VISIBLE);
              bannerLayout.setVisibility(View.GONE);
              articleView = (DetailArticleView) findViewById(R.id.web_view);
              articleView.initWebView(AsusDetailActivity.this, false);
              articleView.setItem(item);
              // Applies the fullscreen preference and the share and favorite drawables for the
              // current item state.
              applyOrientation();
              if (item != null && item.getItemType() == ItemType.ARTICLE) {
                  item.setRead(true);
              }
              // On-screen page buttons appear only for articles under paging method one;
              // volume-key paging under method zero is handled in onKeyDown.
              if (ConfigPrefs.isPagingMethodOne(AsusDetailActivity.this) && (item.getItemType() == ItemType.ARTICLE)) {
                  View pageUp = findViewById(R.id.page_up);
                  pageUp.setVisibility(View.VISIBLE);
                  pageUp.setOnClickListener(AsusDetailActivity.this);
                  View pageDown = findViewById(R.id.page_down);
                  pageDown.setVisibility(View.VISIBLE);
                  pageDown.setOnClickListener(AsusDetailActivity.this);
              } else {
                  findViewById(R.id.page_up).setVisibility(View.GONE);
                  findViewById(R.id.page_down).setVisibility(View.GONE);
              }
              // Cleared so that no count from an earlier item lingers; applyTheme styles the
              // button only once it has text.
              commentButton.setText("");
              // Without a connection no request is made and the button stays empty.
              if (NetworkUtil.isNetworkConnected()) {
                  if (loadTask != null) {
                      loadTask.cancel(true);
                  }
                  loadTask = new CommentCountTask(AsusDetailActivity.this);
                  loadTask.execute();
              }
              // 不显示更多字体操作按钮
              if (item != null && item.getItemType() == ItemType.TWEET_TEXT) {
                  // On extra-large screens the button itself is hidden; on smaller ones its parent
                  // container is hidden, so the whole slot goes.
                  View more = DeviceUtil.getScreenType() == ScreenSize.XLARGE
                          ? banner.findViewById(R.id.more_btn)
                          : (View) banner.findViewById(R.id.more_btn).getParent();
                          more.setVisibility(View.GONE);
              }
          }
	  }
	  
	   @Override
	    protected void onNewIntent(Intent intent) {
	         // Calling equals on the constant means a missing extra never matches "from_widget",
	         // so such intents reload the item in place.
	         fromSource = intent.getStringExtra("from_source");
	        if (!"from_widget".equals(fromSource)) {
	              loadItem(intent);
	        } 
	    }
	    
	   private void applyOrientation() {
	        // Fullscreen sets the window flag and removes the banner content, leaving the article
	        // on its own.
	        if (ConfigPrefs.getConfigFlag("detail_fullscreen", this)) {
	            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            findViewById(R.id.detail_banner_content).setVisibility(View.GONE);
	        }
	        ImageView shareButton = (ImageView) banner.findViewById(R.id.share_btn);
	        themeHelper.setDrawable((View) shareButton, R.drawable.btn_share);
	        
	        // The favorite icon follows item.isFav(), so calling this after the flag changes
	        // refreshes it, as onActivityResult does.
	        if (item != null) {
	            if (item.isFav()) {
	                themeHelper.setDrawable((View) favoriteButton, R.drawable.btn_fav);
	            } else {
	                themeHelper.setDrawable((View) favoriteButton, R.drawable.btn_unfav);
	            }
	        }
	    }
	  
	   @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       // A cancelled result ends here, before data is read.
	       if (resultCode == Activity.RESULT_CANCELED) {
	           return;
	       }
	       switch (requestCode) {
	           // Request 1 carries the new favorite state in the isFavorite extra, defaulting to
	           // false; the icons are then redrawn from it.
	           case 1:
	               boolean isFavorite = data.getBooleanExtra("isFavorite", false);
	               item.setFav(isFavorite);
	               applyOrientation();
	               break;
	           // Request 5 is the code this activity passes to ShareUtil.shareItemTo. With no
	           // data, the last popup is shown again if one exists; with data, the chosen channel
	           // is shared to directly.
	           case 5:
	               if (data == null) {
	                   if (popupWindow == null) {
	                       break;
	                   }
	                   int width = ScreenLayoutHelper.getDialogWidth(AsusDetailActivity.this);
                       if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
                           // The x offset is a quarter of the dialog width from the right edge
                           // (for an 800 px dialog, 200 px), and the y offset of one banner height
                           // sets the popup just above the banner.
                           popupWindow.showAtLocation(bannerLayout, Gravity.BOTTOM | Gravity.RIGHT,
                                   width / 4, bannerLayout.getHeight());
                       } else {
                           popupWindow.showAtLocation(bannerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                   0, bannerLayout.getHeight());
                       }
	               } else {
	                   ShareChannel channel = (ShareChannel) data.getSerializableExtra("ShareChannel");
	                   ShareUtil.shareItemTo(AsusDetailActivity.this, channel, item, 5);
	               }
	               break;
	           default:
	               break;
	       }

	   }
	   
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The volume keys page only under paging method zero; otherwise they go on to the
	        // default handling.
	        if (ConfigPrefs.isPagingMethodZero(this) ) {
	            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	                pageDown();
	                return true;
	            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	                pageUp();
	                return true;
	            }
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        // The matching key releases are consumed too, so neither half of the press reaches the
	        // default handling while the volume keys page.
	        if (ConfigPrefs.isPagingMethodZero(this) ) {
	            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	                return true;
	            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	                return true;
	            }
	        }
	        return super.onKeyUp(keyCode, event);
	    }

		@Override
		public void onClick(View v) {
	        switch (v.getId()) {
	            case R.id.page_up:
	                pageUp();
	                break;
	            case R.id.page_down:
	                pageDown();
	                break;
	            case R.id.comment_btn:
	                // Logs an analytics event before opening the comment screen for this item.
	                FlurryHelper.logEventResourceParam(R.string.event_comment_way,
	                        R.string.event_comment,
	                        R.string.event_read_comment);
	                ActivityNavigator.openComment(AsusDetailActivity.this, item);
	                break;
	            case R.id.favorite_btn:
	                // Toggles on the item's isFav flag; the icon and toast are updated right after
	                // the FavoriteApi call.
	                if (item.isFav()) {
	                    FavoriteApi.removeFavorite(item);
	                    themeHelper.setDrawable((View) favoriteButton, R.drawable.btn_unfav);
	                    ActivityNavigator.showToast(R.string.unfavorite_success, AsusDetailActivity.this);
	                } else {
	                    FavoriteApi.addFavorite(item);
	                    themeHelper.setDrawable((View) favoriteButton, R.drawable.btn_fav);
	                    ActivityNavigator.showToast(R.string.favorite_success, AsusDetailActivity.this);
	                }
	                break;
	            case R.id.share_btn:
	                LayoutInflater inflator = LayoutInflater.from(AsusDetailActivity.this);
	                View popup = inflator.inflate(R.layout.share_panel, null);

	                // The panel size comes from ScreenLayoutHelper, and the offset is twice the
	                // padding dimension, taken off the grid in both directions. With a 600 x 300
	                // panel and 10 px padding, the grid becomes 580 x 280.
	                final int screenWidth = ScreenLayoutHelper.getDialogWidth(this);
	                final int screenHeight = ScreenLayoutHelper.getSharePanelHeight(this);
	                int[] location = new int[2];
	                int offset = getResources().getDimensionPixelSize(R.dimen.detail_share_panel_padding) * 2;
	                
	                ThemeManager themeMgr = themeHelper;
	                if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
	                	themeMgr.setDrawable(popup, R.drawable.bg_sharechannel_xlarge);
	                } else {
	                	themeMgr.setDrawable(popup, R.drawable.bg_sharechannel);
	                }
	                // Replaces any earlier popup in the shared field; the attached dismiss
	                // listener does nothing.
	                popupWindow = ReaderPopups.createPopupWindow(AsusDetailActivity.this, popup, screenWidth, screenHeight);
	                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

	                    @Override
	                    public void onDismiss() {
	                    }
	                });
	                popupWindow.update();
	                // Same placement rule as the re-show in onActivityResult.
	                if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
	                    popupWindow.showAtLocation(bannerLayout, Gravity.BOTTOM | Gravity.RIGHT,
	                            screenWidth / 4, bannerLayout.getHeight());
	                } else {
	                    popupWindow.showAtLocation(bannerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
	                            0, bannerLayout.getHeight());
	                }
	                banner.findViewById(R.id.share_btn).getLocationOnScreen(location);
	                GridView mShareGrid = (GridView) popup.findViewById(R.id.share_panel_items);
	                // The grid's own layout params are changed in place after the popup is shown,
	                // and the adapter is given the same width and height.
	                ViewGroup.LayoutParams param=mShareGrid.getLayoutParams();
	                param.height = screenHeight - offset;
	                param.width = screenWidth - offset;
	                
	                // Only channels turned on for this item's article kind are offered.
	                ArrayList<ShareChannel> shareChannels = ShareChannel.getTurnOnShareChannelsByType(this,
	                        ShareUtil.getArticleKind(item));
	                final ShareChannelAdapter shareAdapter = new ShareChannelAdapter(AsusDetailActivity.this, shareChannels, param.width, param.height);
	                mShareGrid.setAdapter(shareAdapter);
	                mShareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view, int position,
	                            long id) {
	                        // The panel is dismissed first, so it is gone whichever channel is
	                        // picked.
	                        popupWindow.dismiss();
	                        
	                        ShareChannel channel = (ShareChannel) shareAdapter.getItem(position);
	                        ShareUtil.shareItemTo(AsusDetailActivity.this, channel, item, 5);
	                    }
	                });
	                break;
	            case R.id.more_btn:
	                final ThemeManager settingsHelper = ThemeManager.getInstance();
	                // The starting size comes from preferences each time the popup opens, not from
	                // the article view.
	                fontSize = ConfigPrefs.getCustomFontSize(this);
	                int screenWidthAll = ScreenLayoutHelper.getFillWidth(this);
	                ScreenLayoutHelper.getWrapSize();
	                LayoutInflater popupFactory = LayoutInflater.from(AsusDetailActivity.this);
	                final View dialogView = popupFactory.inflate(R.layout.seek_dialog_content, null);
	                popupWindow = ReaderPopups.createPopupWindow(this, dialogView, screenWidthAll,
	                        ViewGroup.LayoutParams.WRAP_CONTENT);
	                // Dismissing reapplies the working fontSize, the same value the bigger and
	                // smaller buttons have already applied.
	                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

	                    @Override
	                    public void onDismiss() {
	                        articleView.setFontSize(fontSize);
	                    }
	                });
	                banner.findViewById(R.id.more_btn).getLocationOnScreen(new int[2]);

	                final ImageView brightIcon = (ImageView) dialogView.findViewById(R.id.less_bright);
	                final SeekBar bright = (SeekBar) dialogView.findViewById(R.id.bright_adjust);
	                final ImageButton sysBright = (ImageButton) dialogView.findViewById(R.id.system_bright);
	                // This is the inverse of the listener mapping progress / 100 + 0.1: a stored
	                // brightness of 0.5 gives progress 40, and progress 40 maps back to 0.5. The
	                // cast truncates toward zero.
	                bright.setProgress((int) ((BrightnessHelper.getBrightness(AsusDetailActivity.this) - 0.1) * 100));
	                // When system brightness is on, the slider starts disabled and its icon starts
	                // dimmed to alpha 150.
	                if (ConfigPrefs.getConfigFlag("system_bright", AsusDetailActivity.this)) {
	                    bright.setEnabled(false);
	                    sysBright.setImageResource(R.drawable.btn_sync_system);
	                    TaskExecutor.setIconAlpha(brightIcon, 150);
	                } else {
	                    bright.setEnabled(true);
	                    sysBright.setImageResource(R.drawable.btn_unsync_system);
	                    TaskExecutor.setIconAlpha(brightIcon, 255);
	                }
	                bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	                    // Only the final value on release is stored as bright_level; while
	                    // dragging, onProgressChanged applies each step without saving it.
	                    @Override
	                    public void onStopTrackingTouch(SeekBar seekBar) {
	                        float bri = (seekBar.getProgress() / 100f) + 0.1f;
	                        BrightnessHelper.setBrightness(AsusDetailActivity.this, bri);
	                        ConfigPrefs.putConfigFloat("bright_level", bri, AsusDetailActivity.this);
	                    }

	                    @Override
	                    public void onStartTrackingTouch(SeekBar seekBar) {
	                    }

	                    @Override
	                    public void onProgressChanged(SeekBar seekBar, int progress,
	                            boolean fromUser) {
	                        // fromUser is ignored, so any progress change reaches the window
	                        // brightness.
	                        BrightnessHelper.setBrightness(AsusDetailActivity.this, (progress / 100f) + 0.1f);
	                    }
	                });
	                View.OnClickListener listener = new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                    	int id = v.getId();
	                        switch (id) {
	                        case R.id.system_bright:
	                        	if (bright.isEnabled()) {
	                        		bright.setEnabled(false);
	                        		sysBright.setImageResource(R.drawable.btn_sync_system);
	                        		TaskExecutor.setIconAlpha(brightIcon, 150);
	                        		// While system_bright is on, -1.0f is passed instead of a
	                        		// slider value. The slider is disabled and its icon dimmed to
	                        		// alpha 150, and its position is left untouched so it can be
	                        		// reapplied when the button is tapped again.
	                        		BrightnessHelper.setBrightness(AsusDetailActivity.this, -1.0f);
	                        		ConfigPrefs.putConfigBoolean("system_bright", true, AsusDetailActivity.this);
	                        	} else {
	                        		bright.setEnabled(true);
	                        		sysBright.setImageResource(R.drawable.btn_unsync_system);
	                        		TaskExecutor.setIconAlpha(brightIcon, 255);
	                        		// This uses the same progress-to-brightness mapping as the
	                        		// slider listener, so tapping the button again restores the slider's
	                        		// last level.
	                        		float bri = (bright.getProgress() / 100f) + 0.1f;
	                                BrightnessHelper.setBrightness(AsusDetailActivity.this, bri);
	                        		ConfigPrefs.putConfigBoolean("system_bright", false, AsusDetailActivity.this);
	                        	}	
	                            break;

	                        case R.id.font_smaller:
	                            // The check sets the floor: from 10, one tap gives 5 and further
	                            // taps do nothing. The compound assignment updates the field
	                            // before the article view receives it, and the new size is saved
	                            // globally.
	                            if (fontSize > 5) {
	                                setFontSize(fontSize -= 5);
	                                ConfigPrefs.putConfigIntGlobal("custom_font_size", fontSize);
	                            }
	                            break;

	                        case R.id.font_bigger:
	                            // From 75 a tap gives 80, the last allowed step; at 80 the check
	                            // stops any further growth.
	                            if (fontSize < 80) {
	                                setFontSize(fontSize += 5);
	                                ConfigPrefs.putConfigIntGlobal("custom_font_size", fontSize);
	                            }
	                            break;

	                        case R.id.mode_night:
	                            // Switches only when the theme differs. applyTheme redraws the
	                            // activity and fontDialogApplyTheme redraws the open popup, which
	                            // applyTheme does not reach.
	                            if (!settingsHelper.isNightMode()) {
	                                settingsHelper.setTheme("night_theme");
	                                applyTheme();
	                                fontDialogApplyTheme(dialogView);
	                            }
	                            break;

	                        case R.id.mode_day:
	                            if (settingsHelper.isNightMode()) {
	                                settingsHelper.setTheme("default_theme");
	                                applyTheme();
	                                fontDialogApplyTheme(dialogView);
	                            }
	                            break;

	                        }
	                    }
	                };

	                dialogView.findViewById(R.id.system_bright).setOnClickListener(listener);
	                dialogView.findViewById(R.id.mode_day).setOnClickListener(listener);
	                dialogView.findViewById(R.id.mode_night).setOnClickListener(listener);
	                dialogView.findViewById(R.id.font_smaller).setOnClickListener(listener);
	                dialogView.findViewById(R.id.font_bigger).setOnClickListener(listener);
	                // Themed before showing, so the popup opens in the current day or night look.
	                fontDialogApplyTheme(dialogView);
	                // Extra-large screens pin it bottom-right with no x offset, unlike the share
	                // panel's quarter-width offset; both sit one banner height up.
	                if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
	                    popupWindow.showAtLocation(bannerLayout, Gravity.BOTTOM | Gravity.RIGHT, 0,
	                            bannerLayout.getHeight());
	                } else {
	                    popupWindow.showAtLocation(bannerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
	                            0, bannerLayout.getHeight());
	                }
	                break;

	        }
	   }
	  
	   private void pageDown() {
	        if (articleView != null) {
	            articleView.pageDown();
	        }
	    }

	    private void pageUp() {
	        if (articleView != null) {
	            articleView.pageUp();
	        }
	    }

	    /**
	     * Sets the popup background by screen size and the four icons for the current theme;
	     * called when the popup opens and again after each theme switch.
	     */
	    public void fontDialogApplyTheme (View dialog) {
	        final ThemeManager themeManager = themeHelper;
	       
	        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
	            themeManager.setDrawable(dialog, R.drawable.bg_sharechannel_xlarge);
	        } else {
	            themeManager.setDrawable(dialog, R.drawable.bg_sharechannel);
	        }
	        themeManager.setDrawable((ImageView)dialog.findViewById(R.id.font_smaller), R.drawable.btn_font_smaller);
	        themeManager.setDrawable((ImageView)dialog.findViewById(R.id.font_bigger), R.drawable.btn_font_bigger);
	        themeManager.setDrawable((ImageView)dialog.findViewById(R.id.mode_day), R.drawable.btn_switch_day);
	        themeManager.setDrawable((ImageView)dialog.findViewById(R.id.mode_night), R.drawable.btn_switch_night);

	    }
	    /**
	     * Applies the size to the article view only; saving it is left to the callers.
	     */
	    protected final void setFontSize(int size) {
	        articleView.setFontSize(size);
	    }
	   
	   @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // An open popup is dismissed because its size and position were computed for the old
	        // configuration.
	        if (popupWindow != null && popupWindow.isShowing()) {
	            popupWindow.dismiss();
	        }

	        // If the device type refresh reports a change, the activity is recreated where
	        // supported, so onCreate picks the banner again.
	        if (DeviceUtil.refreshPadFoneType(this)) {
	            recreateIfSupported();
	        }
	    }
	   
	   @Override
	    public final void applyTheme() {
	        super.applyTheme();

	        final ThemeManager themeManager = themeHelper;
	        themeManager.setBackground(this, R.id.detail_banner_layout, R.drawable.bg_detail_banner);

	        if (commentButton != null && commentButton.getText().length() > 0) {
	            if (!themeHelper.isNightMode()) {
	                commentButton.setBackgroundResource(R.drawable.comment_num_show);
	                commentButton.setTextColor(getResources().getColor(R.color.detail_comment_num_text_color));
	                
	            } else {
	                commentButton.setBackgroundResource(R.drawable.night_comment_num_show);
	                commentButton.setTextColor(getResources().getColor(R.color.night_detail_comment_num_text_color));
	            }
	        }
	        themeManager.setDrawable(banner.findViewById(R.id.share_btn), R.drawable.btn_share);
	        
	        if (item != null) {
	            if (item.isFav()) {
	                themeManager.setDrawable((View) favoriteButton, R.drawable.btn_fav);
	            } else {
	                themeManager.setDrawable((View) favoriteButton, R.drawable.btn_unfav);
	            }
	        }
	        themeManager.setBackground(this, R.id.detail, R.drawable.common_background);
	    }
	   
	   @Override
	    public void onBackPressed() {
	        // 埋点：统计返回次数
	        FlurryHelper.logEventResourceParam(R.string.event_detail_back_way,
	        		 R.string.event_detail_back,
	        		 R.string.event_detail_back_bykey);
	        // The back key ends in the same fade-out close as the menu path.
	        onMenuTouch();
	    }
	    
	    
	   @Override
	   public final void onMenuTouch() {
	       finish();
	       overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	   }
}
