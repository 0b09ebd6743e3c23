/*
 * Lets the user pick a place on a Baidu map and save it as a Position record for a team. The map
 * centre drives the flow. Whenever the map stops moving, a reverse geocode of the centre fills the
 * pending record's address and coordinates and sets located, and any new map movement clears it.
 * Searching a typed address geocodes it and animates the map there, and the locate button asks for
 * a device fix that also recentres the map; both then reach the reverse geocode. Saving needs
 * located, no search in flight, a name, and no same-named position in the team, and then exits.
 */
package net.renretix.fdtodolist.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.umeng.analytics.MobclickAgent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.Position;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.util.SyncRequest;

import java.util.List;

/**
 * 地图定位
 */
public class AcPositionEdit extends Activity
{

	private Context			context;

	/**
	 * Default city for forward geocoding until a location fix or a reverse-geocode result replaces
	 * it.
	 */
	private String			city				= "\u5317\u4eac";

	private UiSettings		uiSettings;
	private EditText		placeEdit;
	private BaiduMap		baiduMap;
	private MapView			mapView				= null;
	private GeoCoder		geoCoder			= null;

	public LocationClient	mLocationClient		= null;
	public BDLocationListener	locationListener	= new PositionLocationListener();

	/**
	 * Pending record being edited. Each reverse geocode overwrites its address and coordinate
	 * values, and save writes whatever is pending.
	 */
	private Position		dataStore;
	private String			teamId;

	/**
	 * Name to save. A reverse geocode sets it from the typed text, the first POI or the address,
	 * and at save time non-blank typed text overrides it.
	 */
	private String			placeName			= null;
	/**
	 * True only after a successful reverse geocode of the current centre. It is cleared when the
	 * map starts moving or a new fix is requested, so save cannot pair a name with stale
	 * coordinates.
	 */
	private boolean			located				= false;
	/**
	 * Set when a forward geocode is sent and cleared when its result arrives, success or failure;
	 * save is refused while it is set.
	 */
	private boolean			searching			= false;

	// 返回上个界面
	private void exit()
	{
		// The transition override follows finish() so the slide animation applies to this close.
		this.finish();
		overridePendingTransition(R.anim.activity_2_left_in,
				R.anim.activity_2_left_out);
	}

