/*
 * Opens the site's mobile page in a Cordova WebView shell when a network is available, otherwise
 * shows a dialog whose button ends the process; the update check runs in either case. Back must be
 * pressed twice within 800 ms to exit.
 */
package net.ixrito.wkzjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import net.ixrito.update.Update;

import org.apache.cordova.DroidGap;

public class MainActivity extends DroidGap {

    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows it.
     */
    long firstTime;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
   
        if (isConn(getApplicationContext())) {
        	//设置启动页面
        	super.setIntegerProperty("splashscreen", R.drawable.splashscreen);
        	// The second argument is a delay in milliseconds during which the splash screen stays
        	// up.
        	super.loadUrl("https://www.liveclass.example/mobile?from=client_android", 6000);
        } else {
        	showNoNetworkDialog(MainActivity.this);
        }
        update();
        
    }
    
    @Override
    public void onBackPressed() {
    	long secondTime = System.currentTimeMillis();  
        if (secondTime - firstTime > 800) {  
        	Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        	firstTime = secondTime;  
        } else {  
        	System.exit(0);
        }
    }
    
    // 获得网络连接状态，返回布尔值
  	public static boolean isConn(Context context) {
  		// False when there is no active network; otherwise whether that network reports itself
  		// available.
  		boolean bisConnFlag = false;
  		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  		NetworkInfo network = conManager.getActiveNetworkInfo();
  		if (network != null) {
  			bisConnFlag = network.isAvailable();
  		}
  		return bisConnFlag;
  	}
  	
  	public static void showNoNetworkDialog(final Context context) {
  		// 提示框
  		new AlertDialog.Builder(context).setTitle("提示").setMessage("网络连接不可用，请连接网络后再打开应用。")
  				// 提示框的按钮
  				.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
  					@Override
  					public void onClick(DialogInterface dialog, int which) {
  						// Ends the whole process rather than just this activity.
  						System.exit(0);
  					}
  					
  				}).show();
  	}
  	
  	private void update()
    {
    	// Downloads go to a boiler directory on external storage; Update receives that path and
    	// the version-file URL.
    	String sdpath = Environment.getExternalStorageDirectory() + "/";
    	String mSavePath = sdpath + "boiler/";
        
    	Update updateManager = new Update(this, 
                                                      "https://www.liveclass.example/static/mobile/apk/version.xml",
                                                      mSavePath);
        updateManager.checkUpdate();
    }
}
