package com.peldevo.pad.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldevo.pad.R;
import com.peldevo.pad.util.ImageHelper;

import java.io.ByteArrayOutputStream;

/**
 * Decodes the picked or captured image (first Uri), keeps it as PNG bytes in avatarData for the
 * registration and shows it in register_head.
 */
final class AvatarLoadTask extends AsyncTask<Uri, Object, Bitmap> {

	final RegisterActivity activity;

	AvatarLoadTask(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Uri... uris) {
		if (uris[0] == null) {
			return null;
		}
		ContentResolver resolver = activity.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(resolver.openInputStream(uris[0]), null, options);
			options.inSampleSize = ImageHelper.getSampleScale(options.outHeight, options.outWidth);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uris[0]), null, options);
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				activity.avatarData = out.toByteArray();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			((ImageView) activity.findViewById(R.id.register_head)).setImageBitmap(bitmap);
		}
	}
}
