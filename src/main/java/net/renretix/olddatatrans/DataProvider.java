/*
 * Wires a DataLoader to a Parser. When the loader reports a non-empty result, the success listener
 * built in init passes that string to parser.parseData, so callers get load and parse events from
 * one object. Each setter stores its value and forwards it at once to the loader or the parser.
 * They can therefore be called in any order before getDataFromNet or getDataFromLocal.
 */
package net.renretix.olddatatrans;

public class DataProvider {
	private HttpData httpData;
	private String dataCachePath;
	private String dataCacheName;

	private DataLoader dataLoader;
	private Parser parser;

	private boolean saveToSD = false;

	private DataListener beginLoadListener = null;
	private DataListener loadSuccessListener = null;
	private DataListener loadErrorListener = null;

	private DataListener parseSuccessListener = null;
	private DataListener parseErrorListener = null;

	private DataListener dataFinishedListener = null;

	public DataProvider() {
		init();
	}

	private void init() {

		// This listener is built before parser is assigned, but it only reads parser when it is
		// called back, which happens after init has finished.
		loadSuccessListener = new DataListener() {

			@Override
			public void OnDataProcess(Object obj) {
				// The cast holds because the loader calls its success listener only with a
				// non-null, non-empty String result.
				parser.parseData((String) obj);
			}
		};

		dataLoader = new DataLoader();
		parser = new Parser();

		/**
		 * 数据读取成功，开始调用数据解析函数
		 */
		dataLoader.setLoadSuccessListener(loadSuccessListener);

	}

	public void getDataFromNet() {
		dataLoader.loadDataFromNet();
	}

	public void getDataFromLocal() {
		dataLoader.loadDataFromLocal();
	}

	public void setHttpData(HttpData httpData) {
		this.httpData = httpData;
		dataLoader.setHttpData(httpData);
	}

	public void setDataCachePath(String dataCachePath) {
		this.dataCachePath = dataCachePath;
		dataLoader.setDataCachePath(dataCachePath);
	}

	public void setDataCacheName(String dataCacheName) {
		this.dataCacheName = dataCacheName;
		dataLoader.setDataCacheName(dataCacheName);
	}

	public void setSaveToSD(boolean saveToSD) {
		this.saveToSD = saveToSD;
		dataLoader.setSaveToSD(saveToSD);
	}

	public void setBeginLoadListener(DataListener beginLoadListener) {
		this.beginLoadListener = beginLoadListener;
		dataLoader.setBeginLoadListener(this.beginLoadListener);
	}

	public void setLoadErrorListener(DataListener loadErrorListener) {
		this.loadErrorListener = loadErrorListener;
		dataLoader.setLoadErrorListener(this.loadErrorListener);
	}

	public void setParseSuccessListener(DataListener parseSuccessListener) {
		this.parseSuccessListener = parseSuccessListener;
		parser.setParseSuccessListener(this.parseSuccessListener);
	}

	public void setParseErrorListener(DataListener parseErrorListener) {
		this.parseErrorListener = parseErrorListener;
		parser.setParseErrorListener(this.parseErrorListener);
	}

	public void setDataFinishedListener(DataListener dataFinishedListener) {
		this.dataFinishedListener = dataFinishedListener;
		// This maps onto the loader's finished callback, which fires after both success and error.
		// For a good result it fires after parsing, because the success listener runs first.
		dataLoader.setLoadFinishedListener(this.dataFinishedListener);
	}

	public void setParseMethod(IParseMethod parseMethod) {
		parser.setParseMethod(parseMethod);
	}

}
