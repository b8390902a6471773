/*
 * Fetches data over HTTP in two ways: file downloads into the image cache go through the Apache
 * DefaultHttpClient, and API calls go through HttpRequestor and return the response body as a
 * string. Before sending, the API calls add udid, version and devicetype, and some also add the
 * account and device model. Every IOException becomes a BaseException with one fixed message, and
 * the requestor is disconnected in finally. downloadIfMissing checks the ImageCache file before
 * calling downloadToFile.
 */
package com.peldevo.pad.util;

import android.os.Build;
import android.text.TextUtils;

import com.peldevo.pad.base.App;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.base.ImageCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtil {

	/**
	 * 如果文件不存在则下载
	 * @param url 文件地址
	 * @return true: 文件存在或下载成功  false: 下载失败 
	 */
	public static boolean downloadIfMissing(String url) {
		// A null or empty url counts as success and touches nothing.
		if(TextUtils.isEmpty(url)) return true;
		boolean result = true;
		File file = ImageCache.getInstance().getCacheFile(url);
		// The file is downloaded only when it is missing or empty, so an existing non-empty file
		// returns true without any network access.
		if(!file.exists() || file.length() <= 0) {
			result = HttpUtil.downloadToFile(url, file);
		}
		return result;
	}
	
	/**
	 * 根据url下载文件到本地
	 * @param url 文件地址
	 * @param file 保存到本地文件
	 * @return 下载成功且文件非空时返回true
	 */
	public static boolean downloadToFile(String url, File file) {
		boolean result = false;
		// A null url or file skips the request and returns false.
		if(url != null && file != null) {
			HttpGet get = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				get = new HttpGet(url);
				HttpParams httpParameters = new BasicHttpParams();
				// 5 s to connect and 10 s per socket read.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				BasicHttpResponse response = (BasicHttpResponse) client.execute(get);
				HttpEntity entity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				// A 404 under the cover image prefix, and any other status that is not 200,
				// returns false before the file is opened, so the file is left as it was.
				if((statusCode == 404) && url.startsWith("http://static.cdn.example/net/cover/android/")) {
					return result;
				}
				else if(statusCode == 200) {
					is = entity.getContent();
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					// Copies the body to the file in 4 KB chunks.
					while((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
				}
				else {
					return result;
				}
			}
			catch(Exception ex) {
				// The file is deleted only if the output stream had been opened, because only then
				// was it truncated or partly written.
				if (fos != null) file.delete();
				return false;
			}
			finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
					// abort releases the connection whether or not the body was fully read.
					if (get != null) get.abort();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Success requires a non-empty file after the copy, so a 200 with an empty body still
			// returns false.
			if (file.exists() && file.length()>0) {
				result = true;
			}
		}
		return result;
	}
	
	public static String httpGet(String url) throws BaseException {
		
		// Fails at once without a network, before the device id or any connection is touched.
		if (!NetworkUtil.isNetworkConnected()) {
			throw new BaseException("网络异常，请重试！");
		}
		
		String  udid = DeviceUtil.getDeviceId2();
		int    version = NetworkUtil.getVersionCode();
		int devicetype  = DeviceUtil.getDeviceType();
		
		// Parameters are appended with & rather than ?, so url must already contain a query:
		// "…?a=1" becomes "…?a=1&udid=…&version=…&devicetype=1".
		url += "&udid=" + udid + "&version=" + version + "&devicetype=" + devicetype;
		if (AccountUtil.hasAccount()) {
			String xianguoaccount = AccountUtil.getAccount();
			url += "&xianguoaccount=" + xianguoaccount;
		}
		
		// The device model is URL-encoded before it is appended to the query.
		String devicemodel = ContentUtils.urlEncode(Build.MANUFACTURER + "-" + Build.MODEL);
		url += "&devicemodel=" + devicemodel;
		
		HttpRequestor requestor = new HttpRequestor();
		// 3 s to connect and 20 s to read.
		requestor.connectTimeout = 3000;
		requestor.readTimeout = 20000;
		
		try {
			return requestor.get(url);
		} 
		catch (IOException e) {
			throw new BaseException("网络异常，请重试！");
		}
		finally {
			requestor.disconnect();
		}
	}
	
	/**
	 * Unlike httpGet, there is no connectivity check and no account or model parameter, and both
	 * timeouts are 20 s.
	 */
	public static String httpPost(String url, Map params) throws BaseException {
		
		App.getInstance();
		String  udid = DeviceUtil.getDeviceId2();
		int    version = NetworkUtil.getVersionCode();
		int devicetype  = DeviceUtil.getDeviceType();
		
		url += "&udid=" + udid + "&version=" + version + "&devicetype=" + devicetype;
		
		HttpRequestor requestor = new HttpRequestor();
		requestor.readTimeout = 20000;
		requestor.connectTimeout = 20000;
		
		try {
			return requestor.post(url, params);
		} catch (IOException e) {
			throw new BaseException("网络异常，请重试！");
		}
		finally {
			requestor.disconnect();
		}
	}

	/**
	 * 以multipart/form-data方式上传文件，没有文件内容时改用GET请求
	 */
	public static String uploadFile(String url, String fieldName, byte[] file, String filename, String fileType) throws BaseException {
		
		App.getInstance();
		String  udid = DeviceUtil.getDeviceId2();
		int    version = NetworkUtil.getVersionCode();
		int devicetype  = DeviceUtil.getDeviceType();
		
		url += "&udid=" + udid + "&version=" + version + "&devicetype=" + devicetype;
		
		// The account is appended without checking AccountUtil.hasAccount, unlike httpGet.
		String xianguoaccount = AccountUtil.getAccount();
		url += "&xianguoaccount=" + xianguoaccount;
		
		HttpRequestor requestor = new HttpRequestor();
		requestor.readTimeout = 20000;
		requestor.connectTimeout = 20000;
		
		try {
			// With a null or empty body, the same url is requested with GET and nothing is
			// uploaded.
			if (file == null || file.length == 0) {
				requestor.connection = requestor.openConnection(url, "GET");
			}
			else {
				final String end = "\r\n";
				final String separator = "--";
				// The body is one part: "--" plus the boundary and CRLF, the Content-Disposition
				// with field and file names, the Content-Type, an empty line, the raw bytes, then
				// CRLF and the closing "--boundary--". The header boundary has no leading dashes,
				// because they are added at each delimiter.
				final String boundary = "---------------------------7d4a6d158c9";
				final byte[] seperator = end.getBytes();
				
				requestor.connection = requestor.openConnection(url, "POST");
				requestor.connection.setDoOutput(true);
				requestor.connection.setDoInput(true);
				requestor.connection.setUseCaches(false);
				requestor.connection.setRequestProperty("Connection", "Keep-Alive");
				requestor.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

				OutputStream output  = requestor.connection.getOutputStream(); 
				BufferedOutputStream buffer = new BufferedOutputStream(output);
				
				buffer.write((separator + boundary).getBytes());
				buffer.write(seperator);
				buffer.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + filename + "\"").getBytes());
				buffer.write(seperator);
				buffer.write(("Content-Type: " + fileType).getBytes());
				buffer.write(seperator);
				buffer.write(seperator);
				buffer.write(file);
				buffer.write(seperator);
				buffer.write((separator + boundary + separator).getBytes());
				buffer.write(seperator);
				// flush sends the buffered bytes before the response is read; the stream is not
				// closed here.
				buffer.flush();
			}
			
			return requestor.readResponse(requestor.connection);
		} catch (IOException e) {
			throw new BaseException("网络异常，请重试！");
		}
		finally {
			requestor.disconnect();
		}
	}

	/**
	 * 发送POST请求，失败时最多重试一次
	 */
	public static String httpPostWithRetry(String url, Map params) throws BaseException {
		
		if (!NetworkUtil.isNetworkConnected()) {
			throw new BaseException("网络异常，请重试！");
		}
		
		String  udid = DeviceUtil.getDeviceId2();
		int    version = NetworkUtil.getVersionCode();
		int devicetype  = DeviceUtil.getDeviceType();
		
		// A null map is replaced with a new one, while a caller's map gets these keys added in
		// place.
		if (params == null) {
			params = new HashMap();
		}
		
		params.put("udid", udid);
		params.put("version", String.valueOf(version));
		params.put("devicetype", String.valueOf(devicetype));
		
		String devicemodel = Build.MANUFACTURER + "-" + Build.MODEL;
		params.put("devicemodel", devicemodel);
		
		if (AccountUtil.hasAccount()) {
			String peldevoBindAccount = AccountUtil.getAccount();
			params.put("xianguoaccount", peldevoBindAccount);
		}
		
		HttpRequestor requestor = new HttpRequestor();
		requestor.readTimeout = 20000;
		requestor.connectTimeout = 20000;
		
		// At most two attempts: the first IOException is swallowed and finally disconnects before
		// the loop tries again with the same requestor. A success returns at once, and two
		// failures end in the exception below.
		for (int retry = 2; retry > 0; --retry) {
			try {
				return requestor.post(url, params);
			} catch (IOException e) {
			}
			finally {
				requestor.disconnect();
			}
		}
		
		throw new BaseException("网络异常，请重试！");
	}
}
