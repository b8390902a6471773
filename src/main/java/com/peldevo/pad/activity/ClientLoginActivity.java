/*
 * Login screen for an external share service chosen by the int extra "section_type". Only type 1
 * (Instapaper) has a title, a login call and a share type. Text watchers on the username and
 * password fields make the confirm button clickable once both have held non-blank text. A click
 * then runs LoginTask with the two strings. login passes the credentials to SectionAuth, and
 * onLoginResult returns a ShareChannel to the calling screen through setResult. The back button
 * and applyTheme reuse BaseActivity's banner and theme support.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldevo.pad.R;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.ShareChannel;
import com.peldevo.pad.util.SectionAuth;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public class ClientLoginActivity extends BaseActivity implements View.OnClickListener{
    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    int sectionType;
    
    /**
     * Both flags start true. Each watcher sets its flag to false when its field's trimmed text is
     * non-empty.
     */
    boolean usernameEmpty = true;//用户名是否为空标识
    boolean passwordEmpty = true;//密码是否为空标识

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huaban_login);
        
        ScreenLayoutHelper.applyPopupLayout(this);
        
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // A missing extra gives -1, which no switch below handles: the title is then null and
            // login returns false.
            sectionType = intent.getIntExtra("section_type", -1);
        }

		loginButton = (Button) findViewById(R.id.enter_ok);
		setLeftButton(R.drawable.btn_back, this);
        
        String title = null;
        usernameField = (EditText) findViewById(R.id.enter_username);
        passwordField = (EditText) findViewById(R.id.enter_password);
        switch(sectionType) {
        case 1:
            title = "登录Instapaper";
            break;
        }
        setBannerText(title);
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!"".equals(usernameField.getText().toString().trim())) {
                    usernameEmpty = false;
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                // The button accepts clicks only after both fields have had text. The click
                // listener is attached here, not in onCreate.
                if(!passwordEmpty && !usernameEmpty) {
                    loginButton.setClickable(true);
                    loginButton.setOnClickListener(ClientLoginActivity.this);
                } else {
                    loginButton.setClickable(false);
                }
            }
        });
        
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!"".equals(passwordField.getText().toString().trim())) {
                    passwordEmpty = false;
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable arg0) {
                if(!passwordEmpty && !usernameEmpty) {
                    loginButton.setClickable(true);
                    loginButton.setOnClickListener(ClientLoginActivity.this);
                } else {
                    loginButton.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.left_button:
            finish();
            break;
        case R.id.enter_ok:
        {
            // The credentials are passed untrimmed, exactly as typed, with the username first and
            // the password second.
            TaskExecutor.execute(new LoginTask(ClientLoginActivity.this),
                    new String[]{usernameField.getText().toString(), passwordField.getText().toString()});
            break;
        }
        }
    }
    @Override
    public final void applyTheme() {
        // super.applyTheme records the theme name and styles the banner before the login-specific
        // views are restyled.
        super.applyTheme();
        ThemeManager tm = themeHelper;
        
        tm.applyDrawable(this, R.id.left_button, R.drawable.btn_back);
        tm.applyTextColor(this, R.id.enter_username, R.color.register_enter_edit_text_color);
        tm.applyTextColor(this, R.id.enter_password, R.color.register_enter_edit_text_color);
        tm.applyBackground(this, R.id.enter_ok, R.drawable.bg_favtag_confirm);
    }

    // Logs in to the service selected by the section type
    boolean login(String username, String password) throws BaseException {
        // Returns false for any section type other than 1 without contacting a service. A
        // BaseException thrown by SectionAuth propagates to the caller.
        boolean success = false;
        switch(sectionType) {
        case 1:
            success = SectionAuth.loginInstapaper(username, password);
            break;
        }
        return success;
    }

    // Returns the logged-in share channel to the caller on success
    void onLoginResult(boolean success) {
        // On success the caller receives the channel under the "ShareChannel" extra with
        // RESULT_OK, and the screen closes. On failure the result is set to cancelled, but the
        // screen stays open for another attempt.
        if (success) {
            Intent intent = new Intent();
            ShareChannel channel = new ShareChannel();
            switch(sectionType) {
            case 1:
                channel.shareType = ShareChannel.ShareType.INSTAPAPER;
                break;
            }
            intent.putExtra("ShareChannel", channel);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }
    }
}
