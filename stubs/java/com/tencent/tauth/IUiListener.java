// Stand-in for the Tencent (QQ) Open SDK (com.tencent.tauth.IUiListener).
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Result of a QQ login or share.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
