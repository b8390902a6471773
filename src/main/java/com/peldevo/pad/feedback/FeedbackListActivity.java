/*
 * Lists the user's feedback threads with their replies in an ExpandableListView whose groups stay
 * expanded. onCreate wires the footer, empty view and adapter, then starts a FeedbackLoadTask for
 * the first page when the network is up; each footer tap starts another task for the next page.
 * The task writes back through the package-visible fields here (adapter, listView, empty and
 * footer views), so these fields are the state shared with it. The send button swaps this screen
 * for SendFeedbackActivity.
 */
package com.peldevo.pad.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.pad.R;
import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.util.NetworkUtil;
import com.peldevo.pad.util.TaskExecutor;
import com.peldevo.pad.util.ThemeManager;

import java.util.ArrayList;

public class FeedbackListActivity extends BaseActivity implements OnClickListener
{

    /**
     * Package-visible so FeedbackLoadTask can update these views from onPostExecute.
     */
    ExpandableListView listView;
    ProgressBar emptyProgress;
    TextView emptyText;
    View footerView;
    ProgressBar footerProgress;
    TextView footerText;
    FeedbackAdapter adapter;
    /**
     * Backing list handed to the adapter; loaded pages are appended to this same object.
     */
    private ArrayList feedbackList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedbacklist);

        listView = (ExpandableListView) findViewById(R.id.feedback_list);
        findViewById(R.id.send_new_feedback).setOnClickListener(this);

        // 设置banner
        setBannerTextRes(R.string.feedback);
        setLeftButton(R.drawable.btn_back, this);

        // 设置脚视图
        LayoutInflater inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        footerText.setText(R.string.footer_more);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progress);
        footerView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling the footer blocks repeat taps while a page loads; FeedbackLoadTask
                // re-enables it when done, unless no more pages remain.
                footerView.setEnabled(false);
                // A new task per tap, since an AsyncTask instance runs only once; the task picks
                // the page from the current group count.
                TaskExecutor.execute(new FeedbackLoadTask(FeedbackListActivity.this), new String[0]);
            }
        });
        // Added before setAdapter, which older platform versions require for footers.
        listView.addFooterView(footerView);
        // 设置空视图
        View emptyView = findViewById(R.id.empy_view);
        listView.setEmptyView(emptyView);
        emptyProgress = (ProgressBar) emptyView.findViewById(R.id.empty_progress);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        // Placeholder shown until the first load finishes or fails.
        emptyText.setText("加载中...");
        // 给GroupView加监听
        listView.setOnGroupClickListener(new OnGroupClickListener()
        {
            // Returning true consumes group clicks, so groups cannot be collapsed; with
            // FeedbackLoadTask expanding each group, replies stay visible.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // 保持展开状态
                return true;
            }
        });

        // 设置Adapter
        feedbackList = new ArrayList();
        adapter = new FeedbackAdapter(this, feedbackList);

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Child clicks are consumed with no action.
                return true;
            }
        });

        // 加载意见反馈
        if (NetworkUtil.isNetworkConnected())
        {
            // Without a connection no request is made and the empty view shows the offline message
            // instead.
            TaskExecutor.execute(new FeedbackLoadTask(this), new String[0]);
        }
        else
        {
            emptyText.setText(R.string.not_connect_network);
            emptyProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.send_new_feedback:
                startActivity(new Intent(this, SendFeedbackActivity.class));
                // This screen is finished, so leaving the send screen does not return here.
                finish();
                overridePendingTransition(R.anim.push_left_in_highspeed,
                        R.anim.push_left_out_highspeed);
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
        theme.applyBackground(this,R.id.feedback_list_layout, R.drawable.background);
        theme.applyBackground(this,R.id.page_bottom, R.drawable.pagebottom);
        theme.applyTextColor(this,R.id.feedback_content, R.color.black);
        
        listView.setDivider(theme.getDrawable(R.drawable.feedback_list_divider));
        listView.setChildDivider(theme.getDrawable(R.drawable.feedback_list_divider));
        // setDivider takes the height from the drawable, so the 1-pixel height is set afterwards.
        listView.setDividerHeight(1);
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Finishing with an explicit transition replaces the default back animation with a slide
        // to the right.
        overridePendingTransition(R.anim.push_right_in_highspeed,
                R.anim.push_right_out_highspeed);
    }
}
