// Stand-in for the iFlytek speech SDK's SpeechUnderstanderListener (not served by any registry). The app
// overrides one or the other volume callback, so both have empty defaults.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechUnderstanderListener {
	void onResult(UnderstanderResult result);

	void onError(SpeechError error);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	default void onVolumeChanged(int volume) {
	}

	default void onVolumeChanged(int volume, byte[] data) {
	}
}
