/*
 * Shares a fixed text and a randomly picked bundled picture to one of several targets. onCreate
 * registers the Weibo share API, creates the shared Tencent instance and wires both buttons to one
 * click listener. onTypeSelected, the ShareDialog listener callback, first writes the picture to
 * external storage with saveSharePicture. It then sends a Weibo request (1), a QZone share (2), a
 * WeChat timeline share (3) or a system chooser share (4). Weibo results come back through
 * handleWeiboResponse in onCreate or onNewIntent and end in onResponse, which shows a toast for
 * each known error code.
 */
package net.renretix.fdtodolist.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.d.ShareDialog;
import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;
import net.renretix.fdtodolist.util.thread.MainHandler;

public class TestShare extends SwipeBackActivity implements IWeiboHandler.Response,ShareDialog.ShareListener
{
	/**
	 * Null until onCreate creates it; onNewIntent and the Weibo branch of onTypeSelected use it,
	 * so they depend on onCreate having run.
	 */
	private IWeiboShareAPI weiboShareApi = null;
	/**
	 * Static, so one instance is shared by every TestShare and is replaced on each onCreate.
	 */
	static Tencent tencent;
	/**
	 * context of activity
	 */
	Context context;
	
	private View.OnClickListener clickListener = new ShareClickListener(this);
    IUiListener uiListener = new TencentUiListener(this);
    
    /**
	 * 微信分享到朋友圈
	 */
	private void shareToWeChatTimeline(String content,String filePath)
    {
    	// Lists every installed activity that accepts an image send intent, then looks for the
    	// WeChat timeline screen among them.
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent,
				0);
		ResolveInfo selectedResolveInfo = null;
		if (!resInfo.isEmpty())
		{
			for (ResolveInfo info : resInfo)
			{
				String msg = "the activity info:" + info.activityInfo.name.toLowerCase();
				// Matches by lowercase substring on either the package or the activity name; the
				// first match wins and ends the loop.
				if (info.activityInfo.packageName.toLowerCase().contains(
						"com.tencent.mm.ui.tools.sharetotimelineui")
						|| info.activityInfo.name.toLowerCase().contains(
								"com.tencent.mm.ui.tools.sharetotimelineui"))
				{
					selectedResolveInfo = info;
					break;
				}
			}
		}
		
		if (selectedResolveInfo != null)
		{
			// content must not be null, since replaceAll is called on it.
			String sharetextBeforeModify = content;
			// 去掉分享文本中的#号
			String sharetext = sharetextBeforeModify.replaceAll("#", "");

			Intent intent = new Intent(Intent.ACTION_SEND);
			// Naming the component sends the intent straight to the matched activity, with no
			// chooser.
			intent.setComponent(new ComponentName(selectedResolveInfo.activityInfo.packageName,
					selectedResolveInfo.activityInfo.name));
			intent.setType("image/*");
			// The same text goes under both this custom key and EXTRA_TEXT.
			intent.putExtra("Kdescription", sharetext);
			intent.putExtra(Intent.EXTRA_TEXT, sharetext);
			// filePath is null when saveSharePicture failed to write the file, and then only text
			// is sent.
			if (filePath != null)
			{
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
		} else
		{
			// Reached when no installed activity matched, for example when WeChat is absent.
			Toast.makeText(context, R.string.wechat_share_fail, Toast.LENGTH_SHORT).show();
		}
		
		
    }

	/**
	 * 显示分享方式选择对话框
	 */
	static void showShareChooser(TestShare share)
	{
		FragmentManager fragmentManager = share.getSupportFragmentManager();
		ShareDialog.newInstance(1).show(fragmentManager, "");
	}
    
