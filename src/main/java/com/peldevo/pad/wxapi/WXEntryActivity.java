/*
 * Acts as the entry point the WX SDK calls back into: onCreate and onNewIntent hand the current
 * intent to wxApi.handleIntent, which dispatches to onReq or onResp on this activity. A request of
 * type 3 leads to handleLaunch, which runs at once if app init is complete or otherwise after
 * WXLaunchTask finishes init in the background. A response becomes a toast. Both callbacks finish
 * the activity right away.
 */
package com.peldevo.pad.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.peldevo.pad.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.social.WXShareUtil;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.TaskExecutor;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private IWXAPI wxApi;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_entry_temp);
		wxApi = WXShareUtil.createWXApi(this);
		wxApi.handleIntent(getIntent(), this);
	}
	
    @Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent matters because handleLaunch reads its extras through
        // getIntent(); without it, a reused instance would pass on the first intent's extras.
        setIntent(intent);
    	wxApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// Only type 3 does any work; every other request type just reaches finish below.
		case 3:
			if (app.isInitComplete()) {
				handleLaunch();
			} else {
				TaskExecutor.execute(new WXLaunchTask(this), new String[0]);
			}
			break;
		default:
			break;
		}
		// finish runs before an async WXLaunchTask completes, and that task still calls
		// handleLaunch on this instance afterwards.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// The codes map as 0 to success, -2 to cancel and -4 to deny, and any other code to
		// unknown.
		int result = R.string.errcode_unknown;
		
		switch (resp.errCode) {
		case 0:
			result = R.string.errcode_success;
			break;
		case -2:
			result = R.string.errcode_cancel;
			break;
		case -4:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		ActivityNavigator.showToast(result, this);
		finish();
		overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
	}
	
	/**
	 * 处理微信启动逻辑
	 */
	final void handleLaunch() {
		app.setShareToWeixin(true);
		app.setExtraBundleFromWeixin(getIntent().getExtras());
		// An unset "app_first_use" counts as true, so a fresh install opens the cover page instead
		// of restarting home.
		if (ConfigPrefs.getConfigBooleanOr("app_first_use", true, this)) {
			ActivityNavigator.openCoverPage(this);
		} else {
			ActivityNavigator.restartHome(this);
		}
	}
}
