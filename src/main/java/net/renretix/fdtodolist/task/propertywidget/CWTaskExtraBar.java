/*
 * Builds a radial menu of task action buttons for a task that already exists, and tags each button
 * with a TkEmProperty value so that one shared click listener can tell them apart. bindData
 * inflates the bar's layout and calls refresh. refreshState hides the bar for new tasks and for
 * users without permission. refreshContent runs only while the bar is visible: it creates the
 * image buttons and adds them to the ArcMenu found in the inflated layout. Team type 11 gets six
 * buttons, and every other team gets the first four. The review slot switches between two icons
 * according to the task's "status" meta value, and updateReviewIcon reapplies that choice later
 * without rebuilding the menu.
 */
package net.renretix.fdtodolist.task.propertywidget;

import net.renretix.fdtodolist.R;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.capricorn.ArcMenu;

import net.renretix.fdtodolist.task.data.TaskInfo;
import net.renretix.fdtodolist.task.data.TkEmOpenMode;
import net.renretix.fdtodolist.task.data.TkEmProperty;

public class CWTaskExtraBar extends TaskPropertyBar {

    /**
     * These fields hold the buttons made by the most recent refreshContent; only reviewButton is
     * read again later, by updateReviewIcon.
     */
    private ImageButton tagButton;
    private ImageButton positionButton;
    private ImageButton addSubTaskButton;
    private ImageButton reviewButton;
    private ImageButton alertButton;
    private ImageButton weightButton;

    /**
     * Each button reads this listener at the moment it is added to the ArcMenu, so setOnItemClick
     * has to run before refreshContent for the buttons to respond; it stays null until then.
     */
    private OnClickListener itemClickListener = null;

    public CWTaskExtraBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CWTaskExtraBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CWTaskExtraBar(Context context) {
        super(context);
    }

    @Override
    public void refreshContent() {
        // Buttons are built only while the bar is visible, so when refreshState has hidden it (a
        // new task or no permission) the menu is left empty.
        if (this.getVisibility() == View.VISIBLE) {
            // The menu is looked up by a literal resource id inside the layout that bindData
            // inflated, so bindData must have run first or this lookup finds nothing.
            ArcMenu arcMenu = (ArcMenu) findViewById(2131230966);
            // Team type 11 also gets the alert and weight buttons; the else branch builds only
            // tag, position, subtask and review/remark.
            if (taskData.getTeamType() == 11) {
                tagButton = new ImageButton(this.getContext());
                tagButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable tdrawable = getResources().getDrawable(R.drawable.icon_renwu_tag);
                // mutate gives this button its own drawable state, so the color filter below does
                // not tint other views that use the same icon resource.
                tdrawable.mutate();
                // 0xFF81D4FA is an opaque ARGB color, and SRC_IN keeps the icon's shape while
                // replacing its pixels with that color.
                tdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                tagButton.setImageDrawable(tdrawable);
                // Every item shares itemClickListener, so this tag is what identifies the action
                // of the clicked button.
                tagButton.setTag(TkEmProperty.TagBar);
                arcMenu.addItem(tagButton,itemClickListener); // 标签

                positionButton = new ImageButton(this.getContext());
                positionButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable pdrawable = getResources().getDrawable(R.drawable.icon_renwu_loc);
                pdrawable.mutate();
                pdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                positionButton.setImageDrawable(pdrawable);
                positionButton.setTag(TkEmProperty.PositionBar);
                arcMenu.addItem(positionButton,itemClickListener); // 坐标

                addSubTaskButton = new ImageButton(this.getContext());
                addSubTaskButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable sdrawable = getResources().getDrawable(R.drawable.icon_renwu_subtask);
                sdrawable.mutate();
                sdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                addSubTaskButton.setImageDrawable(sdrawable);
                addSubTaskButton.setTag(TkEmProperty.AddSubTask);
                arcMenu.addItem(addSubTaskButton,itemClickListener); // 子任务

                reviewButton = new ImageButton(this.getContext());
                reviewButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable rdrawable=null;


                    // A status of 1 selects the summary icon and the ReviewBar tag; a task with no
                    // meta fields, or any other status, gets the remark icon and RemarkBar. The
                    // null check comes first, so getMetaInt is never reached when there are no
                    // meta fields.
                    if (taskData.getMetaFields() != null && taskData.getMetaInt("status") == 1) {
                        rdrawable = getResources().getDrawable(R.drawable.icon_renwu_zongjie);
                        rdrawable.mutate();
                        rdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                        reviewButton.setImageDrawable(rdrawable);
                        reviewButton.setTag(TkEmProperty.ReviewBar);
                    } else {
                        rdrawable = getResources().getDrawable(R.drawable.icon_renwu_remark);
                        rdrawable.mutate();
                        rdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                        reviewButton.setImageDrawable(rdrawable);
                        reviewButton.setTag(TkEmProperty.RemarkBar);
                    }

                arcMenu.addItem(reviewButton,itemClickListener); // 提交

                // The alert and weight buttons exist only in the team type 11 branch, so
                // alertButton and weightButton stay unset for other teams.
                alertButton = new ImageButton(this.getContext());
                alertButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable adrawable = getResources().getDrawable(R.drawable.icon_renwu_alert);
                adrawable.mutate();
                adrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                alertButton.setImageDrawable(adrawable);
                alertButton.setTag(TkEmProperty.AlertBar);
                arcMenu.addItem(alertButton,itemClickListener); // 添加提醒

                weightButton = new ImageButton(this.getContext());
                weightButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable wdrawable = getResources().getDrawable(R.drawable.icon_renwu_weight);
                wdrawable.mutate();
                wdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                weightButton.setImageDrawable(wdrawable);
                weightButton.setTag(TkEmProperty.WeightBar);
                arcMenu.addItem(weightButton,itemClickListener); // 添加权重
            } else {
                // This branch repeats the first four buttons of the team type 11 branch, with the
                // same icons, tint and tags.
                tagButton = new ImageButton(this.getContext());
                tagButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable tdrawable = getResources().getDrawable(R.drawable.icon_renwu_tag);
                tdrawable.mutate();
                tdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                tagButton.setImageDrawable(tdrawable);
                tagButton.setTag(TkEmProperty.TagBar);
                arcMenu.addItem(tagButton,itemClickListener); // 标签

                positionButton = new ImageButton(this.getContext());
                positionButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable pdrawable = getResources().getDrawable(R.drawable.icon_renwu_loc);
                pdrawable.mutate();
                pdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                positionButton.setImageDrawable(pdrawable);
                positionButton.setTag(TkEmProperty.PositionBar);
                arcMenu.addItem(positionButton,itemClickListener); // 坐标

                addSubTaskButton = new ImageButton(this.getContext());
                addSubTaskButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable sdrawable = getResources().getDrawable(R.drawable.icon_renwu_subtask);
                sdrawable.mutate();
                sdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                addSubTaskButton.setImageDrawable(sdrawable);
                addSubTaskButton.setTag(TkEmProperty.AddSubTask);
                arcMenu.addItem(addSubTaskButton,itemClickListener); // 子任务

                reviewButton = new ImageButton(this.getContext());
                reviewButton.setBackgroundResource(R.drawable.sel_bg_arcbt);
                Drawable rdrawable=null;


                    // Uses the same status rule as the team type 11 branch: status 1 gives
                    // ReviewBar with the summary icon, and anything else gives RemarkBar with the
                    // remark icon.
                    if (taskData.getMetaFields() != null && taskData.getMetaInt("status") == 1) {
                        rdrawable = getResources().getDrawable(R.drawable.icon_renwu_zongjie);
                        rdrawable.mutate();
                        rdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                        reviewButton.setImageDrawable(rdrawable);
                        reviewButton.setTag(TkEmProperty.ReviewBar);
                    } else {
                        rdrawable = getResources().getDrawable(R.drawable.icon_renwu_remark);
                        rdrawable.mutate();
                        rdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                        reviewButton.setImageDrawable(rdrawable);
                        reviewButton.setTag(TkEmProperty.RemarkBar);
                    }

                arcMenu.addItem(reviewButton,itemClickListener); // 提交
            }
        }
    }

