/*
 * Cancels the SubscriptionSearchTask it was built with when the user dismisses that task's
 * progress dialog, allowing the running thread to be interrupted.
 */
package com.peldevo.pad.sectioncenter;

import android.content.DialogInterface;

final class SearchTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    SearchTaskCancelListener(SubscriptionSearchTask subscriptionsearchtask)
    {
        super();
        task = subscriptionsearchtask;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        task.cancel(true);
    }

    final SubscriptionSearchTask task;
}
