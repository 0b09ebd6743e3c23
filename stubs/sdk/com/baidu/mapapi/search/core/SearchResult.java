// Stand-in for the Baidu map SDK's SearchResult (not served by any registry): the base of a search
// answer, with its error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, NETWORK_ERROR
	}

	public final ERRORNO error;

	public SearchResult(ERRORNO error) {
		this.error = error;
	}
}
