/*
 * Serves cached images to other components as read-only file descriptors addressed by content
 * URIs. toImageUri turns a cache key into a URI under a fixed prefix. openFile reverses that with
 * fromImageUri, looks the key up in ImageCache and opens the cached file. Every other provider
 * operation throws UnsupportedOperationException.
 */
package com.peldevo.pad.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.peldevo.pad.base.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageContentProvider extends ContentProvider {

	private static final String URI_PREFIX = "content://com.peldevo.pad.image/";
	
	public static String toImageUri(String key) {
		return URI_PREFIX + Uri.encode(key);
	}
	
	/**
	 * Inverse of toImageUri: the key "a b" becomes the prefix plus "a%20b" and decodes back to "a
	 * b". Strings without the prefix, and null, are returned unchanged and then used as keys as
	 * they are.
	 */
	public static String fromImageUri(String imageUri) {
		if (imageUri != null && imageUri.startsWith(URI_PREFIX)) {
			return Uri.decode(imageUri.substring(URI_PREFIX.length()));
		} else {
			return imageUri;
		}
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	/**
	 * The requested mode is ignored and the file always opens read-only. A key with no cached file
	 * path returns null instead of throwing FileNotFoundException.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		String imageUri = uri.toString();
		String imageKey = fromImageUri(imageUri);
		String filePath = ImageCache.getInstance().getFilePath(imageKey);
		if (filePath != null) {
			return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		return null;
	}

}
