/*
 * Sets up location support when the application process starts: onCreate builds a
 * com.baidu.location.e for this application and passes locationCallback to its b method, while a
 * listener and a data string can be stored from outside.
 */
package com.brilezo.lock.wether;

import android.app.Application;
import android.os.Process;
import android.util.Log;

public class BaiduLocation extends Application {
    // 定位相关声明
	public com.baidu.location.e locationClient = null; // 定位Client
    /**
     * Built during field initialization with this application as its argument, so it already
     * exists when onCreate hands it to the client.
     */
    public LocationCallback locationCallback = new LocationCallback(this); // 定位回调类
    private boolean initialized=false;
    private String data;
    LocationListener listener;
    public static int sequence = 0;

	public final void setListener(LocationListener l) {
		listener = l;
	}

	public final void setData(String string) {
		try {
			data = string;
			Log.d("Location", "mData: "+ data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate() {
		if (!initialized) {
			locationClient = new com.baidu.location.e(this);
			locationClient.b(locationCallback);
		    super.onCreate();
		    Log.d("Location", "... ===Application onCreate... pid=" + Process.myPid());
		    
		}
	}

}
