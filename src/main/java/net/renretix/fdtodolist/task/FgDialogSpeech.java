/*
 * Runs a voice-input dialog pinned to the bottom of the screen that turns speech into a task title
 * and, optionally, start and end times. onCreateDialog creates the SpeechUnderstander with an init
 * listener. Once init succeeds, setParam configures it and listening starts with
 * mRecognizerListener, whose callbacks drive the volume image, the tip texts and the final result.
 * A non-empty result is turned into a map by parseData and handed to the activity if it implements
 * SpeechResultListener, and then the dialog closes. Errors show a toast and close it too, and
 * onDismiss cancels and destroys the understander.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class FgDialogSpeech extends DialogFragment {
	/**
	 * Argument key for the flag telling parseData whether to extract datetime slots.
	 */
	public static final String Key_ParseTime = "pasetime";
	private boolean parseTime;
	private ImageView ivVoice;
	private TextView tvTip;
	private TextView tvHint;

	/**
	 * Set in onAttach only when the host activity implements SpeechResultListener; otherwise
	 * results are not delivered anywhere.
	 */
	private SpeechResultListener onVoiceResult = null;

	private SpeechUnderstander mSpeechUnderstander;
	/** 开始语义理解的返回码 **/
	private int ret = 0;
	/**
	 * One toast shared by both showToastTip overloads; each tip sets its text and shows it again.
	 */
	private Toast mToast;

	public static FgDialogSpeech newInstance(boolean parseTime) {
		FgDialogSpeech fg = new FgDialogSpeech();
		Bundle b = new Bundle();
		b.putBoolean(Key_ParseTime, parseTime);
		fg.setArguments(b);
		return fg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parseTime = getArguments().getBoolean(Key_ParseTime, false);
		// The init listener is passed here, not the recognizer listener; listening only starts
		// from its onInit callback.
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(
				getActivity(), speechUnderstanderListener);
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.ez_dfg_speech, null);
		initView(view);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The transparent background and the full-width, wrap-content layout make the inflated
		// view itself the visible sheet at the bottom.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setWindowAnimations(R.style.fgd_bottom_ani);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			onVoiceResult = (SpeechResultListener) activity;
		} catch (Exception e) {
			onVoiceResult = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			// Exceptions are swallowed so the dismissal always reaches super.onDismiss, even if
			// cancel or destroy throws.
			mSpeechUnderstander.cancel();
			mSpeechUnderstander.destroy();
		} catch (Exception e) {

		}
		super.onDismiss(dialog);
	}

	private void initView(View v) {
		ivVoice = (ImageView) v.findViewById(R.id.iv_voice);
		tvTip = (TextView) v.findViewById(R.id.tv_tip);
		tvHint = (TextView) v.findViewById(R.id.tv_hint);
	}

	private SpeechUnderstanderListener mRecognizerListener = new SpeechUnderstanderListener() {

		@Override
		public void onVolumeChanged(int i) {
			showVoiceStream(i);
		}

		@Override
		public void onResult(final UnderstanderResult result) {
			// The result is handled through runOnUiThread so that the callback and dismiss() run
			// on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				// getActivity()获取当前fragment所在的activity，通过activity的runOnUiThread方法执行更改操作
				@Override
				public void run() {
					if (null != result) {
						String text = result.getResultString();

						// An empty text neither reaches the callback nor dismisses, so the dialog
						// stays open.
						if (!TextUtils.isEmpty(text)) {
							if (onVoiceResult != null) {
								onVoiceResult.onSpeechResult(parseData(text));
							}
							dismiss();
						}
					} else {
						showToastTip("识别结果出错了~");
					}
				};
			});
		}

		@Override
		public void onError(SpeechError error) {
			// The numeric error code is mapped to a message by showToastTip(int) before the dialog
			// closes.
			showToastTip(error.getErrorCode());
			dismiss();
		}

		@Override
		public void onEndOfSpeech() {
			showTip("正在识别...", "请稍后");
		}

		@Override
		public void onBeginOfSpeech() {
			showTip("正在倾听...", "说出要记录的事情");
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	public interface SpeechResultListener { // 回调方法实现对应Acitivty
		void onSpeechResult(Map<String, Object> voiceData);
	}

	private void showTip(final String tip, final String hint) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(tip)) {
					tvTip.setText(tip);
				} else {
					tvTip.setText("");
				}
				if (!TextUtils.isEmpty(hint)) {
					tvHint.setText(hint);
				} else {
					tvHint.setText("");
				}

			}
		});
	}

	private void showToastTip(final String tip) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mToast.setText(tip);
				mToast.show();
			}
		});
	}

	/**
	 * Two specific codes get their own messages; every other code, including nonzero init and
	 * start codes, falls back to the generic message suggesting keyboard input.
	 */
	private void showToastTip(final int code) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String tip = "";

				if (code == 10114) {
					tip = "网络连接超时，请检查网络后重新尝试";
				} else if (code == 10118) {
					tip = "没有听到你的声音~";
				} else {
					tip = "语音识别出错了，先用键盘输入吧~";
				}

				mToast.setText(tip);
				mToast.show();
			}
		});
	}

	/**
	 * 初始化监听器（语音到语义）。
	 */
	private InitListener speechUnderstanderListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Any nonzero init code shows the mapped message and ends the dialog.
			if (code != 0) {
				showToastTip(code);
				dismiss();
			} else {
				setParam();
				// A session that is still running is stopped first so startUnderstanding begins
				// fresh; both branches then start with the same listener.
				if (mSpeechUnderstander.isUnderstanding()) {// 开始前检查状态
					mSpeechUnderstander.stopUnderstanding();
					ret = mSpeechUnderstander
							.startUnderstanding(mRecognizerListener);
				} else {
					ret = mSpeechUnderstander
							.startUnderstanding(mRecognizerListener);
				}
				// A failed start shows the error toast but, unlike an init failure, leaves the
				// dialog open.
				if (ret != 0) {
					showToastTip(ret);
				} else {
					showTip("说出要记录的事情", "例如：明天上午10点开会");
				}
			}
		}

	};

	/**
	 * Maps the reported volume to one of five images: 0 gives voice_0, 1–5 voice_1, 6–11 voice_2,
	 * 12–23 voice_3, and 24 or more voice_4. For example, a volume of 8 shows voice_2, and
	 * negative values leave the image unchanged.
	 */
	public void showVoiceStream(final int voice) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (voice == 0) {
					ivVoice.setImageResource(R.drawable.voice_0);
				} else if (voice > 0 && voice < 6) {
					ivVoice.setImageResource(R.drawable.voice_1);
				} else if (voice >= 6 && voice < 12) {
					ivVoice.setImageResource(R.drawable.voice_2);
				} else if (voice >= 12 && voice < 24) {
					ivVoice.setImageResource(R.drawable.voice_3);
				} else if (voice >= 24) {
					ivVoice.setImageResource(R.drawable.voice_4);
				}
			}
		});
	}

	/**
	 * 语音理解参数设置。
	 */
	public void setParam() {
		// 设置参数
		// 设置语言
		String lag = Locale.getDefault().getLanguage();
		// Locale.getLanguage() returns only the language part, so a Chinese locale matches "zh";
		// any other language falls back to US English with no accent set.
		if (lag.equals("zh") || lag.equals("zh_cn") || lag.equals("zh_cw")
				|| lag.equals("cn")) {
			mSpeechUnderstander.setParameter("language", "zh_cn");
			mSpeechUnderstander.setParameter("accent", "mandarin");
		} else {
			mSpeechUnderstander.setParameter("language", "en_us");
		}
		// 设置超时时间（单位ms）
		mSpeechUnderstander.setParameter("timeout",
				"10000");
		// 设置前端点
		mSpeechUnderstander.setParameter("vad_bos", "4000");
		// 设置后端点
		mSpeechUnderstander.setParameter("vad_eos", "1000");
		// 设置返回结果无标点
		mSpeechUnderstander.setParameter("asr_ptt", "0");
	}

	// 解析语音识别的结果数据
	// {"text":"明天下午3点开会",
	// "rc":0,
	// "service":"scheduleRemind",
	// "semantic":{"slots":{
	// "datetime":{
	//
	// "date":"2015-01-07",
	// "time":"00:00:00",
	// "dateOrig":"明天",
	// "timeOrig":"下午3点",
	// "type":"DT_BASIC"},
	// "content":{
	// "begInd":2,
	// "endInd":2,
	// "orig":"开会" }}}}
	private Map<String, Object> parseData(String data) {
		// Once the JSON parses, "rc" (an int, -1 when missing) and "title" are always written.
		// "starttime" and "endtime" are added as epoch milliseconds only when a date was found. If
		// the data isn't valid JSON, the map comes back empty.
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject speechResult = new JSONObject(data);
			// 如果语义理解失败，则结果结构不一致。
			result.put("rc", speechResult.optInt("rc", -1));
			result.put("title", speechResult.optString("text", ""));

			// 如果需要解析日期
			if (parseTime) {
				// If "semantic" or "slots" is absent, this chain throws, and the catch below
				// returns the map with only rc and title.
				JSONObject dataTime = speechResult.optJSONObject("semantic")
						.optJSONObject("slots").optJSONObject("datetime");
				// A missing "type" counts as DT_ORIGINAL, so datetime slots without a type are
				// ignored entirely.
				if (dataTime != null
						&& !dataTime.optString("type", "DT_ORIGINAL").equals(
								"DT_ORIGINAL")) {
					String tempBeginData = dataTime.optString("date", "");
					String tempBeginTime = dataTime.optString("time",
							"00:00:00");
					String tempEndData = dataTime.optString("endDate", "");
					String tempEndTime = dataTime
							.optString("endTime", "00:00:00");
					long beginTime = 0;
					long endTime = 0;

					// The length check skips empty dates, in which case beginTime stays 0 and no
					// time keys are added. The date and time strings are joined with a space to
					// match the pattern.
					if (tempBeginData.length() > 4) {
						beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(tempBeginData + " " + tempBeginTime)
								.getTime();
					}
					if (tempEndData.length() > 4) {
						endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(tempEndData + " " + tempEndTime)
								.getTime();
					}

					if (beginTime > 0) {
						result.put("starttime", beginTime);
						// Without an end date, the end defaults to one hour after the start; for
						// example, a start of 1,000,000 ms gives an end of 4,600,000 ms.
						if (endTime == 0) {
							endTime = beginTime + DateUtils.HOUR_IN_MILLIS;
						}
						result.put("endtime", endTime);
					}

					// 重设标题
					JSONObject contentObj = speechResult.optJSONObject("semantic")
							.optJSONObject("slots").optJSONObject("content");
					// "content" may be an object, whose "orig" text is used, or a plain string
					// under slots. Only a non-empty value replaces the spoken text as the title.
					String content = contentObj != null ? contentObj.optString(
							"orig", "") : speechResult.optJSONObject("semantic")
							.optJSONObject("slots").optString("content", "");
					if (content.length() > 0) {
						result.put("title", content);
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}
