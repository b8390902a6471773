/*
 * Loads an image from a content Uri in the background and shows it in TweetActivity. loadBitmap
 * reads all the bytes, decodes a preview sampled to 200×200 and stores its PNG bytes in
 * activity.imageBytes. When originalImageUrl is null, those bytes are replaced by a second decode
 * sized 400 on Wi-Fi and 200 otherwise. onPostExecute shows the preview in shareArticleImageView
 * if that view exists, or else in imageOperView; a null result clears imageBytes and restores the
 * image_oper placeholder.
 */
package com.peldevo.pad.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.util.ImageHelper;
import com.peldevo.pad.util.IoUtils;
import com.peldevo.pad.util.LogUtil;
import com.peldevo.pad.util.NetworkUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

final class TweetImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
	final TweetActivity activity;

	@Override
	protected Bitmap doInBackground(Uri... uris) {
		return loadBitmap(uris);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null) {
			activity.imageBytes = null;
			activity.imageOperView.setImageResource(R.drawable.image_oper);
			activity.imageOperView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			if (activity.shareArticleImageView == null) {
				activity.imageOperView.setImageBitmap(result);
				activity.imageOperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				activity.shareArticleImageView.setImageBitmap(result);
			}
		}
	}

	TweetImageLoadTask(TweetActivity tweetActivity) {
		super();
		this.activity = tweetActivity;
	}

	private Bitmap loadBitmap(Uri... uris) {

		// Only the first Uri is read; a null one gives a null result, which resets the image in
		// onPostExecute.
		if (uris[0] == null) {
			return null;
		}

		ContentResolver cr = activity.getContentResolver();
		try {
			InputStream inputStream = cr.openInputStream(uris[0]);
			byte[] data = IoUtils.readAllBytes(inputStream);
			if (data != null) {
				Bitmap afterSizeBitmap = ImageHelper.decodeBytesSampled(data, 200, 200);

				if (afterSizeBitmap != null) {
					activity.imageBytes = ImageHelper.bitmapToPngBytes(afterSizeBitmap);
				}

				if (activity.originalImageUrl == null) {
					Bitmap uploadBitmap;
					if (NetworkUtil.isWifiConnected()) {
						uploadBitmap = ImageHelper.decodeBytesSampled(data, 400, 400);
					} else {
						uploadBitmap = ImageHelper.decodeBytesSampled(data, 200, 200);
					}

					activity.imageBytes = ImageHelper.bitmapToPngBytes(uploadBitmap);

				}
				return afterSizeBitmap;
			}

		} catch (FileNotFoundException e) {
			// A missing file or a BaseException from the helpers is only logged, and the method
			// then returns null.
			LogUtil.error("Picture not found!", e.toString());
		} catch (BaseException e) {
			e.printStackTrace();
		}

		return null;
	}

}
