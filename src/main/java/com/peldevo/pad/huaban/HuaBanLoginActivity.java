/*
 * Shows the Huaban login form and keeps the login button inert until both fields have held
 * non-blank text. It then runs a LoginTask with the entered username and password. The intent
 * extras decide how the screen ends. When launched for a result, it reports RESULT_OK or
 * RESULT_CANCELED based on loginSucceeded. Otherwise it moves on to the share screen with the
 * share text and image URL it was given.
 */
package com.peldevo.pad.huaban;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.util.ScreenLayoutHelper;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public class HuaBanLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each flag is set false by its field's onTextChanged once that field holds non-blank text.
     * Both afterTextChanged handlers read the pair to decide whether the button can be pressed.
     */
    boolean usernameEmpty = true;
    boolean passwordEmpty = true;

    /**
     * Read by onMenuTouch to pick the result code when the screen was started for a result.
     */
    boolean loginSucceeded = false;

    EditText usernameInput;
    EditText passwordInput;
    private String usernameValue;
    private String passwordValue;
    Button loginButton;
    private String shareText;
    private String shareImageUrl;
    /**
     * Taken from the StartForResult extra. False, the default when the extra is missing, sends the
     * user on to the share screen when this screen closes.
     */
    private boolean startForResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huaban_login);
        ScreenLayoutHelper.applyPopupLayout(this);

        Intent intent = getIntent();
        shareText = intent.getStringExtra("ShareText");
        shareImageUrl = intent.getStringExtra("ShareImageUrl");
        startForResult = intent.getBooleanExtra("StartForResult", false);

        setLeftButton(R.drawable.btn_back, this);
        setBannerText("登录花瓣帐号");

        loginButton = (Button) findViewById(R.id.enter_ok);
        usernameInput = (EditText) findViewById(R.id.enter_username);
        passwordInput = (EditText) findViewById(R.id.enter_password);
        // Both watchers use the same logic: onTextChanged updates this field's flag, then
        // afterTextChanged re-evaluates both flags.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Trimming means input made only of spaces does not count as filled.
                if (!"".equals(usernameInput.getText().toString().trim())) {
                    usernameEmpty = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The click listener is attached only on the enabled branch. Until both fields
                // have had text, the button has no handler for enter_ok clicks.
                if (usernameEmpty || passwordEmpty) {
                    loginButton.setClickable(false);
                } else {
                    loginButton.setClickable(true);
                    loginButton.setOnClickListener(HuaBanLoginActivity.this);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (!"".equals(passwordInput.getText().toString().trim())) {
                    passwordEmpty = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (usernameEmpty || passwordEmpty) {
                    loginButton.setClickable(false);
                } else {
                    loginButton.setClickable(true);
                    loginButton.setOnClickListener(HuaBanLoginActivity.this);
                }
            }
        });
    }

    /**
     * Handles the back button registered through setLeftButton, and the login button once it has
     * been enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_button:
            finish();
            break;
        case R.id.enter_ok:
            // The values are kept in fields and passed to the task as a two-element array,
            // username first.
            usernameValue = usernameInput.getText().toString();
            passwordValue = passwordInput.getText().toString();
            TaskExecutor.execute(new LoginTask(this), new String[] { usernameValue, passwordValue });
            break;
        }
    }

    @Override
    public final void applyTheme() {
        super.applyTheme();
        ThemeManager themeHelper = this.themeHelper;
        themeHelper.applyIcon(this, R.id.left_button, R.drawable.btn_back);
        themeHelper.applyTextColor(this, R.id.enter_username, R.color.register_enter_edit_text_color);
        themeHelper.applyTextColor(this, R.id.enter_password, R.color.register_enter_edit_text_color);
        themeHelper.applyBackground(this, R.id.enter_ok, R.drawable.bg_favtag_confirm);
        themeHelper.applyBackground(this, R.id.content_view, R.drawable.background);
    }

    /**
     * Without a result caller, this opens the share activity with the extras it received and then
     * closes, so the share flow continues after login. With a caller, it only sets the result code
     * and closes.
     */
    @Override
    public final void onMenuTouch() {
        if (!startForResult) {
            HuaBanHelper.startShareActivity(shareText, shareImageUrl, this);
            finish();
        } else {
            if (loginSucceeded) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
