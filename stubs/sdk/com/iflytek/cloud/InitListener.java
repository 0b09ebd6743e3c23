// Stand-in for the iFlytek speech SDK's InitListener (not served by any registry): 0 means the engine is ready.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
