// Stand-in for the Yixin SDK, under the obfuscated name the app calls: b = a response's fields (errCode,
// errStr, transaction). BaseResp (readable name) adds the bundle form.
package im.yixin.sdk.api;

public abstract class b {

	/** Error code: 0 ok, -1/-3/-5 failed, -2 cancelled, -4 denied. */
	public int a;
	/** Error text. */
	public String b;
	/** Transaction of the request this answers. */
	public String c;
}
