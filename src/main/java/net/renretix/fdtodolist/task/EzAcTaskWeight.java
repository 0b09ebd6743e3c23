/*
 * Lets the user adjust a task's weight in steps of 5 and returns it through the activity result.
 * The weight is held as an integer in tenths and shown divided by 10 with one decimal, so 25
 * displays as 2.5. onCreate reads the weight extra, the plus and minus buttons change and redraw
 * it, and confirm returns it as weight.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import net.renretix.fdtodolist.R;

public class EzAcTaskWeight extends TaskBaseActivity {
    private Context context;
    private TextView weightView;
    /**
     * Tenths of the shown value; the click listener keeps it between 0 and 9995.
     */
    private int weight;

    private void bindButtons() {
        // 9995 is formatted as 999.5; a value of 0 is shown as 0.0.
        DecimalFormat df = new DecimalFormat("###,##0.0");
        weightView.setText(df.format(this.weight / 10f));
    }

    private void initViews() {
        setTitleText(R.string.ez_task_attr_weight);
        setBarText(net.simonvt.datepicker.R.string.cancel, R.string.ez_weight_ok);

        // Weight
        weightView = (TextView) findViewById(R.id.ez_weight_setting_view);

        ImageButton ib = (ImageButton) findViewById(R.id.ez_weight_btn_plus);
        ImageButton ib2 = (ImageButton) findViewById(R.id.ez_weight_btn_minus);
        ib.setOnClickListener(weightClickListener);
        ib2.setOnClickListener(weightClickListener);

        bindButtons();
    }

    @Override
    protected void confirm() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The weight is returned even when it is unchanged.
        bundle.putInt("weight", weight);
        intent.putExtras(bundle);
        this.setResult(Activity.RESULT_OK, intent);

        super.confirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ez settings
        setContentView(R.layout.ez_weight_setting_layout);

        context = this;

        // The caller must supply an extras bundle, which is read without a null check; without a
        // weight key the weight stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("weight")) {
            weight = extras.getInt("weight", 0);
        }

        initViews();
    }

    private View.OnClickListener weightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ez_weight_btn_plus) {
                // Plus refuses any step that would reach 10000, so 9995 is the highest value, and
                // the message shows 1000 in display units.
                if (weight + 5 >= 10000) {
                    Toast.makeText(context, getString(R.string.ez_weight_too_large, 1000), Toast.LENGTH_SHORT).show();
                } else {
                    weight += 5;
                }
            } else if (id == R.id.ez_weight_btn_minus) {
                weight -= 5;
            }

            // Minus can go below zero before this clamp: 3 becomes -2 and then 0.
            if (weight < 0) {
                weight = 0;
            }

            bindButtons();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume.
        MobclickAgent.onPageEnd("TaskAttrWeight");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TaskAttrWeight");
        MobclickAgent.onResume(this);
    }

}
