// Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app.PayTask), which no registry serves.
// The pay service is not reachable from here, so every payment answers unpaid (resultStatus 6002,
// network error); whether an order is paid is only ever learnt from the app server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6002");
		result.put("result", "");
		result.put("memo", "pay service not reachable");
		return result;
	}
}
