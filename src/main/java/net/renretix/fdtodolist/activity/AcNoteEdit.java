/*
 * Edits an existing note or creates a new one, including text shared into the app from elsewhere.
 * onCreate starts Main instead when CoreService is not running. Otherwise it builds a Note store
 * whose onMapLoaded override hands results to applyLoadedData, then runs readIntent before
 * initViews. readIntent picks the mode: 2 to create, the default, also used for shared text; 1 to
 * update when the extras carry "uid". In update mode the text is loaded by syncNote, from onResume
 * and from the sync broadcast. Leaving by back key, swipe or button saves non-empty trimmed text,
 * and saveNote closes the screen itself on success.
 */
package net.renretix.fdtodolist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import app.core.data.WhereBuilder;
import app.core.data.request.Note;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtils;

import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.renretix.fdtodolist.R;

public class AcNoteEdit extends SwipeBackActivity implements ConfirmDialog.ConfirmListener
{   private final int MAX_NOTE_LENGTH = 1000;
    private LengthLimitFilter mFilter;

    private Context context;

    /**
     * readIntent resets this to 2 on every call, so update mode holds only while the current
     * intent's extras contain "uid".
     */
    private int mode;//1=Update，2=create
    private String uid;
    /**
     * In create mode this holds shared text used to prefill the editor; in update mode it holds
     * the last loaded text, which saveNote compares against to skip unchanged updates.
     */
    private String noteText;
    private long teamId;
    /**
     * Created only in onCreate's running-service branch; every insert, update, delete and load
     * goes through it.
     */
    private Note noteStore;

    /**
     * Set by the store's onMapLoaded callback just before applyLoadedData reads it; null there
     * means the load failed.
     */
    private Map<String,String> loadedData;

    private EditText editText;
    private ImageButton convertButton;

    private LocalBroadcastManager broadcastManager;//接收同步事件

