package com.peldevo.pad.feedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.peldevo.pad.R;
import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.util.ConfigPrefs;

/**
 * Background check that raises a notification when feedback has new replies.
 */
public final class FeedbackApi$1 extends BackgroundTask
{
    private final Context context;

    public FeedbackApi$1(Context context)
    {
        this.context = context;
    }

    @Override
    public void doTask()
    {
        // 意见反馈
        if(!ConfigPrefs.getStringWithDefault("user_feedback_sinceid", "", context).equals(""))
        {
            // Skipped until a sinceid is stored, which first happens after a successful
            // createFeedback.
            if(FeedbackApi.checkNewFeedback())
            {
                // 意见反馈有新回复
                Context ctx = context;
                NotificationManager notificationManager = (NotificationManager) ctx
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                String notity = ctx.getString(R.string.feedback_notify_title);
                Notification notification = new Notification(R.drawable.feedback_notify, notity, System.currentTimeMillis());
                // The notification clears itself when tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Intent intent = new Intent(ctx, FeedbackListActivity.class);
                // Tapping the notification opens FeedbackListActivity.
                PendingIntent contentIntent = notification.contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

                String notity_hint = ctx.getString(R.string.feedback_notify_desp);
                notification.setLatestEventInfo(ctx, notity, notity_hint, contentIntent);
                // The fixed id 1 means a newer notice replaces one still shown.
                notificationManager.notify(1, notification);
            }
        }
    }
}
