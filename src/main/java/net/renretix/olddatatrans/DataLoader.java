package net.renretix.olddatatrans;

/**
 * Loads one raw string, from the network through httpData or from the cache file named by
 * dataCachePath and dataCacheName. It reports through the listeners in a fixed order: begin, then
 * either error or success, then finished.
 */
public class DataLoader {
	private String dataCachePath;
	private String dataCacheName;
	private HttpData httpData;
	private boolean isDataFromNet = false; // save the data load from net, for
											// writing data to local(sd card).

	private String rawResult; // Save the data loaded from net or local(sd card)

	private boolean saveToSD = false;

	private DataListener beginLoadListener = null; // it shows hint information
													// when loading data, such
													// as local load or net load

	private String beginLoadTip = "";

	private DataListener loadErrorListener = null; // when loading data from net
													// or local is null or
													// empty, the load is error,
													// calling it. then showing
													// the hint information.

	private String loadErrorTip = "";

	private DataListener loadSuccessListener = null; // when loading data from
														// net or local
														// successfully
														// (!=null && !="") ,
														// calling it. usually
														// for parsing json
														// data.

	private DataListener loadFinishedListener = null; // when loading data from
														// net or local
														// successfully or not,
														// calling it, showing
														// hint information.

	private String loadFinishedTip = "";

	private LoadDataListener loadDataListener;

	/**
	 * Nothing is set here, so both load methods do nothing until the setters supply httpData or
	 * the cache path and name.
	 */
	public DataLoader() {
		init();
	}

	public DataLoader(String dataCachePath, String dataCacheName) {
		this.dataCachePath = dataCachePath;
		this.dataCacheName = dataCacheName;
		init();
	}

	public DataLoader(HttpData httpData) {
		this.httpData = httpData;
		init();
	}

	private void init() {
		// When Loading Data finished, call loadDataListener.
		loadDataListener = new LoadDataListener() {

			@Override
			public void dataLoaded(String result) {
				// Stored before any listener runs, so listeners can read getRawResult() and
				// writeDataToSD() writes this exact value.
				rawResult = result;
				// Null and empty both count as failure. The error listener receives loadErrorTip,
				// not the result.
				if (result == null) {
					// loading data error.
					if (loadErrorListener != null) {
						loadErrorListener.OnDataProcess(loadErrorTip);
					}
				} else if (result.equals("")) {
					// loading data error.
					if (loadErrorListener != null) {
						loadErrorListener.OnDataProcess(loadErrorTip);
					}
				} else {
					// loading data successfully.
					if (loadSuccessListener != null) {
						loadSuccessListener.OnDataProcess(result);
					}
					// Runs after the success listener, so the cache is written only for a
					// non-empty result.
					writeDataToSD();
				}

				// loading data finished.(these processing is not about success
				// or error).
				if (loadFinishedListener != null) {
					// Runs for success and failure alike. It receives the raw result, which may be
					// null or empty, rather than loadFinishedTip.
					loadFinishedListener.OnDataProcess(result);
				}
			}

			@Override
			public void dataLoadPre() {
				// Data loading begin.
				if (beginLoadListener != null) {
					beginLoadListener.OnDataProcess(beginLoadTip);
				}
			}

		};
	}

	/**
	 * Load data from Net. Will call the load listeners when it
	 * finished.
	 */
	public void loadDataFromNet() {
		// Without httpData nothing starts, no listener is called and isDataFromNet keeps its
		// previous value.
		if (this.httpData != null) {
			AsTGetDataFromNet getDataFromNet = new AsTGetDataFromNet();
			getDataFromNet.setDataListener(loadDataListener);
			getDataFromNet.myExecute(this.httpData);

			isDataFromNet = true;
		}
	}

	/**
	 * load data from local(sd card). Will call the load listeners
	 * when it finished.
	 */
	public void loadDataFromLocal() {
		// Both path and name are required; otherwise nothing is loaded and no listener fires.
		if (this.dataCacheName != null && this.dataCachePath != null) {
			AsTGetDataFromLocal getDataFromLocalAsT = new AsTGetDataFromLocal();

			getDataFromLocalAsT.setDataListener(loadDataListener);

			getDataFromLocalAsT.myExecute(dataCachePath, dataCacheName);

			// Cleared so that a result read from the cache is never written back to it by
			// writeDataToSD().
			isDataFromNet = false;
		}
	}

	public void writeDataToSD() {
		// Writes only when the most recent load was started from the net and saveToSD is set. It
		// uses the same path and name pair that loadDataFromLocal() reads.
		if (isDataFromNet == true && saveToSD == true) {
			AsTWriteDataToLocal writeDataToLocalAsT = new AsTWriteDataToLocal();

			writeDataToLocalAsT.myExecute(dataCachePath, dataCacheName,
					rawResult);
		}
	}

	public void setHttpData(HttpData httpData) {
		this.httpData = httpData;
	}

	/**
	 * 源数据
	 * 
	 * @return
	 */
	public String getRawResult() {
		return this.rawResult;
	}

	public void setDataCachePath(String dataCachePath) {
		this.dataCachePath = dataCachePath;
	}

	public void setDataCacheName(String dataCacheName) {
		this.dataCacheName = dataCacheName;
	}

	public void setSaveToSD(boolean saveToSD) {
		this.saveToSD = saveToSD;
	}

	public void setBeginLoadListener(DataListener beginLoadListener) {
		this.beginLoadListener = beginLoadListener;
	}

	public void setBeginLoadTip(String beginLoadTip) {
		this.beginLoadTip = beginLoadTip;
	}

	public void setLoadErrorListener(DataListener loadErrorListener) {
		this.loadErrorListener = loadErrorListener;
	}

	public void setLoadErrorTip(String loadErrorTip) {
		this.loadErrorTip = loadErrorTip;
	}

	public void setLoadSuccessListener(DataListener loadSuccessListener) {
		this.loadSuccessListener = loadSuccessListener;
	}

	public void setLoadFinishedTip(String loadFinishedTip) {
		this.loadFinishedTip = loadFinishedTip;
	}

	public void setLoadFinishedListener(DataListener loadFinishedListener) {
		this.loadFinishedListener = loadFinishedListener;
	}
}
