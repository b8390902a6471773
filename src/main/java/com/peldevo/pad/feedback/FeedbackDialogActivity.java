/*
 * Shows a send-failure dialog over an activity that lives only as long as the dialog. Retrying
 * reopens SendFeedbackActivity with the unsent text passed back through the content extra;
 * ignoring just dismisses, and any dismissal finishes the activity.
 */
package com.peldevo.pad.feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.util.TaskExecutor;

public class FeedbackDialogActivity extends BaseActivity
{
    String content = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        content = getIntent().getStringExtra("content");
        // Null becomes empty so the retry always passes a string extra.
        if (content == null) content = "";
        AlertDialog dialog = TaskExecutor.newDialogBuilder(this).setMessage(R.string.feedback_fail)
                .setPositiveButton(R.string.feedback_reply_again, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(FeedbackDialogActivity.this, SendFeedbackActivity.class);
                        intent.putExtra("content", content);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(R.string.feedback_notify_ignore, new DialogInterface.OnClickListener()
                {
                            // The dialog button dismisses the dialog by itself, so the dismiss
                            // listener below finishes the activity and nothing else is needed
                            // here.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Dismissal covers both buttons and a back press, so the activity does not stay
                // open without its dialog.
                finish();
            }
        });

        dialog.show();
    }
}
