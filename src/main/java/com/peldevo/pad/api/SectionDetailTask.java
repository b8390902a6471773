/*
 * Loads one section's detail off the UI thread, stores it as the app's current section group, and
 * then reacts on the UI thread. On success it opens the subscription preview; on failure it shows
 * a retry toast. The activity is held only through a WeakReference, so a finished task does not
 * keep a closed activity alive. If the activity has gone, the result is silently dropped.
 */
package com.peldevo.pad.api;

import android.os.AsyncTask;

import com.peldevo.pad.activity.BaseActivity;
import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.Section;
import com.peldevo.pad.model.SectionGroup;
import com.peldevo.pad.util.ActivityNavigator;

import java.lang.ref.WeakReference;

public final class SectionDetailTask extends
        AsyncTask<Object, Void, Boolean>
{
	private Section section;
	
	private WeakReference activityRef;
	

	
    public SectionDetailTask(final BaseActivity activity,
            final Section section)
    {	
    	super();
    	
		this.section = section;
		activityRef = new WeakReference(activity);
		
    }
    

    

    @Override
    protected void onPostExecute(final Boolean result)
    {
        final BaseActivity activity = (BaseActivity)activityRef.get();

        if (activity != null)
        {
        	
            // result is never null here, because loadSectionDetail returns only true or false.
            if (result.booleanValue())
            {
            	ActivityNavigator.openSubscriptionPreview(activity, "itemlist", null);
         
            }
            else
            {
            	activity.showToast("加载失败，请重试");

            }
        }
    }

	@Override
	protected Boolean doInBackground(Object... arg0) {
		return loadSectionDetail();
	}
	
	/**
	 * A BaseException from the request counts as failure, the same as a null detail. The error
	 * itself is not shown to the user.
	 */
	private Boolean loadSectionDetail() {
		try {
			final SectionGroup sectionDetail = SectionApi.getSectionDetail(section);
			if (sectionDetail != null) {
				// The detail must be stored before returning true, because onPostExecute opens the
				// preview right after, with no data of its own.
				App.getInstance().setCurrentSectionGroup(sectionDetail);
				return true;
			}

		}
		catch (final BaseException e) {
		}
		return false;
	}
	
	

}
