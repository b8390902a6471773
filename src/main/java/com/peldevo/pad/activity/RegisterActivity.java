/*
 * Email sign-up screen with a suggesting email field, a password field with a show/hide toggle, an
 * optional avatar from the camera or gallery, and a register button. Text watchers keep emailValid
 * and passwordValid current on each edit. The register click checks those flags before copying the
 * inputs into email and password and starting RegisterTask with this activity. Avatar choices
 * start camera or picker activities whose results come back to onActivityResult and are loaded by
 * AvatarLoadTask. The camera target URI is kept across recreation through the saved instance
 * state.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.adapter.SuggestionAdapter;
import com.peldevo.pad.analytics.FlurryHelper;
import com.peldevo.pad.base.AppStorage;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.io.File;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

  AutoCompleteTextView emailInput;
  EditText passwordInput;
  Button registerButton;
  View showPasswordLayout;
  private TextView showPasswordText;
  String email;
  String password;
  /**
   * The string-array resource behind the avatar dialog. onClick treats index 0 as camera, 1 as
   * gallery and 2 as removing the avatar.
   */
  private int imageSourceArrayId = R.array.image_source;
  /**
   * The third dialog entry resets this to null.
   */
  byte[] avatarData = null;
  /**
   * File URI the camera writes to. It is saved in onSaveInstanceState and restored in onCreate, so
   * the capture result can still be found if this activity is recreated while the camera is in
   * front.
   */
  Uri cameraImageUri = null;
  private ThemeManager themeManager;
  /**
   * Both flags are set only by the text watchers. The register click trusts them and does not
   * validate the text again.
   */
  boolean emailValid = false;
  boolean passwordValid = false;

  /**
   * Domain list from R.array.email_list. The afterTextChanged watcher pairs it with what the user
   * has typed to build suggestions.
   */
  String[] emailSuffixes;
  GestureDetector gestureDetector;

  Dialog dialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restored before the layout is set up, so a camera result that arrives after recreation still
    // has its target URI.
    if (savedInstanceState != null) {
      cameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
    }
    setTheme(R.style.Theme_CustomScrollBar);
    setContentView(R.layout.register);
    emailSuffixes = getResources().getStringArray(R.array.email_list);
    // On extra-large screens the layout_frame view is removed from layout.
    if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
      findViewById(R.id.layout_frame).setVisibility(View.GONE);
    }
    themeManager = ThemeManager.getInstance();
    registerButton = (Button) findViewById(R.id.btn_register);
    findViewById(R.id.enter_ok).setOnClickListener(this);
    findViewById(R.id.register_head).setOnClickListener(this);
    setLeftButton(R.drawable.btn_back, this);
    setBannerTextRes(R.string.register);

    showPasswordLayout = findViewById(R.id.show_password_layout);
    showPasswordLayout.setVisibility(View.GONE);
    showPasswordText = (TextView) findViewById(R.id.show_password);
    findViewById(R.id.show_password_layout).setOnClickListener(this);
    emailInput = (AutoCompleteTextView) findViewById(R.id.register_edit_email);
    passwordInput = (EditText) findViewById(R.id.register_edit_password);

    registerButton.setOnClickListener(this);

    emailAdapter = new SuggestionAdapter(RegisterActivity.this);
    emailInput.setAdapter(emailAdapter);
    // A threshold of 1 lets the suggestion dropdown appear after the first typed character.
    emailInput.setThreshold(1);
    emailInput.setDropDownBackgroundDrawable(themeHelper.getThemedDrawable(R.drawable.bg_login_register_auto));
    emailInput.setDropDownAnchor(R.id.register_edit_email);
    emailInput.setDropDownVerticalOffset(0);
    emailInput.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed from the whole field text on every change, so pasting or picking a suggestion
        // updates the flag too.
        emailValid = ContentUtils.isValidEmail(emailInput.getText().toString());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The list is rebuilt from scratch on each edit. Typing bob offers bob@ plus every suffix.
        // Typing bob@ma offers bob@ with each suffix that contains ma anywhere, not only at its
        // start.
        String prefix = s.toString();
        emailAdapter.clearItems();
        String address;
        if (prefix.length() > 0) {
          for (String suffix : emailSuffixes) {
            if (prefix.contains("@")) {
              // Typing just bob@ gives an empty fragment, which every suffix contains, so every
              // suffix is offered.
              if (suffix.contains(prefix.substring(prefix.indexOf("@") + 1, prefix.length()))) {
                address = prefix.substring(0, prefix.indexOf("@")) + "@" + suffix;
                emailAdapter.addItem(address);
              }
            } else {
              address = prefix + "@" + suffix;
              emailAdapter.addItem(address);
            }
          }
        }
        // The dropdown is shown after every edit, including one that clears the field and leaves
        // the list empty.
        emailAdapter.notifyDataSetChanged();
        emailInput.showDropDown();
      }
    });
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // passwordValid is recomputed for non-blank text. Blank or whitespace-only input clears it
        // and hides the toggle.
        if (!"".equals(passwordInput.getText().toString().trim())) {
          passwordValid = ContentUtils.isValidPasswordLength(passwordInput.getText().toString());
          if (showPasswordLayout.getVisibility() != View.VISIBLE) {
            showPasswordLayout.setVisibility(View.VISIBLE);
          }
        } else {
          passwordValid = false;
          showPasswordLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    passwordInput.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key release triggers the click, so one Enter press submits once. Returning
        // false leaves the key to the field's default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
          registerButton.performClick();
        }
        return false;
      }
    });

    if (gestureDetector == null) {
      gestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // A mostly horizontal swipe to the right goes back
          if (e1 != null && e2 != null) {
            int deltaY = (int) Math.abs(e1.getY() - e2.getY());
            int deltaX = (int) (e2.getX() - e1.getX());
            // Example: dragging from x 50 to x 260 with 30 pixels of vertical drift gives deltaX
            // 210, which is more than both 150 and 30, so the screen closes.
            if (deltaX > 150 && deltaX > deltaY) {
              onBackPressed();
            }
          }
          return super.onFling(e1, e2, velocityX, velocityY);
        }
      });
    }
  }

  @Override
  public void onBackPressed() {
    finish();
    // Both the back button and the left banner button come through here and close with the same
    // slide animation.
    overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
  }

  /**
   * Declared here but assigned in onCreate before either text watcher can run.
   */
  private SuggestionAdapter emailAdapter;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.register_head:
      TaskExecutor.createDialogBuilder(RegisterActivity.this).setTitle(R.string.setting)
          .setItems(imageSourceArrayId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an app that can handle image capture, a toast is shown and no file URI
                // is created.
                if (intent.resolveActivity(getPackageManager()) == null) {
                  ActivityNavigator.showToast(R.string.no_camera, RegisterActivity.this);
                } else {
                  // The millisecond timestamp makes each capture a new .png file in the app's
                  // images directory.
                  final String fileName = AppStorage.getImagesDir(RegisterActivity.this)
                      + System.currentTimeMillis() + ".png";
                  cameraImageUri = Uri.fromFile(new File(fileName));
                  intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                  // Request code 4 tells onActivityResult to load the image from cameraImageUri.
                  startActivityForResult(intent, 4);
                }
              } else if (which == 1) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 3 tells onActivityResult to read the picked image URI from the
                // result intent.
                startActivityForResult(Intent.createChooser(intent, null), 3);
              } else if (which == 2) {
                avatarData = null;
              }
            }
          }).show();
      break;
    case R.id.left_button:
      this.onBackPressed();
      break;
    case R.id.enter_ok:
      FlurryHelper
          .logEventResourceParam(R.string.event_in_register_page, R.string.event_in_register_page, R.string.event_click_login);
      ActivityNavigator.openLogin(this);
      break;
    case R.id.show_password_layout:
      TransformationMethod method = passwordInput.getTransformationMethod();
      // The field is masked when it uses the shared PasswordTransformationMethod instance. Each
      // click swaps between that and HideReturnsTransformationMethod, and the label names what the
      // next click will do.
      boolean showContent = method == PasswordTransformationMethod.getInstance();
      if (showContent) {
        showPasswordText.setText("隐藏");
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      } else {
        showPasswordText.setText("显示");
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }
      break;
    case R.id.btn_register:
      // Email is checked before password. Only the first invalid field gets a toast and the focus.
      if (!emailValid) {
        ActivityNavigator.showToastText("邮箱填写不符合要求", this);
        emailInput.requestFocus();
        break;
      }
      if (!passwordValid) {
        ActivityNavigator.showToastText("密码位数不符合要求，必须是6到20位字符", this);
        passwordInput.requestFocus();
        break;
      }
      // The inputs are copied into fields just before RegisterTask, which receives this activity,
      // is started.
      email = emailInput.getText().toString();
      password = passwordInput.getText().toString();
      TaskExecutor.execute(new RegisterTask(this), new String[0]);
      FlurryHelper
          .logEventResourceParam(R.string.event_in_register_page, R.string.event_in_register_page, R.string.event_click_register);
      break;
    default:
      break;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    super.dispatchTouchEvent(ev);
    // Views receive every touch first. The value returned to the caller comes from the gesture
    // detector.
    return gestureDetector.onTouchEvent(ev);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The URI may be null if no capture is in progress. It is read back in onCreate.
    outState.putParcelable("camera_image_uri", cameraImageUri);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    // For request codes 1 and 2, the child's result code is passed to this screen's caller and the
    // screen closes.
    case 1:
    case 2:
      this.setResult(resultCode);
      finish();
      break;
    case 3:
      // A cancelled picker can return null data, in which case nothing is loaded.
      if (data != null) {
        final Uri imageUri = data.getData();
        TaskExecutor.execute(new AvatarLoadTask(this), new Uri[] { imageUri });
      }
      break;
    case 4: {
      // The field is cleared before loading starts, so a later request cannot reuse this capture's
      // URI.
      final Uri cameraImageUri = this.cameraImageUri;
      this.cameraImageUri = null;
      TaskExecutor.execute(new AvatarLoadTask(this), new Uri[] { cameraImageUri });
      break;
    }
    default:
      break;
    }
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    // Re-themes the background, the register button and the hint colours of both inputs whenever
    // the base theme is applied.
    themeManager.setViewBackground(this, R.id.content_view, R.drawable.background);
    themeManager.setViewBackground(this, R.id.btn_register, R.drawable.bg_favtag_confirm);
    this.emailInput.setHintTextColor(getResources().getColor(themeManager.resolveColorRes(R.color.welcome_subtitle_text_color)));
    this.passwordInput.setHintTextColor(getResources().getColor(themeManager.resolveColorRes(R.color.welcome_subtitle_text_color)));
  }

}
