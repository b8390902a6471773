/*
 * Saves objects to local files with Java serialization and reads them back, reads a whole file or
 * its first bytes into memory, and deletes files or a directory's direct entries. saveObject and
 * loadObject work as a pair on one path. Each removes the file on a serialization failure:
 * saveObject on any I/O error except the file not opening, and loadObject on any exception. So a
 * damaged file is not read again.
 */
package com.peldevo.pad.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 
 * 主要用于序列化或反序列化保存读取文件等公用方法
 * 
 */
public final class FileUtil {
	
	/**
	 * 所有图片文件扩展名
	 */
	public static final String[] imageExtensions = new String[] {".bmp", ".ico", "jpg", "jpeg", "png", "gif"};
	
	/**
	 * 返回保存在本地磁盘上的序例化对象，如果对象不存在或是对象序例器出现问题返回null
	 * @param filePath  文件路径
	 */
	public static Object loadObject(String filePath) {
		Object obj = null;
		File file = new File(filePath);
		// A missing file returns null without logging and without deleting anything.
		if (file.exists()) {
			ObjectInputStream ois = null;
			try 
			{
				ois = new ObjectInputStream(new FileInputStream(filePath)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Saved data holds only the app's own classes and the java.lang and java.util
						// types they use. A file that names any other class is refused before that
						// class is loaded, and deleted below like an unreadable one.
						String name = desc.getName().replaceFirst("^\\[+L?", "");
						// The regex strips leading array brackets and the L of object arrays, so
						// "[Ljava.lang.String;" is checked as "java.lang.String;". A primitive
						// array such as "[I" reduces to "I", whose length is 1, so it passes.
						if (name.length() > 1 && !name.startsWith("com.peldevo.") && !name.startsWith("java.lang.")
								&& !name.startsWith("java.util.")) {
							throw new InvalidClassException(name, "not a saved data class");
						}
						return super.resolveClass(desc);
					}
				};
				obj = ois.readObject();
			}
			catch(Exception e) {
				LogUtil.error("Unserialize Object Error!", e.toString());
				// This also runs when a class is refused, so the next call finds no file and
				// returns null.
				file.delete();
			}
			finally {
				if(ois != null) {
					try {
						ois.close();
					}catch(IOException e) {
					}
				}
			}
		}
		return obj;
	}
	
	/**
	 * 序列化并保存对象到本地磁盘
	 * @param filePath 要保存到哪个路径
	 * @param obj	要保存的对象
	 * @return 返回保存结果，成功或失败
	 */
	public static boolean saveObject(String filePath, Object obj) {
		boolean result = false;
		
		ObjectOutputStream oos = null;
		try 
		{
			oos = new ObjectOutputStream(new FileOutputStream(filePath));
			oos.writeObject(obj);
			// Set only after writeObject returns; a failed close below can still make the call
			// return false.
			result = true;
		}catch (FileNotFoundException e) {
			LogUtil.error("File Not Found", e.toString());
		}
		catch(IOException e) {
			LogUtil.error("Serialize Object Error!", e.toString());
			File file = new File(filePath);
	        if(file.exists() && file.isFile()) {
	        	file.delete();
	        }
		}
		catch(Exception e) {
			LogUtil.error("Serialize Object Error!", e.toString());
		}
		finally {
			if(oos != null) {
				try {
	                oos.close();
                } catch (Exception e) {
					// Returning from finally overrides result, even when writeObject succeeded.
					LogUtil.error(null, e.toString());
					// 关闭失败时视为保存失败
					return false;
                }
			}
		}
		return result;
	}
	
	/**
	 * 将文件内容复制到内存二进制数据中
	 * @param file	要读取的文件
	 * @return 文件内容二进制数据
	 */
	public static byte[] readFileBytes(File file) {
		byte[] filebytes = null;
		try {
			// File.length() is 0 for a missing file, so the array is empty and the open below
			// fails.
			int fileLength = (int) file.length();
			filebytes = new byte[fileLength];
			FileInputStream fs = new FileInputStream(file);
			BufferedInputStream buf = new BufferedInputStream(fs);
			buf.read(filebytes,0,fileLength);
			buf.close();
			fs.close();
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// The file is touched to the current time whether or not the read succeeded.
		file.setLastModified(System.currentTimeMillis());
		return filebytes;
	}
	
	/**
	 * 读取文件头的部分数据（最多15字节）
	 * @param file	要读取的文件
	 * @return 文件内容二进制数据
	 */
	public static byte[] readFileHeader(File file) {
		InputStream ips = null;
		BufferedInputStream bis = null;
		byte[] filebytes = null;
		try {
			int fileLength = (int) file.length();
			// Caps the read at 15 bytes: a 100-byte file gives a 15-byte array, and an 8-byte file
			// gives 8.
			if(fileLength >=15) fileLength = 15;
			filebytes = new byte[fileLength];
			ips = new FileInputStream(file);
			bis = new BufferedInputStream(ips);
			bis.read(filebytes,0,fileLength);
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		finally {
				try {
					if(bis!=null) bis.close();
					if(ips!=null) ips.close();
				}
				catch(Exception ex) {
				}
		}
		return filebytes;
	}
	
	public static void deleteFile(String filePath) {
		File file = new File(filePath);
        if(file.exists()) {
        	file.delete();
        }
	}
	
	public static void clearDirectory(String dirPath) {
		File path = new File(dirPath);
		// Only direct entries are deleted. File.delete leaves any subdirectory that still holds
		// entries in place.
		if (path.exists() && !path.isFile()) { 
			File[] files = path.listFiles(); 
			for (File file : files) { 
				file.delete();
			}
		} 
	}
	
}
