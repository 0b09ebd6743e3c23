/*
 * Joins a RequestChain to a ResponseHandler: the chain runs the HTTP request, and a non-empty
 * response string goes to the handler's parseResponse, whose listeners the caller registers here.
 * Call setRequest before execute, because the chain does nothing without a request.
 */
package net.renretix.olddatatrans;

public class RequestBuilder {
	private RequestChain chain;
	private ResponseHandler sender;
	
	private ResultCallback chainCallback = null;
	
	public RequestBuilder() {
		wire();
	}
	
	private void wire() {
		// The callback reads sender when it fires, not when it is created, so building it before
		// sender is assigned works.
		chainCallback = new ResultCallback() {
			public void onResult(Object object) {
				String wrap = (String)object;
				sender.parseResponse(wrap);
			}
		};
		
	    chain = new RequestChain();
	    sender = new ResponseHandler();
	    
	    chain.setSuccessListener(chainCallback);
	}
	
	public void execute() {
		chain.start();
	}
	
	public void setStartCallback(ResultCallback callback) {
		chain.setStartedListener(callback);
	}
	
	public void setRequest(RequestParams params) {
		chain.setRequest(params);
	}
	
	public void setParser(ResponseParser parser) {
		sender.setParser(parser);
	}
	
	public void setFailCallback(ResultCallback callback) {
		chain.setFailListener(callback);
	}
	
	/**
	 * This callback goes to the handler's error listener, and the one from setErrorCallback goes
	 * to its success listener; the service puts its parsed-response handling in the latter.
	 */
	public void setSuccessCallback(ResultCallback callback) {
		sender.setErrorListener(callback);
	}
	
	public void setErrorCallback(ResultCallback callback) {
		sender.setSuccessListener(callback);
	}

}
