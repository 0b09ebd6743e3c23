/*
 * Runs the configured parser on response text and calls the listeners for the outcome. A missing
 * parser or null text goes to the error listener with the default message; parsed data goes to the
 * success listener; a parser exception sends its text to the error listener. For empty text
 * neither listener is called. The finish listener runs afterwards in every case except a missing
 * parser.
 */
package net.renretix.olddatatrans;

public class ResponseHandler {
	// listener to call when error happens
	private ResultCallback errorListener = null;

	private String defaultMessage = ""; // error message

	private ResultCallback successListener = null; // call when sucessd

	private ResultCallback finishListener = null; // always called after parsing

	private String finishMessage = "";// finish message

	// parser to parser the response text
	private ResponseParser parser;

	public ResponseData parseResponse(String text) {
		
		// do parse
		
		ResponseData responseData = null;
		// Returns before the finish listener, unlike every other path.
		if (parser == null) {
			if (errorListener != null)
				errorListener.onResult(defaultMessage);
			
			return null;
		}

		if (text == null) {
			// onFailure
			if (errorListener != null)
				errorListener.onResult(defaultMessage);
		} else {
			// Empty text leaves responseData null and skips both the success and the error
			// listener.
			if (!text.equals("")) {

				try {
					responseData = parser.parse(text);
					if (successListener != null)
						successListener.onResult(responseData);
					
				} catch (Exception e) {

					String logMessage = "in parse, the error is:" + e.toString();

					if (errorListener != null)
						errorListener.onResult(e.toString());
				}
			}
		}

		if (finishListener != null)
			finishListener.onResult(finishMessage);

		return responseData;

	}
	
	public void setErrorListener(ResultCallback errorListener) {
		this.errorListener = errorListener;
	}


	public void setParser(ResponseParser parser) {
		this.parser = parser;
	}

	public void setSuccessListener(ResultCallback successListener) {
		this.successListener = successListener;
	}
}
