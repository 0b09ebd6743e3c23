/*
 * Runs one RequestTask for the stored request and turns its outcome into listener calls. The
 * task's onFinished notifies the started listener before the work begins. Its onError carries the
 * result string, which is dispatched as failure when it is null or empty and as success otherwise.
 * After a success, tryRun may chain a PostRequestTask, but only once both startedFlag and
 * readyFlag are set.
 */
package net.renretix.olddatatrans;

public class RequestChain {
	private RequestParams started;
	private String resultValue;
	private String userId;
	private String token;
	
	private boolean startedFlag = false;
	private boolean readyFlag = false;
	
	private ResultCallback startedListener = null;
	private String startedMessage = "";
	
	private ResultCallback failListener = null;
	private String failMessage = "";
	
	private ResultCallback successListener = null;
	
	private ResultCallback finishListener = null;
	
	private TransferCallback responseHandler;
	
	public RequestChain() {
		initHandler();
	}
	
	private void initHandler() {
		responseHandler = new TransferCallback() {
			public void onFinished() {
				if (startedListener != null) {
					startedListener.onResult(startedMessage);
				}
			}
			
			public void onError(String response) {
		    	// Kept for tryRun, which posts it as the third argument.
		    	resultValue = response;
		    	if (response == null) {
		    		if (failListener != null) {
		    			failListener.onResult(failMessage);
		    		}
		    	}else if (response.equals("")){//execute fail
		    		if (failListener != null) {
		    			failListener.onResult(failMessage);
		    		}
		    	}else {//execute success
		    		if (successListener != null) {
		    			successListener.onResult(response);
		    		}
		    		
		    		tryRun();
		    	}
		    	
		    	// Runs after either branch, so it receives null, empty and real responses alike.
		    	if (finishListener != null) {
		    		finishListener.onResult(response);
		    	}
			}
		};
	}
	
	public void setStartedListener(ResultCallback listener) {
		startedListener = listener;
	}
	
	public void setFailListener(ResultCallback listener) {
		failListener = listener;
	}
    
    public void setSuccessListener(ResultCallback listener) {
    	successListener = listener;
    }
    
    public void setRequest(RequestParams request) {
    	started = request;
    }

	public void start() {
		// Without an earlier setRequest, start does nothing and no listener fires.
		if (started != null) {
			RequestTask task = new RequestTask();
			task.setListener(responseHandler);
			task.runAsync(started);
			
			// executeOnExecutor runs onPreExecute synchronously, so the started listener has
			// already fired by this point; the result arrives later on the main thread, after this
			// flag is set.
			startedFlag = true;
		}
	}

	public void tryRun() {
		if (!startedFlag || !readyFlag) {
			return;
		}
		
		new PostRequestTask().runAsync(userId, token, resultValue);
	}

}
