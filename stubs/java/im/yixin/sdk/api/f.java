// Stand-in for the Yixin SDK, under the obfuscated name the app calls: f = SendMessageToYX.Req, a share
// request; IYXAPI.sendRequest(f) sends it in the form of SendMessageReq.
package im.yixin.sdk.api;

public class f {

	/** Transaction. */
	public String a;
	/** Message. */
	public YXMessage b;
	/** Scene: 0 chat, 1 timeline. */
	public int c;
}
