/*
 * Runs a pluggable IParseMethod on a source string and reports the outcome to optional
 * DataListener callbacks. Callers set the parse method, through the constructor or the setter, and
 * the listeners first, then call parseData. A successful result is both returned and kept for
 * getParseResult. In each call the error, success and finished listeners are notified at most
 * once, and the finished listener is reached on every path except a missing parse method.
 */
package net.renretix.olddatatrans;

import android.util.Log;

public class Parser {

	private IParseMethod parseMethod;

	private DataListener parseErrorListener = null;

	private String parseErrorTip = "";

	private DataListener parseSuccessListener = null;

	private String parseSuccessTip = "";

	private DataListener parseFinished = null;

	private String parseFinishedTip = "";

	/**
	 * Only a parse that completes without throwing sets this, so a later failed, null or empty
	 * input leaves the previous result in place.
	 */
	private IEntityData parseResult = null;

	public Parser() {
	}

	public Parser(IParseMethod parseMethord) {
		this.parseMethod = parseMethord;
	}

	public IEntityData parseData(String sourceData) {
		IEntityData result = null;
		if (parseMethod == null) {
			if (parseErrorListener != null) {
				parseErrorListener.OnDataProcess(this.parseErrorTip);
			}
			return null;
		}

		// A null source sends the configured tip to the error listener, while an empty string
		// notifies nobody but the finished listener; both cases return null.
		if (sourceData == null) {
			if (parseErrorListener != null) {
				parseErrorListener.OnDataProcess(this.parseErrorTip);
			}
		} else if (!sourceData.equals("")) {
			try {
				result = parseMethod.parse(sourceData);
				this.parseResult = result;
				if (parseSuccessListener != null) {
					parseSuccessListener.OnDataProcess(result);
				}
			} catch (Exception e) {
				// 标记：parse处理异常时的处理
				Log.d("ICY", "in parse, the error is:" + e.toString());
				if (parseErrorListener != null) {
					// Here the error listener receives the exception's text instead of
					// parseErrorTip.
					parseErrorListener.OnDataProcess(e.toString());
				}
			}
		}

		if (parseFinished != null) {
			parseFinished.OnDataProcess(this.parseFinishedTip);
		}

		return result;
	}

	/**
	 * @param parseMethod
	 *            the parseMethod to set
	 */
	public void setParseMethod(IParseMethod parseMethod) {
		this.parseMethod = parseMethod;
	}

	/**
	 * @param parseErrorListener
	 *            the parseErrorListener to set
	 */
	public void setParseErrorListener(DataListener parseErrorListener) {
		this.parseErrorListener = parseErrorListener;
	}

	/**
	 * @param parseErrorTip
	 *            the parseErrorTip to set
	 */
	public void setParseErrorTip(String parseErrorTip) {
		this.parseErrorTip = parseErrorTip;
	}

	/**
	 * @param parseSuccessListener
	 *            the parseSuccessListener to set
	 */
	public void setParseSuccessListener(DataListener parseSuccessListener) {
		this.parseSuccessListener = parseSuccessListener;
	}

	/**
	 * @param parseSuccessTip
	 *            the parseSuccessTip to set
	 */
	public void setParseSuccessTip(String parseSuccessTip) {
		this.parseSuccessTip = parseSuccessTip;
	}

	/**
	 * @param parseFinished
	 *            the parseFinished to set
	 */
	public void setParseFinished(DataListener parseFinished) {
		this.parseFinished = parseFinished;
	}

	/**
	 * @return the parseResult
	 */
	public IEntityData getParseResult() {
		return parseResult;
	}
}
