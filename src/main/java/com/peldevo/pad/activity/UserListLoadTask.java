/*
 * Fetches one page of the friends or followers list for UserListWindow and updates that window's
 * footer and empty view. It reads window.showFriends, window.section and window.pageOffset on the
 * background thread. Back on the UI thread it does one of three things: shows a captured
 * BaseException in a toast, appends the users and advances pageOffset, or marks the list as empty
 * or exhausted. The window starts this task from its constructor and from footer clicks.
 */
package com.peldevo.pad.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.api.UserService;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.UserInfo;

import java.util.List;

final class UserListLoadTask extends AsyncTask {

    /**
     * Written by loadUsers on the worker thread and read, then cleared, in onPostExecute.
     */
    private BaseException exception = null;
    
    final UserListWindow window;

    UserListLoadTask(UserListWindow userListWindow) {
        window = userListWindow;
    }

    private List loadUsers() {
        String apikey = "YOUR_API_KEY";
        List<UserInfo> usersInfo = null;
        try {
            // showFriends picks the friends endpoint; otherwise the followers endpoint is used.
            // Both get the same section and the current offset.
            if (window.showFriends) {
                usersInfo = UserService
                        .fetchFollowUsers(
                                "http://api.newsreader.example/i/friendships/friends.json?key="
                                        + apikey, window.section,
                                window.pageOffset);
            } else {
                usersInfo = UserService
                        .fetchFollowUsers(
                                "http://api.newsreader.example/i/friendships/followers.json?key="
                                        + apikey, window.section,
                                window.pageOffset);
            }
        } catch (BaseException e) {
            // The exception is kept rather than thrown so that the UI thread can show its message.
            // usersInfo stays null in that case.
            this.exception = e;
        }
       return usersInfo;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadUsers();
    }

    @Override
    protected void onPreExecute() {
        // Shows a loading label and spinner in the footer while the request runs.
        window.footerText.setText("获取数据");
        window.footerProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Object result) {
        List<UserInfo> users = (List<UserInfo>) result;
        // On error the footer goes back to its clickable "more" state and pageOffset is left
        // unchanged, so tapping again retries the same page.
        if (this.exception != null) {
            Toast.makeText(window.activity, exception.getMessage(),
                    Toast.LENGTH_LONG).show();
            this.exception = null;
            window.footerText.setText(R.string.footer_more);
            window.footerProgress.setVisibility(View.GONE);
            window.footerView.setEnabled(true);
            window.emptyProgress.setVisibility(View.GONE);
        } else {
            if (users != null && users.size() > 0) {
                window.footerText.setText(R.string.footer_more);
                window.footerProgress.setVisibility(View.GONE);
                window.footerView.setEnabled(true);
                window.adapter.addUsers(users);
                // The offset always grows by 20 per non-empty page, whatever the page size. For
                // example, a first page of 7 users still moves it from 0 to 20.
                window.pageOffset += 20;
            } else if (window.pageOffset == 0) {
                window.emptyText.setText(R.string.no_content);
                window.emptyProgress.setVisibility(View.GONE);
            } else {
                window.footerView.setVisibility(View.GONE);
            }
        }
    }
}