    /**
     * Picks one of three drawables and writes it as a JPEG at quality 100 to a fixed file under
     * external storage, overwriting any earlier one. Returns that path, or null if opening or
     * writing the file throws. If decoding gives null, the path is still returned even though
     * nothing was written.
     */
    private String saveSharePicture()
	{
		Bitmap m_result = null;

		// 下面生成图片
		Resources res = getResources();
		String[] arrFinishedContents = res.getStringArray(R.array.array_finished_contents);

		double rand = Math.random();
		// Math.random() is in [0, 1), so multiplying by 3 and truncating gives 0, 1 or 2 with
		// about equal odds; for example 0.7 gives 2.1, which becomes 2 and selects dg_3.
		int dTemp = (int) (Math.random() * 3);
		if (dTemp == 0)
		{
			m_result = BitmapFactory.decodeResource(res, R.drawable.dg_1);
		} else if (dTemp == 1)
		{
			m_result = BitmapFactory.decodeResource(res, R.drawable.dg_2);
		}else
		{
			m_result = BitmapFactory.decodeResource(res, R.drawable.dg_3);
		}

		String picDir = Environment.getExternalStorageDirectory() + "/";
		String path = picDir + "gxtodo/img/rec_share" + ".jpg";

		File file = new File(picDir + "gxtodo/img/");
		// If the folder still does not exist after this, opening the stream below throws and the
		// method returns null.
		if (!file.exists())
		{
			file.mkdirs();
		}

		if (m_result != null)
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(path);
				m_result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e)
			{
				e.printStackTrace();

				path = null;
			} finally
			{
				// Covers the case where compress threw before the close inside the try block ran.
				if (fos != null)
				{
					try
					{
						fos.close();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		
		String msg = "the pic path is:" + path;
		
		return path;
	}

    /**
     * Handles the option chosen in the share dialog. The picture is saved before the switch, so it
     * is written even for unknown options, which do nothing else.
     */
    @Override
	public final void onTypeSelected(int option)
	{
		String imagePath = saveSharePicture();
		
		switch (option)
		{
		case 1:
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			
			TextObject textObject = new TextObject();
			textObject.text = "share content";
			//prepare text
	        weiboMessage.textObject = textObject;
	        
	        ImageObject imageObject = new ImageObject();
	        
	        // The image is read back from the file just written rather than kept from
	        // saveSharePicture.
	        imageObject.setImageObject(BitmapFactory.decodeFile(imagePath));
	        
	        //prepare image
	        weiboMessage.imageObject = imageObject;

			//first call sendRequest to sina weibo 
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
			        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			
			//获取assess_token
			Oauth2AccessToken oauth2AccessToken = WeiboTokenStore.readAccessToken(getApplicationContext());
			// With no stored token, an empty string is passed to sendRequest.
			String token = "";
			if (oauth2AccessToken != null)
			{
			    token = oauth2AccessToken.getToken();
			}
			
			weiboShareApi.sendRequest(this, request, authInfo, token, new WeiboShareRequestListener(this));
			
			break;
			
		case 2:
			{
				// 使用第三方方式分享到qq空间
				Intent qzoneIntent = new Intent(Intent.ACTION_SEND);
				qzoneIntent.setType("image/*");

				PackageManager pkManager = getPackageManager();
				// Same lookup as in shareToWeChatTimeline, but for any activity whose package or
				// name contains com.qzone.
				List<ResolveInfo> resInfo = pkManager.queryIntentActivities(qzoneIntent, 0);
				ResolveInfo selectedResolveInfo = null;
				if (!resInfo.isEmpty())
				{
					for (ResolveInfo info : resInfo)
					{
						String msg = "the activity info:" + info.activityInfo.name.toLowerCase();
						if (info.activityInfo.packageName.toLowerCase().contains("com.qzone")
								|| info.activityInfo.name.toLowerCase().contains("com.qzone"))
						{
							selectedResolveInfo = info;
							break;
						}
					}
				}

				// 如果未找到QQ空间的分享界面，通过bundle分享
				if (selectedResolveInfo == null)
				{

					// Fallback when no QZone activity is installed: the share is described in a
					// Bundle and handed to QzoneShareRunnable on the main thread.
					String sharetextBeforeModify = "share content";

					// 去掉分享文本中的#号
					String sharetext = sharetextBeforeModify.replaceAll("#", "");

					Bundle bundle = new Bundle();

					bundle.putInt("req_type", 1);
					
					// 分享的标题
					bundle.putString("title", "share title");
					// 分享的文本摘要
					bundle.putString("summary", sharetext);
					// 分享的跳转URL
					bundle.putString("targetUrl", "");
					// 分享的图片, 以ArrayList<String>的类型传入
					ArrayList<String> arrayList = new ArrayList<String>();
					// imagePath is added as it is, so it can be null here.
					arrayList.add(imagePath);
					bundle.putStringArrayList(
									"imageUrl",
									arrayList);

					MainHandler.getInstance().post(new QzoneShareRunnable(this,bundle));
					
					
					
				} else
				{
					String sharetextBeforeModify = "share content";

					// 去掉分享文本中的#号
					String sharetext = sharetextBeforeModify.replaceAll("#", "");

					Intent intent = new Intent(Intent.ACTION_SEND);
					// Sends directly to the matched QZone activity; the image is attached only
					// when imagePath is non-empty.
					intent.setComponent(new ComponentName(selectedResolveInfo.activityInfo.packageName,
							selectedResolveInfo.activityInfo.name));
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_TEXT, sharetext);
					// 分享图片到QQ空间
					if (!TextUtils.isEmpty(imagePath))
					{
						intent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(imagePath)));
					}

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				}
			}
			break;

		case 3:
			
			// Calls saveSharePicture a second time, so a newly chosen random picture overwrites
			// the same file before WeChat receives it; imagePath is not used here.
			shareToWeChatTimeline("share content", saveSharePicture());
			
			break;
			
		case 4:
			
		    //分享到其他地方，传递text及图片
		    try
			{
				Intent shareintent = new Intent(Intent.ACTION_SEND);
				shareintent.setType("image/*");
				shareintent.putExtra(Intent.EXTRA_TEXT, "share content");
				shareintent.putExtra(Intent.EXTRA_SUBJECT, "share title");
				shareintent.putExtra("Kdescription", "share content");
				if (imagePath != null)
				{
					shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				}
					

				// Adds read URI permission to the new-task flag so the receiving app may read the
				// image URI.
				shareintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				startActivity(Intent.createChooser(shareintent,getString(R.string.common_share)));
			} catch (Exception e)
			{
				// Any exception while building or starting the chooser ends in a generic error
				// toast.
				Toast.makeText(context, R.string.add_friends_common_error, Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_share);
        
        context = this;
        
        // 创建微博分享接口实例
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
        weiboShareApi.registerApp();
        
        // On recreation with saved state, the intent that started this activity is checked for a
        // pending Weibo response.
        if (savedInstanceState != null)
        {
            weiboShareApi.handleWeiboResponse(getIntent(), this);
        }
        
        
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        
        Button btnDIY = (Button)findViewById(R.id.btnShareDIY);
		btnDIY.setOnClickListener(clickListener);
		
		Button btnShare = (Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(clickListener);
    }
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// A share result from the Weibo client that arrives as a new intent reaches onResponse
		// through handleWeiboResponse.
		super.onNewIntent(intent);
		
		// 处理微博客户端返回的数据
		weiboShareApi.handleWeiboResponse(intent, this);
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		
		// Error codes other than 0, 1 and 2 fall through the switch with no toast.
		switch (baseResp.errCode) {
        case 0:
        	// 分享成功
        	Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,  Toast.LENGTH_SHORT).show();
            break;
        case 1:
        	// 分享取消
        	Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,  Toast.LENGTH_SHORT).show();
            break;
        case 2:
        	// 分享失败
        	Toast.makeText(this, R.string.weibosdk_demo_toast_share_failed,  Toast.LENGTH_SHORT).show();
            break;
        }
	}
	
}
