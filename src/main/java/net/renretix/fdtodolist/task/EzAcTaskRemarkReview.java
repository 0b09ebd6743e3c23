/*
 * Edits a single text entry, shown as a remark when type is 2 (the default) and as a conclusion
 * otherwise, and returns it to the caller with its uid. onCreate takes type, uid and content from
 * the intent, fetching the stored content synchronously by uid when none was passed. bindButtons
 * then fills the editor. confirm returns the trimmed text only when it differs from the original,
 * and the right-hand delete button returns empty content instead.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import net.renretix.fdtodolist.R;
import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.AttachedContent;
import com.umeng.analytics.MobclickAgent;

public class EzAcTaskRemarkReview extends TaskBaseActivity {

    private Context context;

    private int type;
    private String uid = null;

    private String content = null;

    private EditText contentEdit;

    private void bindButtons() {
        setTitleText(type == 2 ? R.string.title_task_remark : R.string.title_task_conclusion);

        setBarText(R.string.cancel, R.string.title_complete);

        contentEdit = (EditText) this.findViewById(R.id.remark_content);

        // With existing text, the right button becomes a delete action; with none it is hidden,
        // since there is nothing to delete.
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            setRightIcon(R.drawable.action_icon_delete);

            // this is a hack for gaining the focus.
            TextView view = (TextView) this.findViewById(R.id.content);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } else {
            setRightButtonVisible(false);
        }

    }

    @Override
    protected void confirm() {

        String newContent = contentEdit.getText().toString().trim();
        // Unchanged text sets no result. For example, content "note" edited to "note  " trims to
        // "note" and sets nothing, while a null content with an empty editor gives "", which
        // differs from null, so an empty result is returned.
        if (!newContent.equals(content)) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("content", newContent);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
        }

        super.confirm();
    }

    /**
     * Returns the uid with empty content and closes directly, skipping confirm's comparison with
     * the original text.
     */
    @Override
    protected void onRightClicked() {
        content = "";
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("content", content);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);

        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_attr_remark_review);

        this.context = this;
        this.type = 2;

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            }
            if (bundle.containsKey("uid")) {
                uid = bundle.getString("uid");
            }
            if (bundle.containsKey("content")) {
                content = bundle.getString("content");
            }

            // Content is looked up by uid only when a uid came without text. The lookup is
            // synchronous, so the text is ready before bindButtons fills the editor.
            if (!TextUtils.isEmpty(uid) && TextUtils.isEmpty(content)) {
                BaseModel loader = new AttachedContent(0L);
                WhereBuilder where = new WhereBuilder();
                where.whereEquals("uid", uid);

                Map<String, String> item = loader.findOneSync(where);
                // With no match, content stays empty and the editor opens blank with the delete
                // button hidden.
                if (null != item) {
                    content = item.get("content");
                }
            }

        }

        bindButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("TaskAttrRemarkReview");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("TaskAttrRemarkReview");
        MobclickAgent.onResume(this);
    }

}
