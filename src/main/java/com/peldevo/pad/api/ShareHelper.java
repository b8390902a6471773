/*
 * Sends articles, text, sections and app invitations to outside services. The save methods run
 * synchronously. Each reads a per-service token from ConfigPrefs, posts it with the content and
 * turns the reply into a boolean, throwing BaseException for network or server-reported errors;
 * ShareResultTask calls them from its background thread. Instapaper is posted to directly with a
 * Basic Authorization header, while Pocket, Youdao, both Evernote variants and Douban go through
 * the app's own share endpoints, with the token sent as sectionid plus a SectionType value. The
 * share methods only build a ShareTask or SectionShareTask, hand it to TaskExecutor and return at
 * once.
 */
package com.peldevo.pad.api;

import android.app.Activity;
import android.content.Context;

import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Item;
import com.peldevo.pad.model.ItemType;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.model.ShareChannel.ShareType;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ExternalHttpClient;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.TaskExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享帮助类
 */
public final class ShareHelper {

    /**
     * 保存到Instapaper
     */
    public static boolean saveToInstapaper(String url, String title) throws BaseException {
        // A missing or empty stored token fails before any request, using code 10001, which
        // ShareResultTask treats as a signal to log in again.
        App app = App.getInstance();
        String token = ConfigPrefs.getStringWithDefault("instapaper_id", null, app);
        if (token == null || token.length() == 0) {
            throw new AppException("10001", "认证失效，需要重新登录！");
        }
        // title is optional, but url is always put, even when null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        if (title != null) {
            params.put("title", title);
        }
        String result = null;
        ExternalHttpClient httpClient = new ExternalHttpClient();
        // The stored token is sent unchanged after the "Basic " prefix.
        httpClient.setHeader("Authorization", "Basic " + token);
        try {
            result = httpClient.post("https://www.instapaper.com/api/add", params);
            // The post result is matched as a string: "201" gives true, "403" throws the relogin
            // AppException, and any other reply gives false.
            if ("201".equals(result)) {
                return true;
            } else if ("403".equals(result)) {
                throw new AppException("10001", "认证失效，需要重新登录！");
            } else {
                return false;
            }
        } catch (IOException e) {
            // Only IOException becomes a BaseException with a retry message. The finally block
            // shuts the client down on every path, including the returns and the relogin throw.
            throw new BaseException("网络异常，请重试！");
        } finally {
            httpClient.shutdown();
        }
    }

    /**
     * 保存到Pocket
     */
    public static boolean saveToPocket(String url) throws BaseException {
        boolean success = false;
        // A null or empty url returns false with no token lookup and no network call.
        if (url == null || url.length() == 0) {
            return success;
        }

        App app = App.getInstance();
        // The token is not checked here; a null token goes into params as it is, and the server
        // reply decides the outcome.
        String token = ConfigPrefs.getStringWithDefault("pocket_id", null, app);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sectionid", token);
        params.put("sectiontype", SectionType.POCKET.value + "");
        params.put("url", url);
        // httpPostWithRetry returns the body text. ContentUtils.throwOnErrorCode raises a
        // BaseException for an error code in that JSON, and only when it does not is the boolean
        // result field read.
        String result = HttpUtil.httpPostWithRetry("http://api.reader.example/i/share/pocket.json?key=YOUR_API_KEY",
                params);
        try {
            // A body that is not valid JSON lands in the empty catch, so success stays false
            // instead of throwing. optBoolean also gives false when result is absent.
            JSONObject json = new JSONObject(result);
            ContentUtils.throwOnErrorCode(json);
            success = json.optBoolean("result");
        } catch (JSONException e) {
        }

        return success;
    }

    /**
     * 保存到有道云笔记
     */
    public static boolean saveToYoudao(String title, String content, String url) throws BaseException {
        // Same flow as saveToPocket, but it sends title, content and an optional url, and the
        // token is never checked.
        App app = App.getInstance();
        String token = ConfigPrefs.getStringWithDefault("youdao_id", null, app);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sectionid", token);
        params.put("sectiontype", String.valueOf(SectionType.YOUDAO.value));
        params.put("title", title);
        params.put("content", content);
        if (url != null) {
            params.put("url", url);
        }
        String result = HttpUtil.httpPostWithRetry("http://api.reader.example/i/share/youdao.json?key=YOUR_API_KEY",
                params);
        boolean success = false;
        try {
            JSONObject json = new JSONObject(result);
            ContentUtils.throwOnErrorCode(json);
            success = json.optBoolean("result");
        } catch (JSONException e) {
        }
        return success;
    }

    /**
     * 保存到印象笔记
     */
    public static boolean saveToEvernote(String title, String content, String url) throws BaseException {
        // Identical to saveToYoudao except for the preference key, the SectionType value and the
        // endpoint path.
        App app = App.getInstance();
        String token = ConfigPrefs.getStringWithDefault("evernote_id", null, app);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sectionid", token);
        params.put("sectiontype", String.valueOf(SectionType.EVERNOTE.value));
        params.put("title", title);
        params.put("content", content);
        if (url != null) {
            params.put("url", url);
        }
        String result = HttpUtil.httpPostWithRetry("http://api.reader.example/i/share/yinxiang.json?key=YOUR_API_KEY",
                params);
        boolean success = false;
        try {
            JSONObject json = new JSONObject(result);
            ContentUtils.throwOnErrorCode(json);
            success = json.optBoolean("result");
        } catch (JSONException e) {
        }
        return success;
    }

    /**
     * 保存到印象笔记（国际）
     */
    public static boolean saveToEvernoteInternational(String title, String content, String url) throws BaseException {
        // Differs from saveToEvernote only in the evernote_international_id key, the
        // EVERNOTE_INTERNATIONAL section type and its endpoint.
        App app = App.getInstance();
        String token = ConfigPrefs.getStringWithDefault("evernote_international_id", null, app);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sectionid", token);
        params.put("sectiontype", String.valueOf(SectionType.EVERNOTE_INTERNATIONAL.value));
        params.put("title", title);
        params.put("content", content);
        if (url != null) {
            params.put("url", url);
        }
        String result = HttpUtil.httpPostWithRetry("http://api.reader.example/i/share/evernote.json?key=YOUR_API_KEY",
                params);
        boolean success = false;
        try {
            JSONObject json = new JSONObject(result);
            ContentUtils.throwOnErrorCode(json);
            success = json.optBoolean("result");
        } catch (JSONException e) {
        }
        return success;
    }

    /**
     * 分享至豆瓣
     * 
     * @param bPicData 图片内容
     * @param picUrl 图片url
     */
    public static boolean shareToDouban(String str, byte[] bPicData, String picUrl) throws BaseException {
        String token = ConfigPrefs.getStringWithDefault("douban_id", null, App.getInstance());
        // A null picUrl becomes empty, so the query ends with "picurl=" rather than the text null.
        if (picUrl == null) {
            picUrl = "";
        }
        // Unlike the note savers, every field goes into the query string, and the request body is
        // the picture upload. Only status is URL-encoded through ContentUtils; token and picUrl
        // are concatenated unchanged.
        String fileUrl = "http://api.reader.example/i/share/douban.json?key=YOUR_API_KEY" + "&sectionid="
                + token + "&sectiontype=" + SectionType.DOUBAN.value + "&status=" + ContentUtils.urlEncode(str) + "&picurl="
                + picUrl;
        // bPicData is sent as a part named picture with file name pic.png and type image/png. The
        // reply is parsed the same way as in the other savers.
        String resp = HttpUtil.uploadFile(fileUrl, "picture", bPicData, "pic.png", "image/png");

        boolean success = false;
        try {
            JSONObject json = new JSONObject(resp);
            ContentUtils.throwOnErrorCode(json);
            success = json.optBoolean("result");
        } catch (JSONException e) {
        }
        return success;
    }

    /**
     * 分享一段文字
     */
    public static void shareText(Context context, String text, ShareType shareType) {
        // The text is passed as the execute argument, not to the constructor, and this call
        // returns before the share happens.
        ShareTask shareTask = new ShareTask(context, shareType);
        TaskExecutor.execute(shareTask, text);
    }

    /**
     * 分享文章
     */
    public static void shareItem(Context context, Item item, ShareType shareType) {
        // The image url is the execute argument in both branches below.
        String shareImageUrl = item.getShareImageUrl();

        ShareTask shareTask;
        // Non-article items use the share title and a null link. Articles use the article title
        // and the link from ContentUtils.getItemLink. Both use the WeiXin content as the message.
        if (item.getItemType() != ItemType.ARTICLE) {
            shareTask = new ShareTask(context, item.getShareTitle(), item.getShareWeiXinContent(), null, shareType);
        } else {
            String shareLinkUrl = ContentUtils.getItemLink(item);
            shareTask = new ShareTask(context, item.getArticleTitle(), item.getShareWeiXinContent(), shareLinkUrl, shareType);
        }
        TaskExecutor.execute(shareTask, shareImageUrl);
    }

    /**
     * 分享频道
     */
    public static void shareSection(BaseActivity activity, Section section, ShareType shareType) {
        // The section goes to the constructor, so execute only gets an empty String array.
        SectionShareTask shareTask = new SectionShareTask(activity, section, shareType);
        TaskExecutor.execute(shareTask, new String[0]);
    }

    /**
     * 分享应用
     */
    public static void shareApp(Activity activity, ShareType shareType) {
        // 分享 to 朋友圈
        if (shareType == ShareType.WEIXIN_TIMELINE) {
            // 区别 微信分享
            String shareText = "我正在使用 《悦读》 手机应用，悦读是最好用的个性化阅读工具，可以快速获取高价值信息，推荐使用！";
            String shareLinkUrl = "app.reader.example";
            String shareImageUrl = "http://static.reader.example/reader_com/client/tag/images/icon.jpg";
            // For the timeline, the sentence goes in the first text argument and the second is
            // empty. The WEIXIN and default branches below swap this, with an empty first argument
            // and the message second.
            SectionShareTask shareTask = new SectionShareTask(activity, shareText, "", shareLinkUrl, shareImageUrl, shareType);
            TaskExecutor.execute(shareTask, new String[0]);
        } else if (shareType == ShareType.WEIXIN) {
            // 区别 朋友圈分享
            String shareMessage = "我正在使用 《悦读》 手机应用，悦读是最好用的个性化阅读工具，可以快速获取高价值信息，推荐使用！";
            String shareLinkUrl = "app.reader.example";
            String shareImageUrl = "http://static.reader.example/reader_com/client/tag/images/icon.jpg";
            SectionShareTask shareTask = new SectionShareTask(activity, "", shareMessage, shareLinkUrl, shareImageUrl, shareType);
            TaskExecutor.execute(shareTask, new String[0]);
        } else {
            // Other channels get a longer message that appends download links for both platforms.
            // Link and image stay the same as in the WeiXin branches.
            String shareMessage = "我正在使用 @悦读 手机应用，悦读是最好用的个性化阅读工具，可以快速获取高价值信息，推荐使用！"
                    + "Android下载：http://app.reader.example/lianbo/download.php?type=android_hd，iPhone下载："
                    + "http://itunes.apple.com/cn/app/idYOUR_APP_ID?mt=8";
            String shareLinkUrl = "app.reader.example";
            String shareImageUrl = "http://static.reader.example/reader_com/client/tag/images/icon.jpg";
            SectionShareTask shareTask = new SectionShareTask(activity, "", shareMessage, shareLinkUrl, shareImageUrl, shareType);
            TaskExecutor.execute(shareTask, new String[0]);
        }
    }
}
