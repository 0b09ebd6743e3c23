/*
 * Shows one location on a full-screen map with a marker. Coordinates come straight from the
 * "latitude" and "longitude" extras, or are looked up by "uid" through a Position store with a
 * synchronous query. The map view is built in code at zoom 18 centred on the point, added to the
 * layout's container, and given the marker overlay. Back button and back key share closeActivity,
 * and the pause, resume and destroy callbacks are passed on to the map view.
 */
package net.renretix.fdtodolist.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.core.data.request.Position;

import net.renretix.fdtodolist.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.util.Map;

public class AcPositionBigMap extends Activity
{private String title;
    private double latitude;
    private double longitude;

    private MapView mapView;

    private String uid;

    private View.OnClickListener backClickListener=new View.OnClickListener()
    {@Override
        public void onClick(View view)
        {switch(view.getId())
        {
            case R.id.button_back:
            {closeActivity();
                break;
            }
        }

        }
    };

    private void closeActivity()
    {finish();
        overridePendingTransition(R.anim.out_to_right, R.anim.out_to_right_map);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_position_big_map);

        // Only triggers the location permission check or request; the map is built below whatever
        // it returns.
        AcPermissionRequest.checkLocationPermissions(this);

        Bundle extras=getIntent().getExtras();
        // closeActivity only schedules finish, so onCreate still runs to the end after a missing
        // name or a failed lookup. In that case the map is built with the coordinates still at
        // their default of 0.0.
        if(extras!=null)
        {if(extras.containsKey("name"))
        {title=extras.getString("name");
        }
            else
        {closeActivity();
        }

            // Direct coordinates win over "uid". A latitude given without a longitude leaves the
            // longitude at 0.0.
            if(extras.containsKey("latitude"))
        {latitude=extras.getDouble("latitude");

                if(extras.containsKey("longitude"))
                {longitude=extras.getDouble("longitude");
                }
                String msg="lat:"+latitude+",lng:"+longitude;
            }
            else if(extras.containsKey("uid"))
            {uid=extras.getString("uid");


            // The uid lookup runs synchronously on the calling thread. A missing row, or
            // coordinates that fail to parse as doubles, closes the screen.
            BaseModel store=new Position(0L);
            WhereBuilder wb=new WhereBuilder();
            wb.whereEquals("uid", uid);

            Map<String,String> map=store.findOneSync(wb);

            if(map!=null)
            {try
            {latitude=Double.parseDouble(map.get("latitude"));
                longitude=Double.parseDouble(map.get("longitude"));
            }
                catch(Exception ex)
                {
                    closeActivity();
                }
            }
            else
            {closeActivity();
            }
            }
        }

        ImageButton backButton=(ImageButton)findViewById(R.id.button_back);
        backButton.setOnClickListener(backClickListener);

        TextView textTitle=(TextView)findViewById(R.id.title);
        textTitle.setText(title);

        // The same point is used for the camera target and for the marker, so the marker opens
        // centred on screen.
        LatLng point=new LatLng(latitude,longitude);
        //缩放级别18，中心为标注位置
        MapStatus ms=new MapStatus.Builder().zoom(18).target(point).build();
        //加载mapOptions

        BaiduMapOptions options=new BaiduMapOptions()
                                .mapStatus(ms).compassEnabled(false).zoomControlsEnabled(false);
        // The view is created from options rather than inflated, so the initial zoom and centre
        // apply from the first frame; it fills the container.
        mapView=new MapView(this, options);
        FrameLayout container=(FrameLayout)findViewById(R.id.map_container);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(mapView,params);

        BaiduMap baiduMap=mapView.getMap();
        UiSettings uiSettings=baiduMap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        // Zoom and pan gestures stay on, while rotation and tilt are off.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setCompassEnabled(true);

        //覆盖物
        BitmapDescriptor bitmap=BitmapDescriptorFactory.
                fromResource(R.drawable.mark_position_browse);
        //封装OverlayOptions
        OverlayOptions options2=new MarkerOptions().
                position(point).icon(bitmap);
        //加载覆盖物
        baiduMap.addOverlay(options2);
}

    @Override
    protected void onDestroy()
    {mapView.onDestroy();
        mapView=null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    if(keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()== 0)
    {closeActivity();
        return true;
    }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {mapView.onPause();
        super.onPause();

        MobclickAgent.onPageEnd("PositionOnMap");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {mapView.onResume();
        super.onResume();

        MobclickAgent.onPageStart("PositionOnMap");
        MobclickAgent.onResume(this);
    }
}
