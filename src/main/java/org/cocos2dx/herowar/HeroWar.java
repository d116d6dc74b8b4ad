/*
 * Runs the game as an Android activity on top of the native engine, loading the native library,
 * wiring in analytics and update checks, and confirming before exiting on the back key. onCreate
 * stores the activity in a static field, and every static method reaches the activity through that
 * field, so those methods need onCreate to have run first. showForceUpdate hands a download URL to
 * the UpdateManager on the UI thread. getDeviceInfo packs the device ID, model, brand and
 * connected network type into a JSON string.
 */
package org.cocos2dx.herowar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class HeroWar extends Cocos2dxActivity{
	
	static{
		// Loading the library in the static initializer links the native methods before any
		// instance exists, so the native LoginCallback can be called once the class is loaded.
		System.loadLibrary("herowar");
	}
	
	/**
	 * Assigned at the start of onCreate; the static methods dereference it without a null check
	 * and throw NullPointerException if called earlier.
	 */
	public static HeroWar sharedInstance = null;
	public UpdateManager mUpdateManager = null;

    public static Object getSharedInstance(){
        return sharedInstance;
    }
 
    /**
     * Returns the subclass below so that the surface view leaves the back key to the activity.
     */
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView(this);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sharedInstance = this;
        // The order matters: sharedInstance is set above because getDeviceInfo reads it, and both
        // run before super.onCreate.
        mUpdateManager = new UpdateManager(this);	
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "云测");
		getDeviceInfo();
		super.onCreate(savedInstanceState);
		
		// Keeps the display on while the activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	public static void showLoginWindow(){
	}	
	
	public static void SetPushState(boolean isEnabled){
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public String apkDownloadUrl;
	public static void showForceUpdate(String url){
		Log.d("ForceUpate",url);
		// The URL is kept on the instance and read back inside the Runnable, which runs later on
		// the UI thread.
		sharedInstance.apkDownloadUrl = url;
		sharedInstance.runOnUiThread(new Runnable(){
			public void run(){
				sharedInstance.mUpdateManager.checkUpdateInfo(sharedInstance.apkDownloadUrl);
			}
		});
	} 
	
	
    //覆盖返回键,弹出提示信息退出游戏
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 Log.d("key DDDD", "on key \"back\" press!!!");

             //定义对话框创建类
             AlertDialog isExit = new AlertDialog.Builder(this).create();

             //对话框标题
             isExit.setTitle("系统提示");

             //对话框消息
             isExit.setMessage("确定要退出吗?");

             //按下按钮事件
             isExit.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener(){

					// Kills the whole process rather than finishing the activity.
					public void onClick(DialogInterface dialog,int which) {						
							android.os.Process.killProcess(android.os.Process.myPid());

					}
             });
             
             isExit.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
					// An empty handler; the button still closes the dialog, and the game keeps
					// running.
					public void onClick(DialogInterface dialog,int which) {
						return;					
					}  
     		});

             //显示对话框
             isExit.show();
             // Returning true consumes the back key, so the base class never sees it.
             return true;
        }       
        // Other keys go on to the base class.
        return super.onKeyUp(keyCode, event);
    }

    
    protected void onResume() {
        super.onResume();
    	TalkingDataGA.onResume(this);
	}

	
	protected void onPause() {
		super.onPause();
    	TalkingDataGA.onPause(this);
	}

	public static String getDeviceInfo() {
		JSONObject jsonString = new JSONObject();
		TelephonyManager mTm = (TelephonyManager) sharedInstance.getSystemService(Context.TELEPHONY_SERVICE); 
		// The Android ID is stored under the key "iemi".
		String imei = Settings.Secure.getString(sharedInstance.getContentResolver(),
	                Settings.Secure.ANDROID_ID); 
		
        //获取IMSI
        mTm.getSubscriberId();
        //获取MODEL
	    String model = android.os.Build.MODEL; // 手机型号
	    //获取BRAND
	    String brand = android.os.Build.BRAND;//手机品牌
	    //获取号码
	    mTm.getLine1Number();
	    
		// A null or empty Android ID is reported as "not found" so the "iemi" key always has a value.
		if(imei == null || imei.length() == 0){
			imei = "not found";
		}
		// Each put has its own try block, so a failed key doesn't stop the ones after it.
		try {
			jsonString.put("iemi", imei);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			jsonString.put("model", model);			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			jsonString.put("brand", brand);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		ConnectivityManager conMan = (ConnectivityManager) sharedInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		State mobile = null;
		State wifi = null;
		NetworkInfo netWorkInfoMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo netWorkInfoWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if (netWorkInfoMobile != null){
			mobile = netWorkInfoMobile.getState();
		}
		
		if(netWorkInfoWifi != null){
			wifi = netWorkInfoWifi.getState();
		}
		
		// Mobile is checked first, so if both networks are connected, "net" is 0. If neither is
		// connected, the key is left out.
		if (mobile == State.CONNECTED) // 移动网络 
		{
			try {
				jsonString.put("net", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(wifi == State.CONNECTED){ // wifi网络
			try {
				jsonString.put("net", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonString.toString();
	}
	

	class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
        public LuaGLSurfaceView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown (int keyCode, android.view.KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	// Left to the activity, whose onKeyUp asks before exiting.
            	return false;
            }         
            // All other keys keep the engine's default handling.
            return super.onKeyDown(keyCode, event);
        }
		        
    }

    /**
     * Declared native, so its body comes from the library loaded in the static block.
     */
    public native void LoginCallback(String json);
}
