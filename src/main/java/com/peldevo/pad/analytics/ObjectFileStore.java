/*
 * Reads, writes and deletes one Java-serialized object per file in the app's private files
 * directory. The three methods are static synchronized, so they lock the same class object and
 * never overlap.
 */
package com.peldevo.pad.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

final public class ObjectFileStore {

	/**
	 * Returns null when the file is missing, silently, or cannot be deserialized, with the error
	 * logged.
	 */
	public synchronized static Object readObjectFile(Context context, String filename) {
		Object object = null;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filename);
			ois = new ObjectInputStream(fis);
			object = ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			Log.e(null, "Unserialize Object Error!", e);
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException ignore) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		}
		return object;
	}

	/**
	 * Overwrites the file with the serialized object; MODE_PRIVATE keeps it readable only by this
	 * app. If the object graph cannot be serialized, the error is only logged.
	 */
	public synchronized static void writeObjectFile(Context context, String filename, Object object) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} catch (Exception e) {
			Log.e(null, "Serialize Object Error!", e);
		} finally {
			try {
				oos.close();
				fos.close();
			} catch (Exception e) {
				Log.e(null, null, e);
			}
		}
	}

	/**
	 * Builds the path under getFilesDir, where openFileOutput writes, and deletes the file if
	 * present.
	 */
	public synchronized static void deleteObjectFile(Context context, String filename) {
		File file = new File(context.getFilesDir().toString() + "/" + filename);
		if (file.exists()) {
			file.delete();
		}
	}
}
