/*
 * Shows a swipeable guide of five pages with a dot indicator, where the last page offers actions
 * that leave the guide. init inflates four static pages plus a last page whose buttons depend on
 * whether DUserInfo holds both an email and a password. Pressing any action clears the
 * IS_FIRST_OPEN flag and asks the Main host to open the matching page. AdapterGuide serves the
 * prebuilt views by position.
 */
package net.renretix.fdtodolist.account;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.cates.CateBaseFg;

public class FgSoftGuideSplash extends CateBaseFg {

    /**
     * All five page views, in display order. It is built once in init and shared with
     * AdapterGuide.
     */
    private ArrayList<View> guideViews;

    public static FgSoftGuideSplash newInstance() {
        FgSoftGuideSplash fragment = new FgSoftGuideSplash();
        return fragment;
    }

    public FgSoftGuideSplash() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ez_fg_soft_guide_splash, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Guidance");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Guidance");
    }

    @Override
    protected void init() {
        super.init();

        guideViews = new ArrayList<View>();

        guideViews.add(getActivity().getLayoutInflater().inflate(R.layout.ez_it_soft_guide_1, null));
        guideViews.add(getActivity().getLayoutInflater().inflate(R.layout.ez_it_soft_guide_2, null));
        guideViews.add(getActivity().getLayoutInflater().inflate(R.layout.ez_it_soft_guide_3, null));
        guideViews.add(getActivity().getLayoutInflater().inflate(R.layout.ez_it_soft_guide_4, null));

        // The final page holds the three action buttons, of which at most two are shown at a time.
        View lastView = getActivity().getLayoutInflater().inflate(R.layout.ez_it_soft_guide_5, null);

        Button action1 = (Button) lastView.findViewById(R.id.bt_action1);
        Button action2 = (Button) lastView.findViewById(R.id.bt_action2);
        Button action3 = (Button) lastView.findViewById(R.id.bt_action3);

        action1.setOnClickListener(onbtClick);
        action2.setOnClickListener(onbtClick);
        action3.setOnClickListener(onbtClick);

        String email = DUserInfo.getInstance().getAsStr(DUserInfo.EMAIL);
        String pw = DUserInfo.getInstance().getPassword();
        // Both email and password non-empty shows only action3, which opens the account page.
        // Otherwise action1 for login and action2 for the other mode are shown. Example: an email
        // with an empty password counts as signed out.
        if(!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(pw)) {
            action3.setVisibility(View.VISIBLE);
            action2.setVisibility(View.GONE);
            action1.setVisibility(View.GONE);
        } else {
            action3.setVisibility(View.GONE);
            action2.setVisibility(View.VISIBLE);
            action1.setVisibility(View.VISIBLE);
        }

        guideViews.add(lastView);

        ViewPager guidePager = (ViewPager) getView().findViewById(R.id.vp_soft_guide);
        // The adapter must be set before the indicator is bound, since setViewPager needs a pager
        // that already has an adapter.
        guidePager.setAdapter(new AdapterGuide(guideViews));

        CirclePageIndicator mIndicator = (CirclePageIndicator) getView().findViewById(R.id.vpi_soft_guide);
        // 为小圆点指示器设置ViewPager
        mIndicator.setViewPager(guidePager);
    }

    private View.OnClickListener onbtClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cleared before the switch, so the flag is reset even when the host is not Main and
            // no page opens.
            DUserInfo.getInstance().set(DUserInfo.IS_FIRST_OPEN, 0);
            switch (v.getId()) {
                case R.id.bt_action2:
                    if (getActivity() != null && getActivity() instanceof Main) {
                        Main fca = (Main) getActivity();
                        fca.openModePage2();
                    }
                    break;
                case R.id.bt_action1:
                    if (getActivity() != null && getActivity() instanceof Main) {
                        Main fca = (Main) getActivity();
                        fca.openLoginPage();
                    }
                    break;
                case R.id.bt_action3:
                    if (getActivity() != null && getActivity() instanceof Main) {
                        Main fca = (Main) getActivity();
                        // The argument 4 is passed through to Main's openAccountPage as is.
                        fca.openAccountPage(4);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public class AdapterGuide extends PagerAdapter {

        /**
         * Not copied: the adapter shares the fragment's guideViews list, so changes to that list
         * reach the pager.
         */
        public List<View> mListViews;

        public AdapterGuide(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Only detaches the view from the pager. The instance stays in the list so instantiateItem
         * can add it again later.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState ignores input, because pages come from the
            // prebuilt list each time.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }
}
