// Stand-in for the Tencent (QQ) Open SDK (com.tencent.tauth.UiError). The stand-in never fails, so
// none is made; the app only names the type.
package com.tencent.tauth;

/**
 * An error reported to IUiListener.onError.
 */
public class UiError {
}
