/*
 * Wraps the Huaban HTTP calls for login and sharing. login trades a username and password for a
 * token using an OAuth password grant, stores the combined "type token" string through
 * HuaBanHelper and registers it as an account. sharePin later reads that string back as its
 * Authorization header. It first calls fetchBoardId to get a board id, then posts the pin to that
 * board. Error replies go through checkError, where 403 becomes the re-login AppException 10001.
 * IO and JSON failures are rethrown as the same network-error BaseException.
 */
package com.peldevo.pad.huaban;

import android.util.Base64;

import com.peldevo.pad.api.AccountApi;
import com.peldevo.pad.base.AppException;
import com.peldevo.pad.base.BaseException;
import com.peldevo.pad.model.SectionType;
import com.peldevo.pad.util.ContentUtils;
import com.peldevo.pad.util.ExternalHttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaBanApi
{
	private static final String API_DOMAIN = "https://api.huaban.com/";

	private static final String WEBSITE_URL = "https://huaban.com/";

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";

	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * A null authorization or clientId just leaves that header out. So login sends only the Basic
	 * credentials, while the API calls send both the stored token and the id:secret pair. Both
	 * timeouts are 20 seconds.
	 */
	private static ExternalHttpClient createClient(String authorization, String clientId)
	{
		ExternalHttpClient client = new ExternalHttpClient();
		if (authorization != null)
		{
			client.addHeader("Authorization", authorization);
		}
		if (clientId != null)
		{
			client.addHeader("X-Client-ID", clientId);
		}
		client.connectTimeout = 20000;
		client.readTimeout = 20000;
		return client;
	}

	public static boolean login(String username, String password) throws BaseException
	{
		// Basic credentials are the client id and secret joined by a colon and Base64-encoded.
		// NO_WRAP keeps the value on one line; a header value cannot hold the line breaks that
		// Base64.DEFAULT would add.
		String authCode = Base64.encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(), Base64.NO_WRAP);
		ExternalHttpClient client = createClient("Basic " + authCode, null);
		boolean succeeded = false;
		String accessToken = null;
		String tokenType = null;
		try
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("grant_type", "password");
			params.put("username", username);
			params.put("password", password);
			// A null response body leaves both token fields null, so the method returns false
			// without throwing.
			String responseText = client.post(WEBSITE_URL + "oauth/access_token/", params);
			if (responseText != null)
			{
				JSONObject obj = new JSONObject(responseText);
				obj = checkError(obj);
				accessToken = ContentUtils.getNonNullString(obj, "access_token");
				tokenType = ContentUtils.getNonNullString(obj, "token_type");
			}
		}
		catch (IOException ex)
		{
			throw new BaseException("网络异常，请重试！");
		}
		catch (JSONException ex)
		{
			throw new BaseException("网络异常，请重试！");
		}
		finally
		{
			// Closing in finally releases the connection on success and on both error paths.
			client.close();
		}
		// Both parts are required. The stored value is the token type, one space, then the token,
		// e.g. "Bearer abc123", and sharePin sends it unchanged as the Authorization header.
		if (accessToken != null && tokenType != null)
		{
			HuaBanHelper.saveAccessId(tokenType + " " + accessToken);
			AccountApi.addSecretAccount(tokenType + " " + accessToken, SectionType.HUABAN.value, username);
			succeeded = true;
		}
		return succeeded;
	}

	/**
	 * Returns true whenever nothing is thrown. Every failure surfaces as an exception rather than
	 * a false result, including AppException 10001 when the token is rejected.
	 */
	public static boolean sharePin(String text, String url) throws BaseException
	{
		String boardId = fetchBoardId();
		// An empty id is treated the same as a missing one, since a pin must be posted to a board.
		if (boardId == null || boardId.length() == 0)
			throw new BaseException("分享失败，请重试！");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("board_id", boardId);
		params.put("text", text);
		params.put("img_url", url);
		params.put("via", "6");
		ExternalHttpClient client = createClient(HuaBanHelper.getAccessId(), CLIENT_ID + ":" + CLIENT_SECRET);
		try
		{
			String responseText = client.post(API_DOMAIN + "pins/", params);
			JSONObject obj = new JSONObject(responseText);
			obj = checkError(obj);
		}
		catch (IOException ex)
		{
			throw new BaseException("网络异常，请重试！");
		}
		catch (JSONException ex)
		{
			throw new BaseException("网络异常，请重试！");
		}
		return true;
	}

	/**
	 * Posts a board title to the boards endpoint. It reads board_id either from a nested board
	 * object or from the top level of the reply, whichever is present.
	 */
	private static String fetchBoardId() throws BaseException
	{
		String accessId = HuaBanHelper.getAccessId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", "悦读");
		ExternalHttpClient client = createClient(accessId, CLIENT_ID + ":" + CLIENT_SECRET);
		String boardId = null;
		try
		{
			String responseText = client.post(API_DOMAIN + "boards/", params);
			JSONObject obj = new JSONObject(responseText);
			if (!obj.isNull("board"))
			{
				obj = obj.getJSONObject("board");
				boardId = ContentUtils.getNonNullString(obj, "board_id");
			}
			else if (!obj.isNull("board_id"))
			{
				boardId = ContentUtils.getNonNullString(obj, "board_id");
			}
			else
			{
				// Neither shape matched, so an err field becomes an exception here. Without err,
				// boardId stays null and the check below asks the user to log in again.
				obj = checkError(obj);
			}
			if (boardId == null)
				throw new AppException("10001", "认证失效，需要重新登录！");
		}
		catch (IOException ex)
		{
			throw new BaseException("网络异常，请重试！");
		}
		catch (JSONException ex)
		{
			throw new BaseException("网络异常，请重试！");
		}
		finally
		{
			client.close();
		}
		return boardId;
	}

	/**
	 * Returns the object unchanged when there is no err key. Otherwise 403 raises AppException
	 * 10001. Any other value raises the generic network error, including a non-numeric one, which
	 * optInt reads as 0.
	 */
	private static JSONObject checkError(JSONObject rootObj) throws BaseException
	{
		if (rootObj.has("err"))
		{
			int errorCode = rootObj.optInt("err");
			if (errorCode == 403)
				throw new AppException("10001", "认证失效，需要重新登录！");
			throw new BaseException("网络异常，请重试！");
		}
		return rootObj;
	}
}
