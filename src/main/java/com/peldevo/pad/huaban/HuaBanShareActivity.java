/*
 * Lets the user edit the share text and send it with a ShareTask. At creation it starts a
 * ShareImageTask with the ShareImageUrl extra. The back button, system back and onMenuTouch all
 * share one exit check, which asks for confirmation while unsent text remains. applyOrientation
 * offers to log in again by starting login for result with request code 1. onActivityResult
 * consumes results with request code 0 before the base class sees them.
 */
package com.peldevo.pad.huaban;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

public class HuaBanShareActivity extends BaseActivity implements View.OnClickListener
{
	EditText tweetEditText;
	ImageView imageView;

	String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huaban_share);
		tweetEditText = (EditText) findViewById(R.id.tweet_edit_text);
		imageView = (ImageView) findViewById(R.id.image_oper);
		findViewById(R.id.send).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		Intent intent = getIntent();
		String shareText = intent.getStringExtra("ShareText");
		imageUrl = intent.getStringExtra("ShareImageUrl");

		tweetEditText.setText(shareText);

		// The task receives a one-element array holding the URL taken from the intent.
		TaskExecutor.execute(new ShareImageTask(this), new String[] { imageUrl });
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			onMenuTouch();
			break;
		case R.id.send:
			// ShareTask gets an empty argument array and is handed the activity instead.
			TaskExecutor.execute(new ShareTask(this), new String[0]);
			break;
		}
	}

	/**
	 * System back takes the same confirmation path as the on-screen back button, so unsent text is
	 * not dropped without a prompt.
	 */
	@Override
	public void onBackPressed()
	{
		onMenuTouch();
	}

	@Override
	public final void onMenuTouch()
	{
		String tweet = tweetEditText.getText().toString();
		// Whitespace-only text counts as nothing to lose, so the screen closes without asking.
		if (tweet == null || tweet.trim().equals("")) {
			finish();
		} else {
			AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(this);
			builder.setTitle("确定退出吗？");
			builder.setMessage("尚未发布，确定退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			// A null listener makes Cancel just dismiss the dialog and stay on the screen.
			builder.setNegativeButton("取消", null);
			builder.show();
		}

	}

	public final void applyOrientation()
	{
		AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(this);
		builder.setTitle("认证失效，需要重新登录");
		builder.setMessage("是否重新登录？");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				HuaBanHelper.startLoginForResult(HuaBanShareActivity.this, 1);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 is consumed here and never reaches the base class. The re-login request
		// uses 1, so its result does pass through.
		if (requestCode == 0) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void applyTheme()
	{
		super.applyTheme();
		ThemeManager themeHelper = this.themeHelper;
		themeHelper.applyBackground(this, R.id.common_background, R.drawable.common_background_2);
		themeHelper.applyBackground(this, R.id.common_banner, R.drawable.common_banner_background);
		themeHelper.applyIcon(this, R.id.back, R.drawable.btn_back);
		themeHelper.applyBackground(this, R.id.send, R.drawable.icon_send);
		themeHelper.applyBackground(this, R.id.tweet_public_banner_down, R.drawable.tweet_publish_bottom_banner);
		themeHelper.applyTextColor(this, R.id.tweet_edit_text, R.color.black);
	}
}
