/*
 * Binds a Sina account off the UI thread and, when it succeeds, adds it to the section list. A
 * cancellable progress dialog is shown first. The background step calls SectionFactory.addAccount
 * and keeps any BaseException in a field instead of throwing it. onPostExecute then reads that
 * field and the returned Section to pick one outcome: show the error text, show a sign-in failure,
 * or save and register the section and refresh the calling activity's adapter.
 */
package com.peldevo.pad.sectioncenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldevo.pad.R;
import com.peldevo.pad.api.SectionFactory;
import com.peldevo.pad.api.SectionManager;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ActivityNavigator;
import com.peldevo.pad.util.SectionAuth;

final class BindAccountTask extends AsyncTask {

	final subOtherActivity activity;
	String accountId;
	Context context;
	/**
	 * Written on the background thread and read in onPostExecute; when it is non-null it wins over
	 * the result, which is then null.
	 */
	BaseException exception = null;
	Dialog progressDialog = null;

	public BindAccountTask(subOtherActivity type, String id, Context c) {
		activity = type;
		accountId = id;
		context = c;
	}

	protected final Object doInBackground(Object[] args) {
		Section section = null;
		try {
			section = SectionFactory.addAccount(SectionType.SINA, accountId, null);
		} catch (BaseException e) {
			exception = e;
		}
		return section;
	}

	protected final void onPostExecute(Object result) {
		Section section = (Section) result;
		ActivityNavigator.dismissDialog(progressDialog);
		if (exception != null) {
			Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			// A null section without an exception is treated as a failed sign-in rather than an
			// error.
			if (section == null) {
				ActivityNavigator.showToast(R.string.signin_failed, context);
			} else {
				// The section is flagged for update, persisted through SectionAuth and added to
				// SectionManager before the adapter is refreshed, so the list sees the new entry.
				section.setToUpdate(true);
				SectionAuth.saveSinaSection(section);
				SectionManager.getInstance().addSection(section);
				this.activity.sectionAdapter.notifyDataSetChanged();
				ActivityNavigator.showToast(R.string.account_bind_success, context);
				// Only a caller whose type is 6 goes on to subscription search for the new
				// section's type; other callers stay on their screen.
				if(this.activity.type == 6){
					ActivityNavigator.openSubscriptionSearch(activity, section.getSectionType());
				}
			}
		}
	}

	protected final void onPreExecute() {
		progressDialog = ActivityNavigator.showProgressDialog("绑定中...", context, new DialogInterface.OnCancelListener() {
			public final void onCancel(DialogInterface arg0) {
				// cancel(true) interrupts the background call, and AsyncTask then skips
				// onPostExecute, so a cancelled bind saves nothing.
				BindAccountTask.this.cancel(true);
			}
		});
	}

}
