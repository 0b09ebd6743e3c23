/*
 * Shows a five-page swipeable guide and, on its last page, buttons that hand off to account
 * screens of the hosting Main activity. initView inflates the pages and picks which last-page
 * buttons are visible from the saved email and password. It then binds a pager adapter and a
 * circle indicator to the layout returned by onCreateView. Every button press clears the
 * first-open setting before navigating, so the guide is shown only once.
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

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.core.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.space2.SpaceFragment;

/**
 * 引导界面，提示用户如何快速了解基本使用方法
 *
 */
public class GuidanceFragment extends SpaceFragment {
	/**
	 * Filled in initView with the five inflated pages in display order; the adapter holds this
	 * same list, so its order is the swipe order.
	 */
	private ArrayList<View> pages = null; //图片视图数组
	/*背景图片的装载类*/
	public class GuidePagerAdapter extends PagerAdapter {
		/**
		 * Views are created once and kept here; the adapter only attaches and detaches them and
		 * never inflates.
		 */
		public List<View> pageViews;//背景图片数组

		public GuidePagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(pageViews.get(position), 0);
			// The view was just added to the container; returning that same view makes it the
			// object later passed to isViewFromObject and destroyItem.
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(pageViews.get(position));
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Null means the pager keeps no adapter state, which is why restoreState has nothing
			// to do.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/*下一步导航事件实现*/
	private View.OnClickListener navListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Written before the switch, so the flag is cleared on any button press, even when the
			// activity is gone or is not a Main.
			AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyFirstOpen, 0);  //只显示一次
			switch (v.getId()) {
				case R.id.btn_do_register:
					// The listener can fire after the fragment detaches, when getActivity returns
					// null, so it returns early; hosts other than Main get no navigation.
					if(getActivity() == null) return;
					if(getActivity() instanceof Main) {  //打开注册页面
						((Main) getActivity()).openAccountPage(4);
					}
					break;
				case R.id.btn_do_guest_login:
					if(getActivity() == null) return;
					if(getActivity() instanceof Main) {  //打开登录页面
						((Main) getActivity()).openLoginPage();
					}
					break;
				case R.id.btn_do_guest_mode:
					if(getActivity() == null) return;
					if(getActivity() instanceof Main) {
						((Main) getActivity()).openModePage2();
					}
					break;
			}
		}
	};

	public static GuidanceFragment newInstance() {
		return new GuidanceFragment();
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		super.initView();
		pages = new ArrayList<View>();
		// getView is used below, so this must run after onCreateView has returned the layout;
		// pages are inflated without a parent and attached later by the adapter.
		View page1 = getActivity().getLayoutInflater().inflate(R.layout.guide_page_1, null);
		pages.add(page1);
		View page2 = getActivity().getLayoutInflater().inflate(R.layout.guide_page_2, null);
		pages.add(page2);
		View page3 = getActivity().getLayoutInflater().inflate(R.layout.guide_page_3, null);
		pages.add(page3);
		View page4 = getActivity().getLayoutInflater().inflate(R.layout.guide_page_4, null);
		pages.add(page4);
		View lastPage = getActivity().getLayoutInflater().inflate(R.layout.guide_page_5, null);
		final Button btn_do_register = (Button) lastPage.findViewById(R.id.btn_do_register);
		final Button btn_do_guest_mode = (Button) lastPage.findViewById(R.id.btn_do_guest_mode);
		final Button btn_do_guest_login = (Button) lastPage.findViewById(R.id.btn_do_guest_login);
		btn_do_register.setOnClickListener(navListener);
		btn_do_guest_mode.setOnClickListener(navListener);
		btn_do_guest_login.setOnClickListener(navListener);
		
		String email = AppPrefs.getInstance().getString(AppPrefs.keyEmail);  //用户名
		String password = AppPrefs.getInstance().getPassword();  //密码
		// Both values must be non-empty. For example, a saved email with an empty password takes
		// the else branch and shows the guest and login buttons.
		if(!TextUtils.isEmpty(email)
				&& !TextUtils.isEmpty(password)) {
			//用户名和密码都已保存，只显示注册按钮
			btn_do_register.setVisibility(View.VISIBLE);
			btn_do_guest_mode.setVisibility(View.GONE);
			btn_do_guest_login.setVisibility(View.GONE);
		} else {
			//否则显示游客和登录按钮
			btn_do_register.setVisibility(View.GONE);
			btn_do_guest_mode.setVisibility(View.VISIBLE);
			btn_do_guest_login.setVisibility(View.VISIBLE);
		}
		// Added only after its buttons are configured, making it index 4, the final swipe.
		pages.add(lastPage);
		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.vp_pager_container);
		viewPager.setAdapter(new GuidePagerAdapter(pages));
		CirclePageIndicator pageStrip = (CirclePageIndicator) getView().findViewById(R.id.ip_circle_strip);
		// The indicator reads its page count from the pager's adapter, so it is linked only after
		// setAdapter.
		pageStrip.setViewPager(viewPager);
	}

	/**
	 * 界面形成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guidance, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so the analytics agent records the time spent on
		// this page.
		MobclickAgent.onPageEnd("Guidance");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Guidance");
	}
}
