/*
 * Decodes a picked image Uri off the main thread at a reduced sample size, re-encodes it as PNG
 * into the activity's pendingImageBytes, and then starts an AvatarUploadTask that reads those
 * bytes. That byte array is how the two tasks pass data, so decoding has to finish before the
 * upload runs. onPostExecute ensures this by starting the upload only after decoding returns a
 * bitmap.
 */
package com.peldevo.pad.sectioncenter;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.LogUtil;
import com.peldevo.pad.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

final class AvatarDecodeTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object params[])
	{
		return decodeAvatar((Uri[])params);
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		// A null result means the Uri was null or decoding threw, so no upload is started.
		if (((Bitmap)result) != null)
		{
			TaskExecutor.execute(new AvatarUploadTask(activity), new String[0]);
		}
	}

	AvatarDecodeTask(PersonalHomePageActivity personalhomepageactivity)
	{
	    activity = personalhomepageactivity;
	}

	private Bitmap decodeAvatar(Uri uris[])
	{
		Bitmap bitmap = null;
		if (uris[0] != null)
		{
			ContentResolver contentresolver = activity.getContentResolver();
			try
			{
				android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
				// The first pass reads only the image's dimensions, so the sample scale can be
				// chosen before any pixels are allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(contentresolver
						.openInputStream(uris[0]), null, options);
				int i = ImageHelper.getSampleScale(options.outHeight, options.outWidth);
				options.inJustDecodeBounds = false;
				options.inSampleSize = i;
				// A new stream is opened because the bounds-only pass has already read the first
				// one.
				bitmap = BitmapFactory.decodeStream(contentresolver
						.openInputStream(uris[0]), null, options);
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
				activity.pendingImageBytes = bytearrayoutputstream.toByteArray();
			} catch (FileNotFoundException filenotfoundexception)
			{
				LogUtil.warn("Picture not found!", filenotfoundexception.toString());
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		return bitmap;
	}

	final PersonalHomePageActivity activity;
}
