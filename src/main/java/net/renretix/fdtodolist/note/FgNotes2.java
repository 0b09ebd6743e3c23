/*
 * Shows the current space's notes in a drag-sortable list backed by an MNote model created in
 * init. updateData queries notes for the space and the user id in DUserInfo, sorted by sequence,
 * highest first. The model returns rows through the overridden receSelectResult, which stores them
 * in data and calls updateUI to refill the adapter. Dropping a dragged row computes a new sequence
 * between its new neighbours, moves the row in the adapter and saves the value to the note with
 * the same uid.
 */
package net.renretix.fdtodolist.note;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MNote;
import cn.fenvefen.xsqlite.util.MySquence;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.telly.floatingaction.FloatingAction;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcNoteEdit;
import net.renretix.fdtodolist.adapter.UpdateListAdapter;
import net.renretix.fdtodolist.cates.CateBaseFg;
import net.renretix.fdtodolist.widget.CWEmptyView;

public class FgNotes2 extends CateBaseFg {

    private MNote mNote;
    private UpdateListAdapter adapter;

    private DragSortListView mDslv;

    private DragSortController mController;
    private FloatingAction mFloatingAction;

    public FgNotes2() {}

    /**
     * Arguments are attached only when non-null.
     */
    public static FgNotes2 newInstance(Bundle args) {
        FgNotes2 fragment = new FgNotes2();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.ez_fg_notes, container, false);
    }
    /**
     * Starts Umeng page timing under "NotesList"; onPause ends it under the same name, so the two
     * strings must match.
     */
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("NotesList");
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("NotesList");
    }

    /* Drag Sort */
    private int dragStartMode = 2;

    /**
     * With removal disabled only drag-sorting is active; removeMode matters only if this is
     * switched on.
     */
    private boolean removeEnabled = false;
    private int removeMode = DragSortController.FLING_REMOVE;

    private boolean sortEnabled = true;
    private boolean dragEnabled = true;

    /**
     * Latest query result, set by the model callback; null until the first result arrives and
     * emptied by updateUI once copied.
     */
    private ArrayList<Map<String,String>> data = null;

    @Override
    protected void init(){
        super.init();
        /* Init Data */
        mNote = new MNote(spaceId){
            @Override
            public void receSelectResult(ArrayList<Map<String,String>> rsList, int searchID){
                super.receSelectResult(rsList, searchID);
                FgNotes2.this.data = rsList;
                FgNotes2.this.updateUI();
            }
        };
        mNote.setSync(true);

        /* Init UI */
        mDslv = (DragSortListView) getView().findViewById(R.id.notelist);

        // The controller serves as both float-view manager and touch listener; drags start from
        // the drag_handle view in each row.
        mController = new DragSortController(mDslv);
        mController.setDragHandleId(R.id.drag_handle);
        mController.setClickRemoveId(R.id.click_remove);
        mController.setRemoveEnabled(removeEnabled);
        mController.setSortEnabled(sortEnabled);
        mController.setDragInitMode(dragStartMode);
        mController.setRemoveMode(removeMode);

        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);

        adapter = new UpdateListAdapter(getActivity(), R.layout.ez_at_note, new ArrayList<Map<String, String>>());
        mDslv.setAdapter(adapter);

        mDslv.setOnItemClickListener(onListItemClick);
        mDslv.setDropListener(onDrop);

        // Until a result arrives the empty view shows a loading message; updateUI swaps in the
        // empty-list tips if no rows come back.
        mDslv.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout)getView().findViewById(R.id.emptyview), null, getString(R.string.loading)));

        // Add button
        final ImageButton ibtAdd = (ImageButton) getView().findViewById(R.id.add);
        // The header button and the floating button share onibtAddClick.
        ibtAdd.setOnClickListener(onibtAddClick);
        mFloatingAction = FloatingAction.from(getActivity())
                .listenTo(mDslv)
                .colorResId(R.color.branding)
                .icon(R.drawable.icon_add)
                .in(R.id.note_rlc_floatbt)
                .listener(onibtAddClick)
                .build();
    }

    @Override
    public void updateData(){
        super.updateData();
        Condition cd = new Condition();
        Condition cd2 = new Condition().rawAdd("team_id", spaceId)
                .rawAdd("user_id", DUserInfo.getInstance().getAsStr(DUserInfo.ID));
        // The order is set before select so that rows arrive highest sequence first, which the
        // drop handler depends on.
        mNote.order("sequence desc");
        mNote.select(cd2, true);
    }

    @Override
    public void updateUI(){
        super.updateUI();
        /* Update List */
        adapter.clear();
        // addAll is used only from Honeycomb on, and older versions add rows one at a time; data
        // is then emptied, so each result is shown once.
        if (null != data){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(data);
            } else {
                for (Map<String, String> item : data) {
                    adapter.add(item);
                }
            }
            data.clear();
        }

        /* Update EmptyView*/
        if (0 == adapter.getCount())
            mDslv.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout)getView().findViewById(R.id.emptyview), R.string.tip_note_list_empty_main, R.string.tip_note_list_empty_sub));
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener(){
        @Override
        public void drop(int from, int to) {
            // Drops onto the same position are skipped. r steps from the target slot toward the
            // neighbour the item lands beside: -1 when moving up, 1 when moving down.
            if (from != to){
                Map<String,String> item = (Map) adapter.getItem(from);

                int r;
                if (from > to)
                    r = -1;
                else
                    r = 1;

                long newSequence;

                // At either end MySquence derives the value from the end row; otherwise it is the
                // midpoint of the two neighbours. Example: moving row 5 to 2 gives r = -1,
                // neighbours 1 and 2 with sequences 301 and 200, so (301+200)/2 = 250.
                if (0 == to)
                    newSequence = MySquence.getSequenceBefore(Long.parseLong(((Map<String, String>)adapter.getItem(to)).get("sequence")));
                else if (to == adapter.getCount() - 1)
                    newSequence = MySquence.getSequenceAfter(Long.parseLong(((Map<String, String>)adapter.getItem(to)).get("sequence")));
                else{
                    long pre = Long.parseLong(((Map<String, String>)adapter.getItem(to+r)).get("sequence"));
                    long nex = Long.parseLong(((Map<String, String>)adapter.getItem(to)).get("sequence"));
                    newSequence = (pre + nex )/2;
                }

                // The row is updated and moved locally, then the same value is saved to the note
                // whose uid matches.
                item.put("sequence", ""+newSequence);
                adapter.remove(item);
                adapter.insert(item, to);

                Condition cd = new Condition();
                cd.rawAdd("uid", item.get("uid"));
                mNote.setData("sequence", newSequence).update(cd);
            }
        }
    };

    /**
     * Basic operation
     */
    private View.OnClickListener onibtAddClick = new View.OnClickListener(){
        // Opens AcNoteEdit with no uid, sliding in from the bottom.
        public void onClick(View v){
            Intent i = new Intent();
            i.setClass(getActivity(),AcNoteEdit.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.stay);
        }
    };

    /**
     * Passes the tapped row's uid to AcNoteEdit under the key "uid".
     */
    private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent();
            Bundle b=new Bundle();
            b.putString("uid",((Map<String,String>)adapter.getItem(position)).get("uid"));
            i.putExtras(b);
            i.setClass(getActivity(),AcNoteEdit.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.stay);
        }
    };

    @Override
    public int getDisplayContentType(){
        return R.id.lbt_memo;
    }



}
