/*
 * Decides on each alarm delivery whether a push notification may be shown, then fetches the next
 * push message and posts it. Two gates must pass: at least 24 hours since the first recorded run,
 * and a local hour from 8 to 21. The fetch posts the stored since id and saves the response's
 * next_index as the new since id. It turns the redirect object into an activity or browser intent
 * and posts an auto-cancelling notification keyed by next_index.
 */
package com.peldevo.pad.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.peldevo.pad.R;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.sectioncenter.SubscriptionPreviewActivity;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.HttpUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchNewMsgService extends IntentService {

	public FetchNewMsgService () {
		super("FetchNewMsgService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Starts as true and is cleared only when both the 24-hour gate and the daytime gate pass.
		boolean noMsg = true;
		App app = App.getInstance();
		// A stored 0 means no first time yet. The first delivery records now, so the difference
		// checked next is near 0 and nothing is shown on that run.
		if(0 == ConfigPrefs.getConfigLong("push_first_time", app)) {
			// record push show time
			ConfigPrefs.putConfigLong("push_first_time", System.currentTimeMillis(), app);
		}
		// 86400000 ms is 24 hours. Example: first time recorded at noon one day; a delivery at
		// 11:30 the next day is refused, and one at 12:05 passes.
		if(System.currentTimeMillis() - ConfigPrefs.getConfigLong("push_first_time", app) >= 86400000L) {
			// more then one day
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// only notify during daytime
			if(hour < 22 && hour > 7) {
				noMsg = false;
			}
		}
		if(noMsg) return;

		BackgroundTask backgroundTask = new BackgroundTask() {

			@Override
			public void doTask() {
				// Defaults to 0 when no since id has been stored yet; the value is sent as the
				// string form parameter sinceid.
				int sinceId = ConfigPrefs.getConfigInt("push_sinceid", 0, App.getInstance());
				String url = "http://api.feedreader.example/i/status/push.json?key=YOUR_API_KEY";
				Map<String, String> params = new HashMap<String, String>();
				params.put("sinceid", String.valueOf(sinceId));
				String entity;
				try {
					entity = HttpUtil.httpPostWithRetry(url, params);
					JSONObject rowData = new JSONObject(entity);
					// A response without title means there is nothing to show: no notification is
					// posted and the since id stays as it was.
					if(rowData.has("title")) {
						String title = rowData.getString("title");
						String time = rowData.getString("time");
						String description = rowData.getString("description");
						int start_index = rowData.getInt("next_index");
						// The since id is saved before the redirect is read. An unknown redirect
						// type or a rejected link still advances it, so that message is not
						// fetched again.
						ConfigPrefs.putConfigIntGlobal("push_sinceid", start_index);
						JSONObject redirectJSONObject = rowData.getJSONObject("redirect");
						Intent intent = null;
						// Three redirect types build an intent; any other type leaves intent null
						// and ends the task at the null check below.
						String type = redirectJSONObject.getString("type");
						if("doings".equals(type)) {
							String section_id = redirectJSONObject.getString("section_id");
							String id = redirectJSONObject.getString("id");
							int section_type = redirectJSONObject.getInt("section_type");
							SectionType sectionType = SectionType.getSectionType(section_type);
							intent = ActivityNavigator.createPushDetailIntent(App.getInstance(), section_id, sectionType, id, "from_push");
						}
						else if("link".equals(type)) {
							String url1 = redirectJSONObject.getString("url");
							Uri linkUri = Uri.parse(url1);
							String scheme = linkUri.getScheme();
							// Only http and https links are opened. Any other scheme ends the task
							// without notifying, and so does a missing scheme, because
							// equalsIgnoreCase(null) is false.
							if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
								return;
							}
							intent = new Intent(Intent.ACTION_VIEW, linkUri);
						}
						else if("section".equals(type)) {
							String section_id = redirectJSONObject.getString("section_id");
							int section_type = redirectJSONObject.getInt("section_type");
							String title1 = redirectJSONObject.getString("title");
							String avatar = redirectJSONObject.getString("avatar");
							String desc = redirectJSONObject.getString("description");
							String fans_num = redirectJSONObject.getString("fans_num");
							String doing_num = redirectJSONObject.getString("doings_num");
							String score = redirectJSONObject.getString("score");
							// The section redirect copies every redirect field into a SectionGroup
							// and stores it on App as the current group before building the
							// preview intent.
							SectionGroup currentSectionGroup = new SectionGroup();
							currentSectionGroup.setAvatar(avatar);
							currentSectionGroup.setDescription(desc);
							currentSectionGroup.setFansnum(fans_num);
							currentSectionGroup.setDoingsnum(doing_num);
							currentSectionGroup.setScore(score);
							currentSectionGroup.setSectionId(section_id);
							currentSectionGroup.setTitle(title1);
							currentSectionGroup.setSectionType(SectionType.getSectionType(section_type));
							App.getInstance().setCurrentSectionGroup(currentSectionGroup);
							intent = new Intent(App.getInstance(), SubscriptionPreviewActivity.class);
							intent.putExtra("section_id", section_id);
							intent.putExtra("from_source", "from_push");
						}
						if(intent == null) {
							return;
						}
						App onApp = App.getInstance();
						// next_index is both the request code and the notification id. A new value
						// gives a separate notification; a repeated value replaces the earlier
						// one, and FLAG_UPDATE_CURRENT refreshes its extras.
						PendingIntent contentIntent = PendingIntent.getActivity(onApp, start_index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationManager notificationManager = (NotificationManager) onApp.getSystemService(Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(onApp);
						builder.setSmallIcon(R.drawable.notification_icon);
						builder.setTicker(title);
						builder.setContentTitle(title);
						builder.setContentText(description);
						builder.setContentIntent(contentIntent);
						// The expanded notification shows the full description; the collapsed one
						// shows it in a single line.
						NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
						bigTextStyle.bigText(description);
						NotificationCompat.Builder styledBuilder = builder.setStyle(bigTextStyle);
						Notification notification = styledBuilder.build();
						// auto cancel
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// Any HTTP failure (BaseException) or missing JSON field ends the task
						// with no notification. If the failure comes after the since id was saved,
						// the since id has still advanced.
						notificationManager.notify(start_index, notification);
					}
				} catch (BaseException e) {
				} catch (JSONException e) {
				}
			}
		
		};
		backgroundTask.start();
	}
	
}
