/*
 * Lets the user write feedback plus contact text and submits it. onClick checks for text and a
 * network connection, then starts sendThread, which calls FeedbackApi.createFeedback off the main
 * thread and posts the outcome to handler as a message with what 1. The handler shows a success
 * toast, or on failure shows FeedbackDialogActivity, which can reopen this screen prefilled
 * through the content extra.
 */
package com.peldevo.pad.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.ThemeManager;

public class SendFeedbackActivity extends BaseActivity implements OnClickListener
{

    EditText contactEdit;
    EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendfeedback);

        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.contact_way);
        findViewById(R.id.feedback_send).setOnClickListener(this);

        setBannerTextRes(R.string.feedback);
        setLeftButton(R.drawable.btn_back, this);
        
        // Set by FeedbackDialogActivity when retrying, so the unsent text comes back.
        String content = getIntent().getStringExtra("content");
        if(content!=null)
        {
            contentEdit.setText(content);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.feedback_send:
                // 发送意见反馈
                if ("".equals(contentEdit.getText().toString()))
                {
                    // Only an exactly empty string is rejected; whitespace-only text is sent.
                    ActivityNavigator.showToast(R.string.feedback_toast, this);
                    break;
                } else
                {
                    if (!NetworkUtil.isNetworkConnected())
                    {
                        ActivityNavigator.showToast(R.string.not_connect_network, SendFeedbackActivity.this);
                        break;
                    } else
                    {
                        ActivityNavigator.showToast(R.string.sending_feedback, SendFeedbackActivity.this);
                        sendThread.start();
                    }
                }
            // With no break after starting the send, control falls into this case and the activity
            // finishes while the thread runs; the handler still receives the result on the main
            // looper.
            case R.id.left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    
    @Override
    public final void applyTheme()
    {
        super.applyTheme();
       
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyBackground(this,R.id.feedback_layout, R.drawable.background);
        theme.applyBackground(this,R.id.page_bottom, R.drawable.pagebottom);
        theme.applyBackground(this,R.id.contact_way, R.drawable.contact_way_edittext_bg);
        theme.applyBackground(this,R.id.feedback_send, R.drawable.bg_favtag_confirm);
        theme.applyTextColor(this,R.id.feedback_content, R.color.black);
        theme.applyTextColor(this,R.id.contact_way, R.color.black);
    }

    private Thread sendThread = new Thread(new Runnable()
    {

        @Override
        public void run()
        {
            // Background priority keeps the network call from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            BaseException exception = null;
            boolean success = false;
            try
            {
                // Reads the edit texts from this worker thread at send time.
                success = FeedbackApi.createFeedback(contentEdit.getText().toString(), contactEdit.getText().toString());
            } catch (BaseException e)
            {
                exception = e;
            }

            Message msg = Message.obtain();
            msg.what = 1;
            // obj is either the error message as a String or the Boolean result, which is how the
            // handler tells them apart. A null exception message leaves obj null and the handler
            // does nothing.
            if (exception != null)
            {
                msg.obj = exception.getMessage();
            } else
            {
                msg.obj = success;
            }
            handler.sendMessage(msg);
        }
    });

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            if (msg.what == 1)
            {
                Object result = msg.obj;
                if (result != null)
                {
                    // An error message is shown and control then falls through to the retry dialog
                    // below; a false result skips the toast and goes straight to the dialog.
                    if (result instanceof String)
                    {
                        SendFeedbackActivity.this.showToast((String) result);
                    } else if ((Boolean) result == true)
                    {
                        SendFeedbackActivity.this.showToast(R.string.feedback_success);
                        // Returning here keeps the retry dialog for failures only.
                        return;
                    }

                    Intent intent = new Intent(SendFeedbackActivity.this, FeedbackDialogActivity.class);
                    // The current text is handed on so the dialog's retry can restore it.
                    intent.putExtra("content", contentEdit.getText().toString());
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.push_right_in_highspeed,
                R.anim.push_right_out_highspeed);
    }
}
