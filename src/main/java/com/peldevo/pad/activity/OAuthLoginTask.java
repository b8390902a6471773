/*
 * Turns an OAuth sign-in into a stored account section. The task is built either with an account
 * string, from which OAuthActivity.fetchTokenAndSecret derives the token pair in the background,
 * or with the token pair directly; SectionFactory.addAccount then creates the section for the
 * activity's section type. On the UI thread the result is saved by its type for SINA, QQ or RENREN
 * and added to SectionManager. It is then reported back through OAuthActivity.onAccountAdded,
 * except that a QQ section type without the per-account follow flag gets a follow dialog instead.
 * A progress dialog covers the whole run, and cancelling it cancels the task.
 */
package com.peldevo.pad.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ConfigPrefs;
import com.peldevo.pad.util.SectionAuth;

public final class OAuthLoginTask extends AsyncTask {

    public OAuthLoginTask(OAuthActivity oauthActivity, String account) {
        error = null;
        dialog = null;
        activity = oauthActivity;
        this.account = account;
    }


    public OAuthLoginTask(OAuthActivity oauthactivity, String tokens[]) {
        error = null;
        dialog = null;
        activity = oauthactivity;
        tokenSecret = tokens;
    }

    private Section authenticate() {
        Section section = null;
        try {
            // When the second constructor supplied the tokens, the fetch is skipped; a null result
            // from the fetch ends with no error set, which onPostExecute reports as a sign-in
            // failure.
            if (tokenSecret == null) {
                tokenSecret = OAuthActivity.fetchTokenAndSecret(activity, account);
            }
            if (tokenSecret == null) {
                return section;
            }
        } catch (Exception exception) {
            Log.w("oauth", "getTokenAndSecret", exception);
            error = new BaseException("认证失败，请重试!");
            return null;
        }

        try {
            // Entry 0 goes in as the first argument and entry 1 as the second, so the array needs
            // at least two entries.
            section = SectionFactory.addAccount(activity.sectionType, tokenSecret[0], tokenSecret[1]);
        } catch (BaseException baseexception) {
            Log.w("oauth", "addSection", baseexception);
            error = baseexception;
        }

        return section;
    }

    protected final Object doInBackground(Object params[]) {
        return authenticate();
    }

    protected final void onPostExecute(Object result) {
        Section section = (Section) result;
        activity.dismissDialog(dialog);
        if (error != null) {
            Toast.makeText(activity, error.getMessage(), 0).show();
        } else if (section == null) {
            activity.showToast(R.string.signin_failed);
        } else {
            if (section.getSectionType() == SectionType.SINA) {
                SectionAuth.saveSinaSection(section);
            } else if (section.getSectionType() == SectionType.QQ) {
                SectionAuth.saveQqSection(section);
            } else if (section.getSectionType() == SectionType.RENREN) {
                SectionAuth.saveRenrenSection(section);
            }
            SectionManager.getInstance().addSection(section);
            // The follow flag is keyed per section id, e.g. "accountFollow_42"; this branch checks
            // the activity's section type rather than the section's own.
            if (ConfigPrefs.getConfigFlag("accountFollow_" + section.getId(), activity) || activity.sectionType != SectionType.QQ) {
                OAuthActivity.onAccountAdded(activity, section);
            } else {
                activity.showFollowDialog(section);
            }
        }
    }

    protected final void onPreExecute() {
        dialog = activity.showProgressDialog("\u83B7\u53D6\u6388\u6743\u4FE1\u606F...", new android.content.DialogInterface.OnCancelListener() {

            public final void onCancel(DialogInterface dialoginterface) {
                cancel(true);
            }

        });
    }

    final OAuthActivity activity;
    String account;
    String tokenSecret[];
    BaseException error = null;
    Dialog dialog = null;


}
