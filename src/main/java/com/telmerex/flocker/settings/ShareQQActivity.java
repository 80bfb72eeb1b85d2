/*
 * Shares one scene to QQ through the Tencent SDK. It reads the title, text, link and scene id from
 * intent extras, builds the share bundle and calls shareToQQ from onCreate. The SDK's activity
 * results are passed back to it, and the activity closes itself on its second onResume, after the
 * share screen returns.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

/**
 * 用于分享到QQ的Activity类
 * 	进入方式：使用intent参数设置分享的各种属性	
 * 
 */
public class ShareQQActivity extends Activity {
		
	/**
	 * Created in onCreate and set to null in onDestroy; if it is null in onActivityResult, the
	 * catch absorbs the exception.
	 */
	public static Tencent tencent;
	private String title;
	private String content;
	private String imagePath;
	private String linkUrl;
	private int sceneId;
	private int shareType;
	/**
	 * The first resume follows creation; any later one means the user came back from the QQ share
	 * screen.
	 */
	private boolean firstResume = true;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// Passes the result to the SDK so ShareQQResultListener gets its callback. Exceptions are
			// ignored.
			tencent.onActivityResult(requestCode, resultCode, data);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {//参数初始化
		super.onCreate(savedInstanceState);
		//SDK封装的QQ分享类对象
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		Intent intent = getIntent();
		// With no extras, the strings stay null and sceneId stays 0, and 0 then goes into the
		// image address.
		if(intent.getExtras() != null){
			title = intent.getExtras().getString("ShareTitle");
			content = intent.getExtras().getString("ShareContent");
			imagePath = intent.getExtras().getString("ShareImagePath");
			linkUrl = intent.getExtras().getString("ShareLinkUrl");
			sceneId = intent.getExtras().getInt("ShareSceneId");
			shareType = intent.getExtras().getInt("ShareType");
		}
		firstResume = true;

		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", linkUrl);
		params.putString("summary", content);
		try {
			// The %1$d slot takes sceneId, so scene 7 puts "7" right after "scene" in the image
			// file name.
			params.putString("imageUrl", String.format("http://res.example/locker/share/scene%1$d_120x200.jpg", sceneId));
		} catch (NumberFormatException e) {
			params.putString("imageUrl" ,String.format("http://res.example/locker/share/scene%1$d_120x200.jpg", 1));
		}		
		tencent.shareToQQ(ShareQQActivity.this, params, new ShareQQResultListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tencent = null;
	}

	@Override
	protected void onResume() {
		// 分享界面返回后关闭本Activity
		if (firstResume) {
			firstResume = false;
		} else {
			finish();
		}
		super.onResume();
	}
}
