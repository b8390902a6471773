package com.peldevo.pad.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

    @Override
    protected final String getAppId() {
        // Must match the id passed to YXAPIFactory.createYXAPI in YXEntryActivity.
        return "YOUR_YIXIN_APP_ID";
    }
}
