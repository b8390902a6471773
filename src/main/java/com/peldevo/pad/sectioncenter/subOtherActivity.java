/*
 * Lists the social-network sources from the app's other-subscription list and acts on a tapped
 * one, in a mode set by the intent's "type" extra. With type 5 a tap adds or removes the source as
 * a section through SectionManager. With any other type it opens a subscription search, first
 * starting account binding for an unauthorized Sina or QQ source. Binding uses Sina's SSO when
 * online and SectionAuth's OAuth flow otherwise. onActivityResult completes the SSO or, with type
 * 6, opens the search for the returned source.
 */
package com.peldevo.pad.sectioncenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.AccountUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class subOtherActivity extends BaseActivity implements AdapterView.OnItemClickListener {
  private ThemeManager themeHelper4;
  FilteredSectionAdapter sectionAdapter;
  private ListView listView;
  int type;
  private GestureDetector gestureDetector;
  /**
   * Holds the Sina SSO request between bindAccount and onActivityResult; non-null means a result
   * is still to be forwarded.
   */
  com.weibo.sdk.android.sso.SsoHandler weiboAuth;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sub_subscription);
    themeHelper4 = themeHelper;
    // The intent must carry a "type" int extra. Value 5 selects binding mode, and both the title
    // and the click handling branch on it.
    type = getIntent().getExtras().getInt("type");
    
    TextView topTitle = (TextView) findViewById(R.id.top_banner_title);
    if (type == 5) {
      topTitle.setText("绑定微博等社交网络");
    }else {
      topTitle.setText("订阅微博、QQ空间");
    }
    
    // With no list there is nothing to show, so the screen closes before any view is wired.
    ArrayList list = app.getOtherSubscriptionList();
    if (list == null) {
      finish();
      return;
    }
    
    ImageView leftButton = (ImageView)findViewById(R.id.left_button);
    themeHelper4.setImage(leftButton, R.drawable.btn_back);
    leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });

    sectionAdapter = new FilteredSectionAdapter(list, type);
    listView = (ListView) findViewById(R.id.xg_listview);
    GridView grid = (GridView) findViewById(R.id.subscription_center_grid_list);
    // Only extra-large screens use the grid. The same adapter and click handler serve whichever
    // view is shown, and the other view is hidden.
    if (DeviceUtil.getScreenType() != ScreenSize.XLARGE) {
      grid.setVisibility(View.GONE);
      listView.setAdapter(sectionAdapter);
      listView.setOnItemClickListener(this);
    }
    else {
      listView.setVisibility(View.GONE);
      grid.setAdapter(sectionAdapter);
      grid.setOnItemClickListener(this);
    }
    
    // A horizontal fling to the right closes the screen
    gestureDetector = new GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((e1 == null) || (e2 == null)) return false;
        
        int moveHeight = (int) Math.abs(e1.getY() - e2.getY());
        // Signed start-minus-end x, so a negative value means the finger moved right.
        int moveWidth = (int) (e1.getX() - e2.getX());

        int moveWidth2 = Math.abs(moveWidth);
        
        // Needs more than 150 px of rightward travel, and more horizontal than vertical travel. A
        // fling from (100, 200) to (300, 250) gives moveWidth -200 and moveHeight 50, which closes
        // the screen.
        if (moveWidth < -150 && moveWidth2 > moveHeight) {
          onBackPressed();
          return true;
        }
        
        return false;
      }
    });
    applyOrientation();
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    SectionGroup group = (SectionGroup) sectionAdapter.getItem(position);
    SectionType sectionType = group.getSectionType();
    
    SectionManager manager = SectionManager.getInstance();
    
    // An authorized source toggles: an existing section of its type is removed, and otherwise one
    // is built from the stored account data and added. An unauthorized PELDEVO source goes to
    // registration, and other sources go to bindAccount.
    if (type == 5) {
      if (SectionAuth.isSectionAuthorized(sectionType)) {
        if (manager.hasSectionOfType(sectionType)) {
          manager.removeSection(manager.findSection(group.getSectionType()));
        } else {
          SectionType groupType = group.getSectionType();
          Section section = new Section();
          if (groupType == SectionType.SINA) {
            section.setId(SectionAuth.getSinaToken());
            section.setAvatar(SectionAuth.getSinaAvatar());
            section.setScreenName(SectionAuth.getSinaScreenName());
            section.setTitle("新浪微博");
          } else if (groupType == SectionType.QQ) {
            section.setId(SectionAuth.getQqToken());
            section.setAvatar(SectionAuth.getQqAvatar());
            section.setScreenName(SectionAuth.getQqScreenName());
            section.setTitle("腾讯微博");
          } else if (groupType == SectionType.PELDEVO) {
            section.setId(AccountUtil.getUserId());
            section.setAvatar(AccountUtil.getAvatar());
            section.setScreenName(ConfigPrefs.getStringWithDefault("peldevo_screen_name", null, App.getInstance()));
            section.setTitle("示例站点");
          } else if (groupType == SectionType.RENREN) {
            section.setId(SectionAuth.getRenrenToken());
            section.setAvatar(SectionAuth.getRenrenAvatar());
            section.setScreenName(SectionAuth.getRenrenScreenName());
            section.setTitle("人人网");
          }
          // A type other than the four handled above still gets added, carrying only its type.
          section.setSectionType(groupType);
          manager.addSection(section);
        }
        // Refreshes the rows so the added or removed state shows without leaving the screen.
        sectionAdapter.notifyDataSetChanged();
      } else {
        if (sectionType == SectionType.PELDEVO) {
          ActivityNavigator.openRegisterAccount(this, "OtherFragment");
        }else{
          bindAccount(sectionType);
        }
      }
    }else {
      // In search mode only Sina and QQ need authorization first; other sources go straight to
      // search whether authorized or not.
      if (!SectionAuth.isSectionAuthorized(sectionType) && (sectionType == SectionType.SINA || sectionType == SectionType.QQ)) {
        bindAccount(sectionType);
      }else {
        ActivityNavigator.openSubscriptionSearch(this, sectionType);
      }
    }
  }
  
  private void bindAccount(SectionType type) {
    // SSO is used only for Sina with a connection. Sina while offline, and every other type, fall
    // back to SectionAuth.startOAuth with the type's numeric value.
    if (type == SectionType.SINA && NetworkUtil.isNetworkConnected()) {
      com.weibo.sdk.android.Weibo weiboAuthInfo = com.weibo.sdk.android.Weibo.getInstance("YOUR_SINA_APP_KEY",
          "http://in-api.example/static/sina/callback.php");
      weiboAuth = new com.weibo.sdk.android.sso.SsoHandler(subOtherActivity.this, weiboAuthInfo);
      weiboAuth.authorize(new WeiboAuthListener(subOtherActivity.this));

    } else {
      SectionAuth.startOAuth(this, type.value);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rows are re-rendered on every return to the screen, for example after binding or
    // registration opened from here.
    sectionAdapter.notifyDataSetChanged();
    applyTheme();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A pending SSO takes priority. Its result is forwarded once and the field is cleared, so a
    // later result is not sent to it again.
    if (weiboAuth != null) {
      weiboAuth.authorizeCallBack(requestCode, resultCode, data);
      weiboAuth = null;
    } else if (type == 6 && data != null) {
      // Any value other than Sina's, including the default 0 when the extra is absent, opens the
      // QQ search.
      if (data.getIntExtra("section_type_value", 0) == SectionType.SINA.value) {
        ActivityNavigator.openSubscriptionSearch(this, SectionType.SINA);
      }else {
        ActivityNavigator.openSubscriptionSearch(this, SectionType.QQ);
      }
    }
  }
  
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // The super call still delivers the event to the views, but its return value is replaced by
    // the gesture detector's. The reported handling therefore comes only from fling detection.
    super.dispatchTouchEvent(ev);
    return gestureDetector.onTouchEvent(ev);
  }
  
  public void onBackPressed() {
    finish();
    // Set right after finish, so the closing screen slides out to the right.
    overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
  }

  /**
   * Reapplies themed backgrounds to the top banner, the root layout and the list; it is called
   * from onCreate and applyTheme.
   */
  private void applyOrientation() {
    themeHelper4.setViewBackground(this, R.id.top_banner, R.drawable.top_banner);
    themeHelper4.setViewBackground(this, R.id.sub_subscription, R.drawable.background);
    themeHelper4.setBackground(listView, R.drawable.background);
  }
  
  @Override
  public final void applyTheme() {
    // Called from onResume here, so these backgrounds are reapplied after the base theme update
    // each time the screen resumes.
    super.applyTheme();
    applyOrientation();
  }


}
