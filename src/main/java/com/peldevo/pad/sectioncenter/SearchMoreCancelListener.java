/*
 * Cancels its SearchMoreTask when the user dismisses that task's progress dialog, passing true so
 * the running thread may be interrupted.
 */
package com.peldevo.pad.sectioncenter;

import android.content.DialogInterface;

final class SearchMoreCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    SearchMoreCancelListener(SearchMoreTask searchmoretask)
    {
        super();
        task = searchmoretask;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        task.cancel(true);
    }

    final SearchMoreTask task;
}