    private TextWatcher textWatcher=new TextWatcher()
    {@Override
        public void afterTextChanged(Editable editable)
        {int count=editText.getText().toString().length();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {

        }
    };

    /**
     * Shared by the button bar and the back and cancel image buttons. isFinishActivity starts
     * true, and each branch that hands closing to saveNote, deleteNote or the dialog clears it, so
     * the screen never closes twice or closes before a failed save can be retried.
     */
    private View.OnClickListener clickListener=new View.OnClickListener()
    {@Override
        public void onClick(View view)
        {String text=editText.getText().toString().trim();
            boolean isFinishActivity=true;
            switch (view.getId())
            {case R.id.button_cancel:
                 {showCancelDialog();
                     isFinishActivity=false;
                     break;
                 }
                // Empty text falls through and closes without saving; non-empty text goes to
                // saveNote, which closes only when the write succeeds or nothing changed.
                case R.id.button_back:
                {if(text.length() > 0)
                    {saveNote(text,mode);
                        isFinishActivity=false;
                    }
                    break;
                }
                //按钮栏左侧按钮：直接关闭
                case R.id.leftButton:
                {break;
                }
                // In update mode an emptied note is deleted and any other text is saved, and both
                // paths close on their own. In create mode empty text just closes, since nothing
                // was ever stored.
                case R.id.rightButton:
                {if(mode ==1)
                    {isFinishActivity=false;
                        if (text.length() == 0)
                        deleteNote();
                    else if(text.length() > 0)
                        saveNote(text, mode);
                    }
                    else
                    {if(text.length() > 0)
                        {saveNote(text,mode);
                            isFinishActivity=false;
                        }
                    }
                    break;
                }
                case R.id.button_convert:
                {convertToTask();
                    break;
                }
                // Clicks from any other view leave the screen open.
                default:isFinishActivity=false;
            }
            if(isFinishActivity)closeActivity();
        }
    };

    //响应同步完成事件
    private BroadcastReceiver syncReceiver=new BroadcastReceiver()
    {@Override
        public void onReceive(Context context, Intent intent)
        {syncNote();
        }
    };

    private SwipeBackLayout.SwipeListener swipeListener=new SwipeBackLayout.SwipeListener()
    {@Override
        public void onScrollStateChange(int state, float scrollPercent)
        {

        }

        @Override
        public void onEdgeTouch(int edgeFlag)
        {

        }

        @Override
        public void onScrollOverThreshold()
        {

        }

        // A swipe that finishes the screen saves non-empty text the same way the back key does;
        // empty text is dropped without a delete.
        @Override
        public void onBeforeFinish()
        {String text=editText.getText().toString().trim();

            if (text.length() > 0)saveNote(text, mode);
        }
    };

    //定义ConfirmDialog事件
    @Override
    public void onPositive(int code)
    {
    }

    /**
     * The dialog from showCancelDialog reaches here on its negative answer, which deletes the
     * note; deleteNote closes only if a row was removed.
     */
    @Override
    public void onNegative(int code){deleteNote();
    }


    //保存note
    private void saveNote(String text,int mode)
    {long sequence;
        // Tick value from TimeUtils, stored as the new note's sequence; updates leave the existing
        // sequence as it is.
        sequence= TimeUtils.currentTicks();

        // Create mode inserts name, sequence and team_id. A result of 0 or less counts as failure:
        // a toast is shown and the method returns, so the screen stays open with the text intact.
        if(mode == 2)
        {noteStore.putValue("name",text);
            noteStore.putValue("sequence",sequence);
            noteStore.putValue("team_id", teamId);

            long rs=noteStore.save();
            if(rs <= 0)
            {Toast.makeText(AcNoteEdit.this,R.string.info_save_failed,Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(AcNoteEdit.this,R.string.info_save_ok,Toast.LENGTH_SHORT).show();

        }
        else
        {if(!text.equals(noteText))
        {WhereBuilder wb=new WhereBuilder();
            wb.whereEquals("uid", uid);
            noteStore.putValue("name", text);

            long rs=noteStore.update(wb);
            if(rs <= 0)
            {Toast.makeText(AcNoteEdit.this,R.string.info_update_failed,Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(AcNoteEdit.this,R.string.info_update_succeeded,Toast.LENGTH_SHORT).show();
        }
        }
        // Reached after a successful insert or update, or when update mode had no change.
        closeActivity();
    }

    private void closeActivity()
    {finish();
        // Called right after finish so the exit uses the slide-out animations instead of the
        // default transition.
        overridePendingTransition(R.anim.out_to_right, R.anim.out_to_right2);
    }

    //删除便签
    private void deleteNote()
    {WhereBuilder wb=new WhereBuilder();
        wb.whereEquals("uid", uid);

        // A positive row count means the note was removed; on failure the screen stays open so the
        // user can retry.
        if(noteStore.deleteRows(wb) > 0)
        {Toast.makeText(AcNoteEdit.this,R.string.info_note_deleted,Toast.LENGTH_SHORT).show();
            closeActivity();
        }
        else
        {Toast.makeText(AcNoteEdit.this,R.string.info_failed_to_delete_note,Toast.LENGTH_SHORT).show();
        }
    }

    private void readIntent()
    {teamId=AppPrefs.getInstance().getCurrentTeamLongId();
        mode =2;
        uid="";
        noteText="";
        loadedData=null;

        String text="";
        Intent intent=getIntent();
        String action=null;

        // If reading the action throws, action stays null and the intent is handled as a plain
        // open.
        try
        {action=intent.getAction();
        }catch(Exception ex)
        {}

        boolean isFinish=false;
        if (Intent.ACTION_SEND.equals(action))
        {//处理外部来源
            // A share with no EXTRA_TEXT makes trim throw; the catch leaves text empty, so the
            // extras check below runs instead.
            try
            {text = intent.getStringExtra(Intent.EXTRA_TEXT).trim();
                while(text.endsWith("\n"))
                {text=text.substring(0,text.length()-1);
                }
            }catch(Exception ex)
            {}

            // Non-empty shared text always starts a new note prefilled with it, and the uid and
            // team_id extras are not consulted.
            if(!TextUtils.isEmpty(text))
            {mode =2;
                noteText=text;
                isFinish=true;
            }
        }

        // A "uid" extra switches to update mode; team_id is read with getInt and widened into the
        // long field.
        if(!isFinish)
        {Bundle extras=getIntent().getExtras();
            if(extras != null)
            {if(extras.containsKey("uid"))
            {mode =1;
                uid=extras.getString("uid");
            }
                if(extras.containsKey("team_id"))
                {teamId=extras.getInt("team_id");
                }
            }
        }
    }

    private void initViews()
    {CWButtonBar buttonBar=(CWButtonBar)findViewById(R.id.barMain);
        buttonBar.applyBarStyle();
        buttonBar.setButtonTexts(R.string.cancel,R.string.save);

        buttonBar.setButtonsClickListener(clickListener);

        ImageButton backButton=(ImageButton)findViewById(R.id.button_back);
        convertButton=(ImageButton)findViewById(R.id.button_convert);
        convertButton.setVisibility(View.GONE);
        ImageButton cancelButton=(ImageButton)findViewById(R.id.button_cancel);

        backButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        TextView textTitle=(TextView)findViewById(com.astuetz.R.id.title);

        editText=(EditText)findViewById(R.id.editText);
        editText.addTextChangedListener(textWatcher);

        // Edits that would push the text past MAX_NOTE_LENGTH are limited by this filter, which
        // shows the formatted message.
        mFilter=new LengthLimitFilter(this,getString(R.string.input_length_exceeds,MAX_NOTE_LENGTH),MAX_NOTE_LENGTH);

        editText.setFilters(new InputFilter[] { mFilter });

        // Create mode hides the cancel button, whose dialog leads to delete, focuses the editor
        // and places the cursor after any prefilled shared text.
        if(mode ==2)
        {textTitle.setText(R.string.newnote);
            editText.requestFocus();
            cancelButton.setVisibility(View.GONE);
            editText.setText("");

            if(!TextUtils.isEmpty(noteText))
            {editText.setText(noteText);

                int count=editText.getText().toString().length();
                editText.setSelection(count);
            }
        }
        else
        {textTitle.setText(R.string.note_editor);

            textTitle.setFocusable(true);
            textTitle.setFocusableInTouchMode(true);
            textTitle.requestFocus();
        }
    }

    //显示取消窗口
    private void showCancelDialog()
    {FragmentManager fm=getSupportFragmentManager();
        // Request code 0 is what onPositive and onNegative receive back.
        ConfirmDialog dlg= ConfirmDialog.newInstance(0, getString(R.string.confirm_cancel_msg),getString(R.string.tip),getString(R.string.cancel),getString(R.string.delete));
        dlg.show(fm, "");
    }

    private void convertToTask()
    {Toast.makeText(AcNoteEdit.this,"转换为任务",Toast.LENGTH_SHORT).show();
    }

    //响应同步完成事件
    //判断是否需要刷新数据
    private void syncNote()
    {if(mode ==1)
    {if(!TextUtils.isEmpty(uid))
    {WhereBuilder wb=new WhereBuilder();
        wb.whereEquals("uid", uid);
        noteStore.findOne(wb, true);
    }
    else
    {Toast.makeText(context,R.string.bad_note_parameter,Toast.LENGTH_SHORT).show();
        closeActivity();
    }
    }
    }

    private void applyLoadedData()
    {if(loadedData == null)
    {Toast.makeText(context,R.string.info_failed_load_note,Toast.LENGTH_LONG).show();
        closeActivity();
    }
    else
    {noteText=loadedData.get("name");
        editText.setText(noteText);
        editText.setSelection(noteText.length());
    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_note_edit);

        SwipeBackLayout layout=getSwipeBackLayout();
        layout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        layout.addSwipeListener(swipeListener);

        context=AcNoteEdit.this;

        //判断coreService是否存在，如果不存在，则重启main
        if(!CoreService.isRunning())
        {Intent intent=new Intent();

            intent.setClass(context,Main.class);

            startActivity(intent);
            finish();
        }
        else
        {teamId=AppPrefs.getInstance().getCurrentTeamLongId();

            noteStore=new Note(teamId)
            {@Override
                public void onMapLoaded(Map<String, String> map, int errorNo)
                {super.onMapLoaded(map,errorNo);

                    loadedData=map;

                    applyLoadedData();
                }
            };
            noteStore.setTransactional(true);

            // readIntent must run first, because initViews branches on mode and noteText.
            readIntent();
            initViews();

            IntentFilter iFilter=new IntentFilter();
            iFilter.addAction("net.renretix.fdtodolist.down_sync_new_data");
            broadcastManager=LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(syncReceiver,iFilter);
        }
    }

    @Override
    protected void onDestroy()
    {super.onDestroy();
        // broadcastManager is still null when onCreate took the restart branch, and the catch
        // absorbs that case.
        try
        {broadcastManager.unregisterReceiver(syncReceiver);
        }catch(Exception ex)
        {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
    {String text=editText.getText().toString().trim();

        if (text.length() > 0)saveNote(text, mode);
        else closeActivity();

        return true;
    }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {super.onNewIntent(newIntent);
        // Replacing the stored intent lets readIntent, which calls getIntent, see the new extras.
        setIntent(newIntent);
        readIntent();
        initViews();
    }

    @Override
    protected void onPause()
    {super.onPause();
        MobclickAgent.onPageEnd("NoteEdit");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {super.onResume();
        // Reloads on every resume, including the first start, which is how update mode gets its
        // text into the editor.
        syncNote();

        MobclickAgent.onPageStart("NoteEdit");
        MobclickAgent.onResume(this);
    }
}
