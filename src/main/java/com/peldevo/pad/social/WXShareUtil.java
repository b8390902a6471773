/*
 * Helpers around the WeChat SDK. They create and register the API object, send a text or webpage
 * message to the timeline or a chat session, check whether the app is installed and supports the
 * timeline, and build transaction ids.
 */
package com.peldevo.pad.social;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public final class WXShareUtil {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * registerApp is called with the same app id before the object is returned, so callers can
     * send at once.
     */
    public static IWXAPI createWXApi(Context context) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
        return wxApi;
    }

    /**
     * true sends to the timeline and false to a single chat session. sdkVer is taken from the
     * installed app on each call.
     */
    public static void shareText(IWXAPI wxApi, String description, String content,
            boolean isWXTimelineSupported) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("text");
        msg.sdkVer = wxApi.getWXAppSupportAPI();
        req.message = msg;
        req.scene = isWXTimelineSupported ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * thumb is attached as given, so the caller keeps it within WeChat's size limit, as
     * WXShareTask does.
     */
    public static void shareWebpage(IWXAPI wxApi, String url, String title, String desc,
            byte[] thumb,
            boolean isWXTimelineSupported) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        msg.sdkVer = wxApi.getWXAppSupportAPI();
        req.message = msg;
        req.scene = isWXTimelineSupported ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    public static boolean isWXTimelineSupported(Context context) {
        // Uses a throwaway API object with no app id. The result is true when the installed app
        // reports an API level at or above this threshold.
        return WXAPIFactory.createWXAPI(context, null).getWXAppSupportAPI() >= 0x21020001;
    }

    public static boolean isWXAppInstalled2(Context context) {
        return WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
    }

    /**
     * Returns the type followed by the current milliseconds, so "webpage" at 12345 gives
     * "webpage12345". Null gives the milliseconds alone. Two calls in the same millisecond return
     * the same id.
     */
    public static String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

}
