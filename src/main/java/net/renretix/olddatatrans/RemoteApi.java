package net.renretix.olddatatrans;

/**
 * Posts a body for a signed-in v5 user as form fields. No caller names the address, so url stays
 * empty until one is set; HttpHelper then fails the request and post returns null.
 */
public class RemoteApi {

	public String url = "";

	public String post(String userId, String token, String body) {
		RequestParams params = new RequestParams();
		params.method = RequestParams.METHOD_POST;
		params.url = url;
		params.addParam("user_id", userId);
		params.addParam("token", token);
		params.addParam("data", body);
		return new HttpHelper().execute(params);
	}
}
