/*
 * Sign-in screen. It checks that a user name and a password have been entered, then runs a
 * LoginTask in the background. If sections are already subscribed, it first asks whether to merge
 * them into the account. The user name field offers mail-address completions built from a resource
 * list of suffixes, and the password field gains a show/hide toggle once it holds text. A
 * rightward horizontal fling anywhere on the screen acts like back. The register screen is started
 * for a result, and that result is passed on as this screen's own result before it closes.
 */
package com.peldevo.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.GestureDetector;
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
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.ScreenSize;
import com.peldevo.pad.task.LoginTask;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.DeviceUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the fields at the moment of the tap, so the merge dialog's buttons log in with
     * those values even if the fields change while the dialog is open.
     */
    String username, password;
    AutoCompleteTextView usernameInput;
    EditText passwordInput;

    View passwordLayout;
    Button enterButton;
    GestureDetector gestureDetector;

    /**
     * Mail suffixes from a string-array resource, used to build user name completions.
     */
    private String[] emailList;
    private SuggestionAdapter loginHelper;
    private TextView passwordToggleLabel;
    
    private ThemeManager themeManager;
    private SectionManager subscriptionManager;
    
    /**
     * Both start true and are cleared by the text watchers once their field holds non-blank text.
     * The enter button refuses to log in while either flag is still set.
     */
    boolean requireUsername = true, requirePassword = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_CustomScrollBar);
        setContentView(R.layout.login);
        
        emailList = getResources().getStringArray(R.array.email_list);
        subscriptionManager = SectionManager.getInstance();
        
        // On extra-large screens the layout_frame view is hidden.
        if (DeviceUtil.getScreenType() == ScreenSize.XLARGE) {
            findViewById(R.id.layout_frame).setVisibility(View.GONE);
        }
        themeManager = ThemeManager.getInstance();
        enterButton = (Button) findViewById(R.id.enter_ok);
        usernameInput = (AutoCompleteTextView) findViewById(R.id.enter_username);
        passwordInput = (EditText) findViewById(R.id.enter_password);

        setLeftButton(R.drawable.btn_back, this);
        setBannerTextRes(R.string.signin);

        passwordLayout = findViewById(R.id.show_password_layout);
        // The show/hide toggle stays hidden until the password field has text.
        passwordLayout.setVisibility(View.GONE);
        passwordToggleLabel = (TextView) findViewById(R.id.show_password);
        
        findViewById(R.id.show_password_layout).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        enterButton.setOnClickListener(this);

        loginHelper = new SuggestionAdapter(this);
        usernameInput.setAdapter(loginHelper);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so a field holding only spaces does not count as entered.
                if (!"".equals(usernameInput.getText().toString().trim())) {
                    requireUsername = false;
                }
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Suggests "name@suffix" for each mail suffix that matches what follows "@".
                String text = s.toString();
                // For "bob@g", every suffix containing "g" yields "bob@" plus that suffix. With no
                // "@", "bob" is paired with every suffix. Empty text leaves the list empty.
                int at = text.indexOf('@');
                // The list is cleared before it is refilled so that stale suggestions from earlier
                // text do not linger.
                loginHelper.clearItems();
                for (int i = 0; text.length() > 0 && i < emailList.length; i++) {
                    if (at < 0 || emailList[i].contains(text.substring(at + 1))) {
                        loginHelper.addItem((at < 0 ? text : text.substring(0, at)) + "@" + emailList[i]);
                    }
                }
                loginHelper.notifyDataSetChanged();
            }
        });
        
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(passwordInput.getText().toString().trim())) {
                    requirePassword = false;
                    
                    // The toggle appears while the password is non-blank and is hidden again when
                    // the field is cleared.
                    if (passwordLayout.getVisibility() != View.VISIBLE)
                        passwordLayout.setVisibility(View.VISIBLE);
                }else{
                    passwordLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        passwordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Releasing Enter takes the same path as tapping the button, but only while the
                // button is clickable. Returning false lets the field still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP && enterButton.isClickable()) {
                    enterButton.performClick();
                }
                return false;
            }
        });
        
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							if (e1 != null && e2 != null) {
								// Back fires when the finger moves right more than 150 pixels and
								// further sideways than up or down. For example, 200 right and 40
								// down qualifies. 200 left does not, because dx keeps its sign.
								int dy = (int) Math.abs(e1.getY() - e2.getY());
								int dx = (int) (e2.getX() - e1.getX());
								if ((dx > 150) && dx > dy) {
									onBackPressed();
								}
							}

							return super.onFling(e1, e2, velocityX, velocityY);
						}
					});
		}
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event still reaches the views first, but the value returned to the caller comes
		// from the gesture detector, not from the view hierarchy.
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left_button: {
            onBackPressed();
            break;
        }
        case R.id.enter_ok: {
            // The user name is checked before the password, so only the first missing field is
            // reported and focused.
            if (requireUsername) {
                ActivityNavigator.showToastText("请输入用户名", this);
                usernameInput.requestFocus();
                break;
            }
            if (requirePassword) {
                ActivityNavigator.showToastText("请输入密码", this);
                passwordInput.requestFocus();
                break;
            }
            FlurryHelper.logEventResourceParam(R.string.event_in_login_page, R.string.event_in_login_page, R.string.event_click_login);
            username = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            
            
            // With existing subscriptions, the user's choice becomes the LoginTask flag: merge
            // passes true, do not merge passes false. With no subscriptions, false is passed
            // directly.
            if (!subscriptionManager.isEmpty()) {
                TaskExecutor.createDialogBuilder(this)
                        .setTitle("频道同步方式")
                        .setMessage("是否将现有频道合并至你的青木账号？")
                        .setPositiveButton("合并", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FlurryHelper.logEventResourceParam(R.string.event_in_login_page, R.string.event_in_login_page, R.string.event_click_login_merge);
                                TaskExecutor.execute(new LoginTask(LoginActivity.this, username, password, true), new String[0]);
                            }
                        })
                        .setNegativeButton("不合并", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FlurryHelper.logEventResourceParam(R.string.event_in_login_page, R.string.event_in_login_page, R.string.event_click_login_replace);
                                TaskExecutor.execute(new LoginTask(LoginActivity.this, username, password, false), new String[0]);
                            }
                        })
                        .create().show();
            } else {
                TaskExecutor.execute(new LoginTask(this, username, password, false), new String[0]);
            }
            break;
        }
        case R.id.show_password_layout: {
            // Compares against the shared masking instance. If the field is masked, it switches to
            // plain text and the label offers to hide; otherwise masking is restored and the label
            // offers to show.
            if (passwordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance())
            {
                passwordToggleLabel.setText("隐藏");
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordToggleLabel.setText("显示");
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            break;
        }
        case R.id.forget_password: {
            FlurryHelper.logEventResourceParam(R.string.event_in_login_page, R.string.event_in_login_page, R.string.event_click_forget_pwd);
            ActivityNavigator.openLinkExternal("http://accounts.example/passport/find-password-page", getString(R.string.forget_password), this);
            break;
        }
        case R.id.btn_register: {
            FlurryHelper.logEventResourceParam(R.string.event_in_login_page, R.string.event_in_login_page, R.string.event_click_register);
            Intent it = new Intent();
            it.setClass(this, RegisterActivity.class);
            // Request code 2 is handled in onActivityResult, which ends this screen as well.
            startActivityForResult(it, 2);
            overridePendingTransition(R.anim.push_left_in_highspeed, R.anim.push_left_out_highspeed);
            break;
        }
        default: {
            break;
        }
        }
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after finish so that closing slides out to the right,
        // matching the register screen's left slide in.
        finish();
        overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Codes 1 and 2 both forward the child's result code and close this screen, so
            // finishing registration also ends sign-in. Other request codes are ignored.
            case 1: 
            case 2: {
                // setResult comes before finish so that the calling screen receives the code.
                setResult(resultCode);
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void applyTheme() {
    	super.applyTheme();
        
        // Backgrounds and hint colours are resolved through the theme manager, so they follow the
        // active theme whenever the theme is applied again.
        themeManager.setViewBackground(this, R.id.content_view, R.drawable.background);
        themeManager.setViewBackground(this, R.id.enter_username, R.drawable.bg_login_user);
        themeManager.setViewBackground(this, R.id.enter_password, R.drawable.bg_login_password);
        themeManager.setViewBackground(this, R.id.enter_ok, R.drawable.bg_favtag_confirm);
        usernameInput.setHintTextColor(getResources().getColor(themeManager.resolveColor(R.color.welcome_subtitle_text_color)));
        passwordInput.setHintTextColor(getResources().getColor(themeManager.resolveColor(R.color.welcome_subtitle_text_color)));

    }
}
