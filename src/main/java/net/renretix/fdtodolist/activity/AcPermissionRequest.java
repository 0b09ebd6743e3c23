/*
 * Static helpers that check groups of runtime permissions and either request the ones still needed
 * or show a toast, plus helpers that test and open the app's notification settings. Each group
 * check collects the denied permissions and splits them with shouldShowRequestPermissionRationale.
 * Those without a rationale flag are requested with a per-group request code, and those with one
 * only get a toast. A false result means the caller must wait, for the permission dialog, for a
 * settings screen or, in the storage check, for the user to act on the toast. The activity itself
 * only sets up its layout and status bar.
 */
package net.renretix.fdtodolist.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.util.layout.LayoutHeightFixer;
import net.renretix.fdtodolist.util.layout.WindowStyler;

import java.util.ArrayList;

public class AcPermissionRequest extends AppCompatActivity
{public static final String[] LOCATION_PERMISSIONS=new String[]
    {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] AUDIO_PERMISSIONS=new String[]
    {
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * On Android 6 and later checkFloatPermissions skips SYSTEM_ALERT_WINDOW in its loop, because
     * the overlay check before the loop already covers it.
     */
    public static final String[] FLOAT_PERMISSIONS=new String[]
    {
        Manifest.permission.SYSTEM_ALERT_WINDOW,
        Manifest.permission.WAKE_LOCK
    };

    public static final String[] STORAGE_PERMISSIONS=new String[]
    {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Assigned in onCreate and not read anywhere else in the shown code.
     */
    private Context activityRef;

    //以下检查权限相关
    public static boolean checkFloatPermissions(Activity activity)
    {ArrayList<String> denyPermissions=new ArrayList<String>();
        ArrayList<String> rationalPermissions=new ArrayList<String>();
        ArrayList<String> alertPermissions=new ArrayList<String>();

        // From Android 6 on, drawing over other apps is allowed only in system settings; a runtime
        // request can't grant it.
        boolean overlayInSettings=Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if(overlayInSettings && !Settings.canDrawOverlays(activity))
        {activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
            return false;
        }

        // Example on Android 6 or later with overlays allowed: SYSTEM_ALERT_WINDOW is skipped and
        // only WAKE_LOCK is tested.
        for(int i=0;i<FLOAT_PERMISSIONS.length;i++)
        {if(!(overlayInSettings && FLOAT_PERMISSIONS[i].equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
                && ContextCompat.checkSelfPermission(activity, FLOAT_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)
        {denyPermissions.add(FLOAT_PERMISSIONS[i]);

            String msg="ungranted permission:" + FLOAT_PERMISSIONS[i];
        }
        else
        {String msg="granted permission:" + FLOAT_PERMISSIONS[i];
        }
        }

        if(denyPermissions.size()>0)
        {for(int i=0;i<denyPermissions.size();i++)
        {if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPermissions.get(i)))
        {alertPermissions.add(denyPermissions.get(i));
        }
        else
        {rationalPermissions.add(denyPermissions.get(i));
        }
        }

            // Returns false only when a request was issued or the overlay settings opened. The
            // answer reaches the activity's onRequestPermissionsResult with code 4; codes 2 to 5
            // tell the four checks apart.
            // Permissions that only got the toast still return true.
            if(alertPermissions.size()>0)
            {int requestCode=4;

                String[] items=alertPermissions.toArray(new String[alertPermissions.size()]);

                ActivityCompat.requestPermissions(activity, items, requestCode);

                return false;
            }
            if(rationalPermissions.size()>0)
            {Toast.makeText(activity, "请在系统设置界面打开后台弹出界面和显示浮窗", Toast.LENGTH_LONG).show();
            }

            return true;
        }
        else
        {return true;
        }
    }

    /**
     * Unlike the location, audio and float checks, this returns false in the toast-only case too,
     * so callers get true only when both storage permissions are granted.
     */
    public static boolean checkStoragePermissions(Activity activity)
    {ArrayList<String> denyPermissions=new ArrayList<String>();
        ArrayList<String> rationalPermissions=new ArrayList<String>();
        ArrayList<String> alertPermissions=new ArrayList<String>();

        for(int i=0;i<STORAGE_PERMISSIONS.length;i++)
        {if(ContextCompat.checkSelfPermission(activity, STORAGE_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)
        {denyPermissions.add(STORAGE_PERMISSIONS[i]);
        }
        }

        // A request is issued with code 5 whenever at least one denied permission has no rationale
        // flag, even if the others do.
        if(denyPermissions.size()>0)
        {for(int i=0;i<denyPermissions.size();i++)
        {if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPermissions.get(i)))
        {alertPermissions.add(denyPermissions.get(i));
        }
        else
        {rationalPermissions.add(denyPermissions.get(i));
        }
        }

            if(alertPermissions.size()>0)
            {int requestCode=5;

                String[] items=alertPermissions.toArray(new String[alertPermissions.size()]);

                ActivityCompat.requestPermissions(activity, items, requestCode);

                return false;
            }
            if(rationalPermissions.size()>0)
            {Toast.makeText(activity,"请在系统设置界面打开SD卡读写权限",Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Request code 2; when the only denied permissions have a rationale flag, a toast is shown and
     * the method still returns true.
     */
    public static boolean checkLocationPermissions(Activity activity)
    {ArrayList<String> denyPermissions=new ArrayList<String>();
        ArrayList<String> rationalPermissions=new ArrayList<String>();
        ArrayList<String> alertPermissions=new ArrayList<String>();

        for(int i=0;i<LOCATION_PERMISSIONS.length;i++)
        {if(ContextCompat.checkSelfPermission(activity, LOCATION_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)
        {denyPermissions.add(LOCATION_PERMISSIONS[i]);
        }
        }

        if(denyPermissions.size()>0)
        {for(int i=0;i<denyPermissions.size();i++)
        {if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPermissions.get(i)))
        {alertPermissions.add(denyPermissions.get(i));
        }
        else
        {rationalPermissions.add(denyPermissions.get(i));
        }
        }

            if(alertPermissions.size()>0)
            {int requestCode=2;

                String[] items=alertPermissions.toArray(new String[alertPermissions.size()]);

                ActivityCompat.requestPermissions(activity, items, requestCode);

                return false;
            }
            if(rationalPermissions.size()>0)
            {Toast.makeText(activity,"请在系统设置界面打开获取位置权限",Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    //开启通知权限
    public static final boolean openNotificationSettings(Activity activity)
    {if(AcPermissionRequest.hasNotificationAccess(activity))return true;

        try
        {Intent intent=new Intent();

            // Added to the intent in every branch, so the settings screen starts in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Android 8 and later take the package through EXTRA_APP_PACKAGE. Android 5 to 7 use
            // the "app_package" and "app_uid" extras instead. Android 4.4 falls back to the app
            // details page, and so do versions 2.3 to 4.3.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                activity.startActivity(intent);
            }

            else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                activity.startActivity(intent);
            }
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            {intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
            else
            {intent.setAction(Intent.ACTION_VIEW);
                // Below Android 2.3 the app details page is opened directly by component name.
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                activity.startActivity(intent);
            }
        }catch(Exception ex)
        {String msg="notification error:"+ex.toString();

            ex.printStackTrace();

            return true;
        }

        return false;
    }

    //开启获取音频权限
    public static boolean checkAudioPermissions(Activity activity)
    {ArrayList<String> denyPermissions=new ArrayList<String>();
        ArrayList<String> rationalPermissions=new ArrayList<String>();
        ArrayList<String> alertPermissions=new ArrayList<String>();

        for(int i=0;i<AUDIO_PERMISSIONS.length;i++)
        {if(ContextCompat.checkSelfPermission(activity, AUDIO_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED)
        {denyPermissions.add(AUDIO_PERMISSIONS[i]);
        }
        }

        if(denyPermissions.size()>0)
        {for(int i=0;i<denyPermissions.size();i++)
        {if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPermissions.get(i)))
        {alertPermissions.add(denyPermissions.get(i));
        }
        else
        {rationalPermissions.add(denyPermissions.get(i));
        }
        }

            if(alertPermissions.size()>0)
            {int requestCode=3;

                String[] items=alertPermissions.toArray(new String[alertPermissions.size()]);

                ActivityCompat.requestPermissions(activity, items, requestCode);

                return false;
            }
            if(rationalPermissions.size()>0)
            {Toast.makeText(activity,"请在系统设置界面打开录音权限",Toast.LENGTH_LONG).show();
            }
        }

        return true;
    }


    //判断是否已经开启推送通知
    public final static boolean hasNotificationAccess(Activity activity)
    {int version=android.os.Build.VERSION.SDK_INT;
        NotificationManagerCompat notificationManager=NotificationManagerCompat.from(activity);

        if(version >= 26)
        {return notificationManager.getImportance()==0?false:true;
        }
        else
        {return notificationManager.areNotificationsEnabled();
        }
    }

    private void readIntentExtras()
    {Intent intent=getIntent();
        Bundle extras=intent.getExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);

        // Portrait is forced on every API level except 26.
        if(android.os.Build.VERSION.SDK_INT != 26)
        {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.ac_permission_request);

        // The height fixer is attached to the content view only when the device has a navigation
        // bar.
        if(LayoutHeightFixer.hasNavigationBar(this))
        {View v=findViewById(android.R.id.content);

            LayoutHeightFixer.attach(v);
        }

        // Content draws under a translucent status bar. When dark status bar icons cannot be set,
        // a semi-transparent black bar color is used instead.
        WindowStyler.setRootFitsSystemWindows(this, false);
        WindowStyler.makeStatusBarTranslucent(this);

        if(!WindowStyler.setDarkStatusBarIcons(this, true))
        {WindowStyler.setStatusBarColor(this, 0x55000000);
        }
        activityRef=this;

        readIntentExtras();
    }

    @Override
    protected void onDestroy()
    {super.onDestroy();
    }
}
