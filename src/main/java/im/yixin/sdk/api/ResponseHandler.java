package im.yixin.sdk.api;

/**
 * Receives results for requests.
 */
public interface ResponseHandler {
	/**
	 * Takes no arguments, so no error detail reaches the handler.
	 */
	void onError();

	/**
	 * Handles a response.
	 *
	 * @param response the response
	 */
	void handleResponse(BaseResp response);
}