    @Override
    public void bindData(TaskInfo info) {
        // The parent binding runs before inflation and refresh because refreshState and
        // refreshContent both read taskData.
        super.bindData(info);
        // The bar itself is made non-clickable, so only the menu items receive clicks.
        this.setClickable(false);
        // Inflating with this view as the root attaches the layout's children, including the
        // ArcMenu, directly to the bar.
        LayoutInflater.from(this.getContext()).inflate(2131361912, this);
        refresh();
    }

    @Override
    public void refreshState() {
        // A task in New open mode, or one the user lacks permission for, hides the whole bar;
        // refreshContent then skips building buttons.
        if (taskData.getOpenMode() == TkEmOpenMode.New || !taskData.hasPermission()) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-picks the review icon and tag after the status changes, acting on the reviewButton
     * created by refreshContent instead of adding a new menu item. It does nothing while the bar
     * is hidden, and unlike refreshContent it reads the status without first checking
     * getMetaFields.
     */
    public void updateReviewIcon(){
        Drawable rdrawable=null;

        if (this.getVisibility() == View.VISIBLE) {
            if ( taskData.getMetaInt("status") == 1) {
                rdrawable = getResources().getDrawable(R.drawable.icon_renwu_zongjie);
                rdrawable.mutate();
                rdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                reviewButton.setImageDrawable(rdrawable);
                reviewButton.setTag(TkEmProperty.ReviewBar);
            } else {
                rdrawable = getResources().getDrawable(R.drawable.icon_renwu_remark);
                rdrawable.mutate();
                rdrawable.setColorFilter(0xFF81D4FA, PorterDuff.Mode.SRC_IN);
                reviewButton.setImageDrawable(rdrawable);
                reviewButton.setTag(TkEmProperty.RemarkBar);
            }
        }
    }

    @Override
    public void setOnItemClick(OnClickListener listener) {
        // Only stored; buttons already in the menu keep the listener they were given when they
        // were added.
        this.itemClickListener = listener;
    }
}
