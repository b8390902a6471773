/*
 * Handles callbacks from the YX SDK. onResp turns a send-message error code into a toast and
 * closes with a slide-right transition. onReq ignores the request's content and always goes
 * through handleLaunch, either directly once the App reports init complete or after YXLaunchTask
 * runs init in the background. The activity finishes immediately in both callbacks.
 */
package com.peldevo.pad.yxapi;

import android.util.Log;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.TaskExecutor;

import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YXEntryActivity extends BaseYXEntryActivity {
	
	private IYXAPI yxApi = null;
	App app = App.getInstance();
	
	@Override
	protected final IYXAPI getIYXAPI() {	        
	    // This id string has to stay equal to the one AppRegister.getAppId returns.
	    return YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");
	}

	@Override
	public final void onResp(BaseResp resp) {
	    Log.i("Yixin.SDK.YXEntryActivity", "onResp called: errCode=" + resp.errCode + ",errStr=" + resp.errStr + ",transaction=" + resp.transaction);
	    int messageRes = 0;
	    // The cast assumes every response here is a SendMessageToYX.Resp; codes not listed leave messageRes at 0.
	    switch (((SendMessageToYX.Resp)resp).errCode) {
	    case 0:
	        messageRes = R.string.errcode_success;
	        break;

	    // All three of these codes share the generic failure text.
	    case -1:
	    case -3:
	    case -5:
	        messageRes = R.string.errcode_fail;
	        break;

	    case -2:
	        messageRes = R.string.errcode_cancel;
	        break;

	    case -4:
	    	messageRes = R.string.errcode_deny;
	    	break;
	    }
	    
		ActivityNavigator.showToast(messageRes, this);
	    finish();
		overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
	}	
	
	@Override
	public final void onReq() {
		if (!App.getInstance().isInitComplete()) {
			TaskExecutor.execute(new YXLaunchTask(this), new String[0]);
		} else {
			handleLaunch();
		}
		finish();
	}
	
	/**
	 * 处理易信启动逻辑
	 */
	final void handleLaunch() {
		// Sets the same App flags and extras as the WX path. Unlike WXEntryActivity.handleLaunch,
		// it opens no cover or home page afterwards.
		app.setShareToWeixin(true);
		app.setExtraBundleFromWeixin(getIntent().getExtras());
	}
}
