/*
 * Talks to the feedback web service: posting new feedback, fetching pages of earlier feedback with
 * their replies, and polling for new replies. The preference user_feedback_sinceid ties these
 * together: createFeedback stores the server time of a successful post, checkNewFeedback compares
 * the server's latest time against it and advances it, and startCheckNewFeedbackTask polls only
 * once it is non-empty, posting a notification that opens FeedbackListActivity. Requests go
 * through HttpUtil.httpPostWithRetry, and responses are parsed with org.json into FeedbackEntry
 * trees.
 */
package com.peldevo.pad.feedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.HttpUtil;
import com.peldevo.pad.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackApi
{
    /**
     * Appended as the key query parameter to each endpoint below.
     */
    private static final String KEY = "YOUR_API_KEY";
    // Url
    private static final String FEEDBACK_GET_NEW_URL = "http://api.feedreader.example/i/feedback/news.json?key=" + KEY;
    private static final String FEEDBACK_GET_URL = "http://api.feedreader.example/i/feedback/get.json?key=" + KEY;
    private static final String FEEDBACK_CREATE_URL = "http://api.feedreader.example/i/feedback/create.json?key=" + KEY;

    /**
     * Runs the check on a BackgroundTask so the HTTP call stays off the caller's thread.
     */
    public static void startCheckNewFeedbackTask(final Context context)
    {
        new BackgroundTask()
        {
            @Override
            public void doTask()
            {
                // 意见反馈
                if(!ConfigPrefs.getStringWithDefault("user_feedback_sinceid", "", context).equals(""))
                {
                    // Reached only when a since value is stored; with an empty one no request is
                    // made. checkNewFeedback advances the stored value, so the same reply is not
                    // reported twice.
                    if(FeedbackApi.checkNewFeedback())
                    {
                        // 意见反馈有新回复
                        Context ctx = context;
                        NotificationManager notificationManager = (NotificationManager) ctx
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        String notity = ctx.getString(R.string.feedback_notify_title);
                        Notification notification = new Notification(R.drawable.feedback_notify, notity, System.currentTimeMillis());
                        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;

                        Intent intent = new Intent(ctx, FeedbackListActivity.class);
                        // Tapping opens the feedback list, where the new replies are shown.
                        PendingIntent contentIntent = notification.contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

                        String notity_hint = ctx.getString(R.string.feedback_notify_desp);
                        notification.setLatestEventInfo(ctx, notity, notity_hint, contentIntent);
                        // A fixed id of 1 means a later notification replaces an earlier one
                        // instead of stacking.
                        notificationManager.notify(1, notification);
                    }
                }
            }
        }.start();
    }

    /**
     * 服务器返回的 max_time 比本地保存的 user_feedback_sinceid 新时，保存 max_time 并返回 true
     */
    public static boolean checkNewFeedback()
    {
        App app = App.getInstance();
        // An empty stored value makes any non-empty max_time count as newer.
        String sinceId = ConfigPrefs.getStringWithDefault("user_feedback_sinceid", "", app);
        Map params = new HashMap();
        try
        {
            String result = HttpUtil.httpPostWithRetry(FEEDBACK_GET_NEW_URL, params);
            JSONObject object = new JSONObject(result);
            String maxTime = ContentUtils.getNonNullString(object, "max_time");
            // Times are compared as strings, lexicographically; e.g. "1700000500" beats
            // "1700000000". The new value is saved before returning true, so the next check only
            // fires for something newer still.
            if (maxTime != null && maxTime.compareTo(sinceId) > 0) {
                ConfigPrefs.putConfigString("user_feedback_sinceid", maxTime, app);
                return true;
            }
        } catch (BaseException e)
        {
        } catch (JSONException e)
        {
        }
        // Network and JSON errors are swallowed and reported as no new feedback.
        return false;
    }

    /**
     * 获取意见反馈列表，参数 maxid、sinceid，每次取10条
     */
    public static ArrayList fetchFeedbacks(String maxId, String sinceId) throws BaseException
    {
        // maxid and sinceid bound the page: the loader passes empty strings for the first page and
        // the id of the last loaded entry as maxid for the next one; count fixes the page size at
        // 10.
        Map params = new HashMap();
        params.put("maxid", maxId);
        params.put("sinceid", sinceId);
        params.put("count", "10");

        // Network failures propagate as BaseException; a malformed body instead yields null from
        // parseFeedbacks.
        String result = HttpUtil.httpPostWithRetry(FEEDBACK_GET_URL, params);
        return parseFeedbacks(result);
    }

    /**
     * 解析网络返回数据
     * [{"id", "content", "time", "user":{"id", "username", "avatar"}, "reply":[...]}]
     * 
     * @param responseText
     * @return 反馈列表，解析失败时为null
     */
    private static ArrayList parseFeedbacks(String responseText)
    {

        ArrayList feedbackList = null;
        try
        {
            // A missing body or the literal text null means no list; the loader treats null like
            // an empty page.
            if (responseText == null || responseText.equals("null"))
            {
                return null;
            }

            // Any parse error here or below, including a missing user object or reply array on one
            // entry, discards the whole page and returns null.
            JSONArray jsonArray = new JSONArray(responseText);

            feedbackList = new ArrayList(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject feedbackObjet = jsonArray.getJSONObject(i);

                String id = ContentUtils.getNonNullString(feedbackObjet, "id");
                String content = ContentUtils.getNonNullString(feedbackObjet, "content");
                String time = ContentUtils.getNonNullString(feedbackObjet, "time");

                JSONObject userObject = feedbackObjet.getJSONObject("user");
                String userId = ContentUtils.getNonNullString(userObject, "id");
                String userName = ContentUtils.getNonNullString(userObject, "username");
                String avatar = ContentUtils.getNonNullString(userObject, "avatar");

                JSONArray replyArray = feedbackObjet.getJSONArray("reply");
                // A reply that fails to parse nulls only this entry's replies; the entry itself is
                // kept and the adapter shows it with no children.
                ArrayList replyList = parseReplies(replyArray);

                FeedbackEntry feedbackEntry = new FeedbackEntry();
                feedbackEntry.id = id;
                feedbackEntry.content = content;
                feedbackEntry.time = time;
                feedbackEntry.userId = userId;
                feedbackEntry.username = userName;
                feedbackEntry.avatar = avatar;
                feedbackEntry.replies = replyList;

                feedbackList.add(feedbackEntry);
            }
        } catch (Exception e)
        {
            feedbackList = null;
        }
        return feedbackList;
    }

    private static ArrayList parseReplies(JSONArray replyArray)
    {
        ArrayList replyList = null;
        try
        {
            // getJSONArray throws rather than returning null, so replyArray is non-null when this
            // runs.
            replyList = new ArrayList(replyArray.length());
            for (int j = 0; j < replyArray.length(); j++)
            {
                JSONObject replyObjet = replyArray.getJSONObject(j);

                String id = ContentUtils.getNonNullString(replyObjet, "id");
                String content = ContentUtils.getNonNullString(replyObjet, "content");
                String time = ContentUtils.getNonNullString(replyObjet, "time");

                JSONObject userObject = replyObjet.getJSONObject("user");
                String userId = ContentUtils.getNonNullString(userObject, "id");
                String userName = ContentUtils.getNonNullString(userObject, "username");
                String avatar = ContentUtils.getNonNullString(userObject, "avatar");

                FeedbackEntry replyEntry = new FeedbackEntry();
                replyEntry.id = id;
                replyEntry.content = content;
                replyEntry.time = time;
                replyEntry.userId = userId;
                replyEntry.username = userName;
                replyEntry.avatar = avatar;
                // Replies are leaves: nesting stops at one level.
                replyEntry.replies = null;

                replyList.add(replyEntry);
            }
        } catch (Exception e)
        {
            replyList = null;
        }
        return replyList;
    }

    /**
     * 创建意见反馈
     * 
     * @param content
     * @param contact
     * @return
     * @throws BaseException
     */
    public static boolean createFeedback(String content, String contact) throws BaseException
    {
        App app = App.getInstance();
        boolean success =false;
        // Besides the text and contact, the request carries device details: OS release joined to
        // the app version with "--", manufacturer and model joined with "-", and the network type
        // as a string.
        Map params = new HashMap();
        params.put("content", content);
        params.put("contact", contact);
        // 系统版本号--本地应用版本号
        params.put("os", Build.VERSION.RELEASE+"--"+ContentUtils.getAppVersion());
        //手机型号
        params.put("platname", Build.MANUFACTURER+"-"+Build.MODEL);
        //网络类型
        params.put("network", NetworkUtil.getNetworkType()+"");

        try
        {
            // BaseException from the request is not caught here and reaches the caller; only an
            // unparsable response turns into false.
            String result = HttpUtil.httpPostWithRetry(FEEDBACK_CREATE_URL, params);
            JSONObject object = new JSONObject(result);
            String time = ContentUtils.getNonNullString(object, "time");
            // A time field in the response is the success signal; it is also stored as the since
            // value so the reply check starts from this post.
            if (time!=null)
            {
                success =true;
                ConfigPrefs.putConfigString("user_feedback_sinceid", time, app);
            }
        } catch (JSONException e)
        {
            success = false;
        }
        return success;
    }
}
