/*
 * Records speech, sends it to a speech-understanding service and returns the recognized text, with
 * an optional start and end time, to the host activity as a map. onCreateDialog creates the
 * understander with initListener. Once it initializes, configureParameters sets the language and
 * recognition options and a session starts with understanderListener. Speech callbacks drive the
 * hint texts and the volume image, all posted to the UI thread. A non-empty result is parsed by
 * parseResult, delivered and the dialog closed; an error shows a toast and closes; onDismiss
 * cancels and destroys the understander.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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

public class VoiceInputDialogFragment extends DialogFragment {
    private ImageView volumeImage;
    private TextView hintTitleView;
    private TextView hintContentView;
    /**
     * Read from the arguments in onCreateDialog. When it is false, parseResult fills only "rc" and
     * "title".
     */
    private boolean timeParsingEnabled;
    /**
     * One toast is reused, so a new message replaces the previous text instead of stacking.
     */
    private Toast    toast;

    /**
     * Holds the code returned by startUnderstanding; 0 means the session started.
     */
    private int lastErrorCode = 0;

    public interface VoiceResultListener {
        void onVoiceResult(Map<String,Object> data);
    }

    private SpeechUnderstander speechUnderstander;
    private VoiceResultListener resultListener = null;

    public static VoiceInputDialogFragment newInstance(boolean hasTime){
        VoiceInputDialogFragment frag=new VoiceInputDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("pasetime",hasTime);
        frag.setArguments(bundle);
        return frag;
    }

    private void bindViews(View v){
        volumeImage=(ImageView)v.findViewById(R.id.image_volume);
        hintTitleView=(TextView)v.findViewById(R.id.text_hint_title);
        hintContentView=(TextView)v.findViewById(R.id.text_hint_content);
    }

    private InitListener initListener = new InitListener(){
        @Override
        public void onInit(int code) {
            // A non-zero init code means the understander cannot be used, so the dialog closes
            // right after the message is queued.
            if (code != 0){
                showErrorCode(code);
                dismiss();
                return;
            }
            configureParameters();

            // Stops any running session first, so the new session starts with this listener and
            // the parameters just set.
            if (speechUnderstander.isUnderstanding()){
                speechUnderstander.stopUnderstanding();
            }
            lastErrorCode = speechUnderstander.startUnderstanding(understanderListener);
            if (lastErrorCode != 0){
                showErrorCode(lastErrorCode);
            } else {
                showHint("说出要记录的事情", "例如：明天上午10点开会");
            }
        }
    };

    private SpeechUnderstanderListener understanderListener = new SpeechUnderstanderListener() {
        @Override
        public void onResult(final UnderstanderResult understanderResult) {
            // Callbacks may arrive off the main thread, so view updates and dismiss are posted to
            // it. getActivity() must still be non-null when a result arrives.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (understanderResult != null) {
                        String text = understanderResult.getResultString();
                        // An empty result string neither reports nor closes, so the dialog stays
                        // open; a null result only shows a toast.
                        if ( !TextUtils.isEmpty(text) ) {
                            if (resultListener != null) {
                                resultListener.onVoiceResult(parseResult(text));
                            }
                            dismiss();
                        }
                    } else {
                        showToast("识别结果出错了~");
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            updateVolume(i);
        }

        @Override
        public void onEndOfSpeech() {
            showHint("正在识别...", "请稍后");
        }

        @Override
        public void onBeginOfSpeech() {
            showHint("正在倾听...", "说出要记录的事情");
        }

        @Override
        public void onError(final SpeechError speechError) {
            // Every error ends the session: the message is queued for the UI thread and the dialog
            // closes.
            showErrorCode(speechError.getErrorCode());
            dismiss();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };



    /**
     * Builds the map the host receives. "rc" (default -1) and "title" come from the top-level
     * text. When time parsing is on and the datetime slot has a type other than DT_ORIGINAL, it
     * adds "starttime" and "endtime" in epoch milliseconds and may replace the title from the
     * content slot. Any exception stops parsing and returns the keys already put, so text that is
     * not JSON yields an empty map.
     */
    private Map<String,Object> parseResult(String result){
        Map<String,Object> map = new HashMap<String, Object>();
        try{
            JSONObject jsonResult = new JSONObject(result);
            map.put("rc", jsonResult.optInt("rc", -1));
            map.put("title", jsonResult.optString("text",""));
            if (timeParsingEnabled) {
                JSONObject timeslot = jsonResult.optJSONObject("semantic").optJSONObject("slots").optJSONObject("datetime");
                // A missing type counts as DT_ORIGINAL, so such a slot is skipped.
                if (timeslot != null && !timeslot.optString("type", "DT_ORIGINAL").equals("DT_ORIGINAL")) {
                    String date = timeslot.optString("date", "");
                    String time = timeslot.optString("time", "00:00:00");
                    String endDate=timeslot.optString("endDate","");
                    String endTime=timeslot.optString("endTime","00:00:00");
                    long   starttime = 0;
                    long   endtime   = 0;
                    // The length check skips empty or very short date strings. starttime then
                    // stays 0, which below means no time was found.
                    if (date.length()>4) {
                        // Parsed in the default time zone. A missing time part becomes midnight
                        // through the "00:00:00" default.
                        starttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + time).getTime();
                    }
                    if(endDate.length()>4){
                        endtime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate+" "+ endTime).getTime();
                    }

                    if (starttime > 0) {
                        map.put("starttime", Long.valueOf(starttime));
                        // without an end time the task lasts one hour
                        if (endtime == 0) {
                            // For example, a start at 10:00 with no end date gets 3,600,000 ms
                            // added and ends at 11:00.
                            endtime = starttime + 3600 * 1000;
                        }
                        map.put("endtime", Long.valueOf(endtime));
                    }

                    JSONObject contentObj=jsonResult.optJSONObject("semantic").optJSONObject("slots").optJSONObject("content");
                    // Prefers the "orig" field of a content object, else a plain content string.
                    // An empty value keeps the top-level text as the title.
                    String title=contentObj != null ? contentObj.optString("orig","") : jsonResult.optJSONObject("semantic").optJSONObject("slots").optString("content", "");
                    if (title.length()>0){
                        map.put("title",title);
                    }
                }
            }
        } catch(Exception e){
        }
        return map;
    }

    private void showHint(final String title,final String content){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty arguments clear the view rather than keep the previous text.
                if (!TextUtils.isEmpty(title)){
                    hintTitleView.setText(title);
                } else {
                    hintTitleView.setText("");
                }
                if (!TextUtils.isEmpty(content)){
                    hintContentView.setText(content);
                } else {
                    hintContentView.setText("");
                }
            }
        });
    }

    private void showToast(final String content){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast.setText(content);
                toast.show();
            }
        });
    }

    private void showErrorCode(final int code) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorMsg = "语音识别出错了，先用键盘输入吧~";
                // Two specific codes get their own messages; every other code shows the general
                // one.
                if (code == 10114) {
                    errorMsg = "网络连接超时，请检查网络后重新尝试";
                } else if (code == 10118) {
                    errorMsg = "没有听到你的声音~";
                }
                toast.setText(errorMsg);
                toast.show();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle bl){
        // Must be set before recognition begins, since parseResult reads it for every result.
        timeParsingEnabled = getArguments().getBoolean("pasetime", false);

        // Starts asynchronous initialization; nothing is configured or started until initListener
        // runs.
        speechUnderstander=SpeechUnderstander.createUnderstander(getActivity(),initListener);
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        View v= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_voiceinput,null);
        bindViews(v);
        Dialog dlg=new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(v);
        dlg.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width panel of content height
        // pinned to the bottom.
        dlg.getWindow().setLayout(-1, -2);
        // Color 0 is fully transparent, so only the layout's own background shows.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dlg.getWindow().setWindowAnimations(R.style.AnimBottom);
        return dlg;
    }

    public void updateVolume(int volume){
        final int vol=volume;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Volume buckets: 0 shows level 1, 1–5 level 2, 6–11 level 3, 12–23 level 4, and
                // 24 and up level 5. For example, 8 shows level 3, and a negative value leaves the
                // image unchanged.
                if (vol == 0){
                    volumeImage.setImageResource(R.drawable.volume_level_1);
                } else if (vol > 0 && vol < 6){
                    volumeImage.setImageResource(R.drawable.volume_level_2);
                } else if (vol >= 6 && vol < 12){
                    volumeImage.setImageResource(R.drawable.volume_level_3);
                } else if (vol >= 12 && vol < 24){
                    volumeImage.setImageResource(R.drawable.volume_level_4);
                } else if (vol >= 24){
                    volumeImage.setImageResource(R.drawable.volume_level_5);
                }
            }
        });
    }

    /**
     * Must run after the understander exists and before startUnderstanding, which is why onInit
     * calls it.
     */
    public void configureParameters(){
        String lan=Locale.getDefault().getLanguage();
        // The listed language codes select Mandarin Chinese recognition; every other language
        // falls back to US English.
        if (lan.equals("zh") || lan.equals("zh_cn") || lan.equals("zh_cw") ||lan.equals("cn")) {
            speechUnderstander.setParameter("language", "zh_cn");
            speechUnderstander.setParameter("accent", "mandarin");
        }  else {
            speechUnderstander.setParameter("language", "en_us");
        }
        //设置最大等待时间
        speechUnderstander.setParameter("timeout","10000" );
        //设置语句前和语句尾的静音时间
        speechUnderstander.setParameter("vad_bos", "4000");
        speechUnderstander.setParameter("vad_eos", "1000");
        //设置是否输出标点符号
        speechUnderstander.setParameter("asr_ptt", "0");
        speechUnderstander.setParameter("domain", "iat");
        speechUnderstander.setParameter("nlp_version", "2.0");
        //设置听写结果格式为json
        speechUnderstander.setParameter("result_type", "json");
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        try {
            resultListener = (VoiceResultListener)ac;
        } catch (Exception e) {
            resultListener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close, including after a result or an error. Exceptions from the library
        // are ignored so that super.onDismiss is still reached.
        try {
            speechUnderstander.cancel();
            speechUnderstander.destroy();
        } catch (Exception e) {
        }
        super.onDismiss(dialog);
    }
}
