/*
 * Shows a task's comments in a pull-to-refresh list and posts new ones. The comments list is the
 * single store: the adapter reads it, loadComments and sendComment take their anchor comment_id
 * from its first or last entry, and appendComments inserts each response's "data" array at the top
 * or the bottom. Pulling from the start asks for "up" comments anchored at the first entry, and
 * pulling from the end asks for "down" comments anchored at the last. The response to a sent
 * comment is merged like an up refresh. onCreate must create the list and read the task and team
 * ids before initViews, which builds the adapter and starts the first load.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.CommentAdapter;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * <b>任务评论页面的相关类</b>
 * </p>
 *
 */
public class EzAcTaskComments extends TaskBaseActivity {

    // 任务评论适配类
    private CommentAdapter commentAdapter;
    // 任务评论列表类
    private ArrayList<JSONObject> comments;
    // 任务评论表
    private PullToRefreshListView listView;
    // 评论输入框
    private EditText inputView;
    // 发送评论按钮
    private ImageButton sendButton;
    // 请求任务评论相关的请求队列
    private RequestQueue requestQueue;
    // 任务id
    private String taskId;
    // 标识团队id
    private String teamId;

    private Context context;
    // 打开方式：为 1 时不让输入框获得焦点
    private int openMode = 1;

    /**
     * Send button handler. Blank or whitespace-only input shows a toast instead of posting; only
     * the trimmed text is posted.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = inputView.getText().toString().trim();

            if (!TextUtils.isEmpty(text)) {
                sendComment(text);
            } else {
                Toast.makeText(context, R.string.ac_task_comments_text_cant_empty, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * After a successful post the input is cleared and the response's comments are added at the
     * top of the list.
     */
    private SyncRequest.StatusHandler sendCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String result, android.support.v4.app.DialogFragment dialog) {
            inputView.setText("");
            appendComments(result, "up");
        }
        @Override
        public boolean onStatus(String status, String message, android.support.v4.app.DialogFragment dialog) {
            return false;
        }

    };
    // 将返回的评论加入列表：up 插入到顶部，down 追加到末尾
    private void appendComments(String result, String type) {
        // Any parsing failure, including a response with no "data" array, leaves the list
        // unchanged and is dropped silently.
        try {
            JSONObject json_result = new JSONObject(result);
            JSONArray new_comments = json_result.optJSONArray("data");
            boolean needTopInserted = type.equals("up");
            for (int i = 0; i < new_comments.length(); i++) {
                if (needTopInserted) {
                    // For up, the response is walked from its end and each entry is inserted at
                    // index 0, which keeps the response's own order above the existing entries.
                    // Example: data [A, B, C] inserts C, then B, then A, giving A, B, C followed
                    // by the old comments.
                    comments.add(0, new_comments.getJSONObject(new_comments.length() - 1 - i));
                } else {
                    comments.add(new_comments.getJSONObject(i));
                }
            }
            commentAdapter.notifyDataSetChanged();

            // The empty view switches to the no-comments text only after a load that leaves the
            // list empty.
            if (comments.size() == 0) {
                LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty);
                BottomBarUtils.showTextPairRes(emptyView, R.string.ac_task_comments_empty_det,
                        R.string.ac_task_comments_empty);
                listView.setEmptyView(emptyView);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Requests one page of 10 comments relative to what is already held. Without a network it only
     * ends the refresh animation, so the pull indicator does not stay spinning.
     */
    private void loadComments(String type) {
        for (int i = 0; i < comments.size(); i++) {
            String debug = "the comment is:" + i + ",";
            debug += comments.get(i);
        }
        if (!SyncRequest.isNetworkAvailable(context)) {
            listView.onRefreshComplete();
            return;
        }
        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("task_id", taskId);
        params.put("team_id", teamId);
        params.put("page_size", "10");
        params.put("type", type);
        // An up request anchors at the first held comment, or at id 0 when the list is empty.
        if (type.equals("up")) {
            if (comments.size() <= 0) {
                params.put("comment_id", "0");
            } else {
                JSONObject firstComment = comments.get(0);
                params.put("comment_id", firstComment.optString("id"));
            }
        } else {
            // A down request with nothing held is turned into an up request from id 0, so pulling
            // from the end of an empty list loads the first page. Otherwise it anchors at the last
            // held comment.
            if (comments.size() <= 0) {
                params.put("type", "up");
                params.put("comment_id", "0");
            } else {
                JSONObject lastComment = comments.get(comments.size() - 1);
                params.put("comment_id", lastComment.optString("id"));
            }
        }
        SyncRequest webutil = new SyncRequest(context, requestQueue);
        webutil.setMethod(Request.Method.POST);
        webutil.setDialog(null);
        webutil.setUrl("https://www.service.example/api/v6/comment/list");
        webutil.setParams(params);
        // The callback follows the type the caller asked for. An empty-list down request that was
        // sent as up therefore still appends its result at the end, which for an empty list gives
        // the same order.
        webutil.setCallback(type.equals("up") ? refreshUpCallback : refreshDownCallback);
        webutil.sendRequest();
    }

    /**
     * Both refresh callbacks end the pull animation, on success and on a status reply alike, so
     * the list can be pulled again.
     */
    private SyncRequest.StatusHandler refreshUpCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String result, android.support.v4.app.DialogFragment dialog) {
            listView.onRefreshComplete();
            appendComments(result, "up");
        }
        @Override
        public boolean onStatus(String status, String message, android.support.v4.app.DialogFragment dialog) {
            listView.onRefreshComplete();
            return false;
        }

    };

    private SyncRequest.StatusHandler refreshDownCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String result, android.support.v4.app.DialogFragment dialog) {
            listView.onRefreshComplete();
            appendComments(result, "down");
        }
        @Override
        public boolean onStatus(String status, String message, android.support.v4.app.DialogFragment dialog) {
            listView.onRefreshComplete();
            return false;
        }
    };

    /**
     * Hides the keyboard first, and any failure there is ignored so the post can still go ahead.
     * With no network it shows a toast and posts nothing.
     */
    private void sendComment(String text) {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        } catch(Exception ex) {
        }
        if (!SyncRequest.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("task_id", taskId);
        params.put("team_id", teamId);
        params.put("comment", text);

        // The first held comment's id, or 0 when there is none, is sent with the comment as
        // comment_id. This is the same anchor an up refresh uses.
        if (comments.size() > 0) {
            JSONObject firstComment = comments.get(0);
            params.put("comment_id", firstComment.optString("id"));
        } else {
            params.put("comment_id", "0");
        }
        SyncRequest webutil = new SyncRequest(context, requestQueue);
        webutil.setMethod(Request.Method.POST);
        webutil.setDialog(null);
        webutil.setUrl("https://www.service.example/api/v6/comment/create");
        webutil.setCallback(sendCallback);
        webutil.setParams(params);
        webutil.sendRequest();
    }

    /**
     * Wires up the input, the list and the send button, then starts the first up load. It reads
     * openMode, teamId and comments, so onCreate must set them first.
     */
    private void initViews() {
        setTitleText(R.string.ac_task_comments_title);

        inputView = (EditText) findViewById(R.id.comment_input);
        // With openMode 1 a helper view takes focus, so the input does not get it on entry; any
        // other mode focuses the input.
        if(openMode == 1) {
            TextView mFakeFocusView = (TextView) findViewById(R.id.comment_fake_focus_view);
            mFakeFocusView.setFocusable(true);
            mFakeFocusView.setFocusableInTouchMode(true);
            mFakeFocusView.requestFocus();
        } else {
            inputView.requestFocus();
        }

        // Input is capped by a LengthLimitFilter that is built with 500 as its limit and also as
        // the argument of its message.
        LengthLimitFilter filter = new LengthLimitFilter(this, getString(R.string.ac_task_comments_too_big, 500), 500);
        inputView.setFilters(new InputFilter[] { filter });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this means IME send, or a non-null key event that
                // is Enter. Soft keyboards may pass a null event. Only key down events send.
                if ((actionId == EditorInfo.IME_ACTION_SEND || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String text = v.getText().toString().trim();
                    if(!TextUtils.isEmpty(text)) {
                        sendComment(text);
                    } else {
                        Toast.makeText(context, R.string.ac_task_comments_text_cant_empty, Toast.LENGTH_SHORT).show();                    }
                    // Both branches return false, so the editor action is not reported as handled.
                    return false;
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Removes trailing newlines so Enter never leaves a line break in the text;
                    // for example "ok" followed by two newlines becomes "ok". Exceptions raised
                    // while editing are ignored.
                    while (s.length() > 0 && s.subSequence(s.length() - 1, s.length()).toString().equals("\n")) {
                        s.replace(s.length() - 1, s.length(), "");
                    }
                } catch (Exception e) {
                }
            }
        });

        listView = (PullToRefreshListView)findViewById(R.id.listView);
        listView.setScrollingWhileRefreshingEnabled(true);
        // BOTH lets the list be pulled from the top and from the bottom; onRefresh tells the two
        // apart by the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    loadComments("up");
                } else {
                    loadComments("down");
                }
            }
        });

        // The adapter receives the comments list itself, which appendComments changes before
        // calling notifyDataSetChanged.
        commentAdapter = new CommentAdapter(context, R.layout.lv_task_comment_item, comments, teamId);
        listView.getRefreshableView().setAdapter(commentAdapter);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty);
        // Until a load finds no comments, the empty view shows the generic empty text.
        BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.ac_task_empty));
        listView.setEmptyView(emptyView);

        sendButton = (ImageButton) findViewById(R.id.comment_send);
        sendButton.setOnClickListener(sendClickListener);

        loadComments("up");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_task_comments);
        context = this;
        // One Volley queue serves every request this screen sends, and it is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        Bundle param = this.getIntent().getExtras();

        if(param != null) {
            if (param.containsKey("taskid")) {
                taskId = param.getString("taskid");
            }
            if (param.containsKey("teamid")) {
                teamId = param.getString("teamid");
            }
            if (param.containsKey("openmode")) {
                openMode = param.getInt("openmode");
            }
        }
        // Created before initViews, which hands the list to the adapter and reads it during the
        // first load.
        comments = new ArrayList<JSONObject>();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers once the screen is destroyed. The null check covers a
        // destroy that happens before the queue exists.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
