// Stand-in for the iFlytek speech SDK's SpeechUnderstander (not served by any registry): the engine starts,
// but the speech service cannot be reached, so each session ends with a network timeout error (10114).
// Answers come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUnderstander {

	private static final int ERROR_NETWORK_TIMEOUT = 10114;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean understanding;

	public static SpeechUnderstander createUnderstander(Context context, final InitListener listener) {
		SpeechUnderstander understander = new SpeechUnderstander();
		understander.handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return understander;
	}

	/** The parameters would go to the speech service, which is not reached. */
	public void setParameter(String key, String value) {
	}

	public int startUnderstanding(final SpeechUnderstanderListener listener) {
		understanding = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				understanding = false;
				listener.onError(new SpeechError(ERROR_NETWORK_TIMEOUT));
			}
		});
		return 0;
	}

	public boolean isUnderstanding() {
		return understanding;
	}

	public void stopUnderstanding() {
		understanding = false;
	}

	public void cancel() {
		understanding = false;
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		cancel();
	}
}