	public class PositionLocationListener implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// A fix only recentres the map at zoom 16; the coordinates are stored later by the
			// reverse geocode that the map-status finish callback starts.
			if (location == null)
				return;
			LatLng mLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(mLatLng).zoom(16).build());
			baiduMap.animateMapStatus(u);

			city = location.getCity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_position_edit);
		this.context = AcPositionEdit.this;

		AcPermissionRequest.checkLocationPermissions(this);

		// Team comes from the current team in prefs unless the intent carries a "team_id" extra.
		teamId = AppPrefs.getInstance().getCurrentTeamId();
		Bundle b = getIntent().getExtras();
		if (null != b && b.containsKey("team_id"))
			teamId = b.getString("team_id");

		dataStore = new Position(teamId);
		dataStore.setTransactional(true);

		// 基础
		dataStore.putValue("map_type", 1);
		dataStore.putValue("coor_type", 3);
		// 分组标记
		dataStore.putValue("team_id", teamId);

		/* 保存或取消 */
		ImageButton rightBtn = (ImageButton) findViewById(R.id.payment_main_top_right_btn);

		ImageButton btnCancel = (ImageButton) findViewById(R.id.payment_main_top_left_btn);

		// One listener serves all four buttons. Cases that return keep the screen open; cases that
		// break fall through to exit().
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
				case R.id.payment_category_btn:
				{
					String keyword = placeEdit.getText().toString().trim();
					if (keyword.length() > 0)
					{
						if (!SyncRequest.isNetworkAvailable(context))
						{
							Toast.makeText(context, R.string.network_disabled,
									Toast.LENGTH_LONG).show();
							return;
						}
						// 用户手动输入地址，首先进行地址解析服务
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// The listener is set again before each request because the same geoCoder
						// also serves reverse geocoding, and both results go to geoCoderListener.
						geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
						GeoCodeOption geoCodeOption = new GeoCodeOption();
						geoCodeOption.city(city).address(keyword);
						geoCoder.geocode(geoCodeOption);
						searching = true;
						return;
					}
					Toast.makeText(context, R.string.place_search_empty,
							Toast.LENGTH_LONG).show();
					return;
				}
				case R.id.payment_financial_btn:
				{
					if (!SyncRequest.isNetworkAvailable(context))
					{
						Toast.makeText(context, R.string.network_disabled,
								Toast.LENGTH_LONG).show();
						return;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					mLocationClient.requestLocation();
					// Cleared so save waits for the reverse geocode of wherever the new fix moves
					// the map.
					located = false;
					return;
				}
				case R.id.payment_main_top_right_btn:// 保存
					if (!SyncRequest.isNetworkAvailable(context))
					{
						Toast.makeText(context, R.string.network_disabled,
								Toast.LENGTH_LONG).show();
						return;
					}
					// The length check runs before trimming. Text of only spaces makes placeName
					// empty and save is then refused, while a blank field keeps the name from the
					// last reverse geocode.
					if (placeEdit.getText().toString().length() > 0)
						placeName = placeEdit.getText().toString().trim();
					if (searching)
					{
						Toast.makeText(context, R.string.pos_searching,
								Toast.LENGTH_SHORT).show();
						return;
					} else if (located)
					{
						if (!TextUtils.isEmpty(placeName))
						{
							dataStore.putValue("name", placeName);
							// "name" was just put, so in practice this checks that a reverse
							// geocode has stored latitude and longitude.
							if (!dataStore.hasPendingValue("name") ||
									!dataStore.hasPendingValue("latitude") ||
									!dataStore.hasPendingValue("longitude"))
							{
								Toast.makeText(context, R.string.pos_required,
										Toast.LENGTH_LONG).show();
								return;
							}
							WhereBuilder wb = new WhereBuilder();
							wb.whereEquals("name", placeName);
							wb.whereEquals("team_id", teamId);
							// Names are unique per team. If a row with this name and team_id
							// exists, the save is refused and the message includes the name.
							if (dataStore.findOneSync(wb) == null)
							{
								if (dataStore.save() > 0L)
								{
									Toast.makeText(context, R.string.pos_save_done,
											Toast.LENGTH_SHORT).show();
								} else
								{
									Toast.makeText(context, R.string.pos_save_failed,
											Toast.LENGTH_SHORT).show();
									return;
								}
							} else
							{
								Toast.makeText(context, getString(R.string.pos_save_exist, placeName),
										Toast.LENGTH_SHORT).show();
								return;
							}
						} else
						{
							Toast.makeText(context, R.string.pos_name_required,
									Toast.LENGTH_LONG).show();
							return;
						}
					} else
					{
						Toast.makeText(context, R.string.place_no_located,
								Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				// Cancel saves nothing and just exits.
				case R.id.payment_main_top_left_btn:
					break;
				default:
					return;
				}
				exit();
			}
		};
		btnCancel.setOnClickListener(ocl);
		rightBtn.setOnClickListener(ocl);

		// 输入长度限制
		InputFilter[] inputFilters = new InputFilter[1];
		// The hint text is formatted with the same limit of 100 that the filter enforces.
		String println = this.getString(R.string.inputpos_filter_hint,
				100);
		inputFilters[0] = new LengthLimitFilter(this, println,
				100);
		placeEdit = (EditText) findViewById(R.id.payment_category_edit);
		placeEdit.setFilters(inputFilters);

		// 地址解析
		ImageButton btnSearch = (ImageButton) findViewById(R.id.payment_category_btn);
		btnSearch.setOnClickListener(ocl);

		// 定位
		ImageButton btnLocation = (ImageButton) findViewById(R.id.payment_financial_btn);
		btnLocation.setOnClickListener(ocl);

		mapView = (MapView) findViewById(R.id.view_mapview);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapStatusChangeListener(mapStatusListener);
		uiSettings = baiduMap.getUiSettings();
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setOverlookingGesturesEnabled(false);

		mLocationClient = new LocationClient(this); // 声明LocationClient类

		mLocationClient.registerLocationListener(locationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		// GPS, high accuracy, bd09ll coordinates and address lookup are requested; the address
		// supplies the city used for searching.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		mLocationClient.start();

		// 隐藏地图缩放控件
		int childCount = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++)
		{
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls)
			{
				zoom = child;
				break;
			}
		}
		if (zoom != null)
			zoom.setVisibility(View.GONE);

		// Created last, but the buttons and map callbacks that use it only fire after onCreate
		// returns.
		geoCoder = GeoCoder.newInstance();
		if (!SyncRequest.isNetworkAvailable(context))
			Toast.makeText(context, R.string.network_disabled,
					Toast.LENGTH_LONG).show();
	}

	// 监视地图状态变化
	private BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener()
	{
		// 手势操作地图，设置地图状态等操作导致地图状态开始改变。
		@Override
		public void onMapStatusChangeStart(MapStatus status)
		{
			// Any gesture or programmatic move invalidates the current location until the new
			// centre is reverse geocoded.
			located = false;
		}

		// 地图状态发生变化
		@Override
		public void onMapStatusChange(MapStatus status)
		{
		}

		// 地图状态改变结束，对新的中心点进行反地址解析
		@Override
		public void onMapStatusChangeFinish(MapStatus status)
		{
			// Reverse geocodes the centre where the map came to rest; this is the only path that
			// sets located to true.
			geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
			ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
			mReverseGeoCodeOption.location(status.target);
			geoCoder.reverseGeoCode(mReverseGeoCodeOption);
		}

		@Override
		public void onMapStatusChangeStart(MapStatus status, int reason)
		{
			// Same reset for the overload that also reports the reason for the change.
			located = false;
		}
	};

	@Override
	protected void onDestroy()
	{
		// Each release is wrapped separately so one failure does not skip the rest, and
		// super.onDestroy() still runs last.
		try
		{
			mLocationClient.stop();
		} catch (Exception e)
		{

		}

		try
		{
			baiduMap.setMyLocationEnabled(false);
			baiduMap = null;
		} catch (Exception e)
		{

		}

		try
		{
			mapView.onDestroy();
			mapView = null;
		} catch (Exception e)
		{

		}

		try
		{
			geoCoder.destroy();
		} catch (Exception e)
		{

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first back press closes through exit() to get the slide animation; repeats from a held
		// key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			this.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		// The MapView is forwarded the activity's pause, and the analytics page timing for
		// "PositionEdit" ends here.
		mapView.onPause();
		super.onPause();

		MobclickAgent.onPageEnd("PositionEdit");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		// Mirrors onPause: the map resumes and analytics page timing restarts.
		mapView.onResume();
		super.onResume();

		MobclickAgent.onPageStart("PositionEdit");
		MobclickAgent.onResume(this);
	}

	private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener()
	{
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
			// Cleared before checking the result so a failed search also unblocks save.
			searching = false;
			if (result == null ||
					result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				Toast.makeText(context, R.string.place_no_found,
						Toast.LENGTH_LONG).show();
			} else
			{
				// 解析完毕后，将地图视图定位到地址所在点上
				LatLng p = new LatLng(result.getLocation().latitude,
						result.getLocation().longitude);
				// Only moves the map; located and the stored coordinates come from the reverse
				// geocode that follows the move.
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(p).zoom(16).build());
				baiduMap.animateMapStatus(u);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			if (result == null ||
					result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				// On failure located is false, so save shows the not-located message until the map
				// settles somewhere that resolves.
				Toast.makeText(context, R.string.place_no_auto_located,
						Toast.LENGTH_LONG).show();
				located = false;
			} else
			{
				List<PoiInfo> pois = result.getPoiList();

				if (pois != null && !pois.isEmpty())
				{
					// The first POI name is offered as the hint, falling back to the full address.
					placeEdit.setHint(pois.get(0).name);
				} else
				{
					placeEdit.setHint(result.getAddress());
				}

				// Writes into dataStore itself. Country is always "CN", and the rest comes from
				// the address detail and the resolved location.
				BaseModel json = dataStore;
				json.putValue("country", "CN");
				json.putValue("province", result.getAddressDetail().province);
				json.putValue("city", result.getAddressDetail().city);
				json.putValue("district", result.getAddressDetail().district);
				json.putValue("latitude", result.getLocation().latitude);
				json.putValue("longitude", result.getLocation().longitude);

				// 如果用户输入不为空，那么就以用户输入为主
				// 否则，就以地址解析服务端补充返回的POI数据，为数据
				if (placeEdit.getText().toString().trim().length() > 0)
					placeName = placeEdit.getText().toString().trim();
				else if (pois != null && !pois.isEmpty())
				{
					// Reached only when the field is blank. For example, with a first POI named "
					// Park Gate " the name becomes "Park Gate" and is shown as the hint; with no
					// POIs the trimmed address is used.
					placeName = pois.get(0).name.trim();
					placeEdit.setHint(placeName);
				} else
					placeName = result.getAddress().trim();
				// Later forward searches then run in the city of the current centre.
				city = result.getAddressDetail().city;

				// Set last, after the coordinates and name are in place.
				located = true;
			}
		}
	};
}
