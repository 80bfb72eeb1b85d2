/*
 * Reads a share request from the launching intent's extras and shows a list dialog of share
 * targets; cancelling that dialog finishes the activity. The link and content depend on the share
 * type and the entry point. When an existing image path is given, the image is re-encoded as a
 * JPEG into a fixed file, and the path is pointed at that copy. The share fields are
 * package-visible, and the click listener is constructed with this activity.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialogActivity extends BaseSettingActivity implements DialogInterface.OnCancelListener {

	private String[] optionNames;
	/**
	 * Seven entries, one per option name, holding each position 0 to 6 exactly once, so it is a
	 * reordering of the dialog positions.
	 */
	int[] optionOrder;

	/**
	 * Type 2 takes the DIY branch in onCreate: the link and DIY code come from extras, and the
	 * content is replaced by a fixed string.
	 */
	int shareType;
	// 分享链接
	String shareLinkUrl;
	// 分享主题id
	long shareId;
	// 分享标题
	String shareTitle;
	// 分享内容
	String shareContent;
	// 分享图片全路径
	String shareImagePath;
	// 分享入口
	int shareFrom;
	// diy锁屏代码
	String shareDiyCode;
  /**
   * Only type 2 overwrites this, and getBoolean yields false when the extra is absent.
   */
  boolean shareSelfDiy = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception from the base setup is swallowed, so the extras are still read and the
		// dialog still opens.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			// ignore
		}
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			shareTitle = extras.getString("ShareTitle");
			shareContent = extras.getString("ShareContent");
			shareImagePath = extras.getString("ShareImagePath");
			shareId = extras.getLong("ShareId");
			shareType = extras.getInt("ShareType");
			shareFrom = extras.getInt("ShareFrom");
			// For non-DIY shares, entry point 4 supplies its own link; any other entry point gets
			// a link built from the id, so id 42 ends in "theme=42&".
			if (2 != shareType) {
				if (4 == shareFrom) {
					shareLinkUrl = extras.getString("ShareLinkUrl");
				} else {
					shareLinkUrl = "http://locker.example/?&theme=" + shareId + "&";
				}
			} else {
				shareLinkUrl = extras.getString("ShareLinkUrl");
				shareSelfDiy = extras.getBoolean("ShareSelfDiy");
				// The ShareContent extra is discarded for DIY shares and replaced by the self or
				// others string.
				shareContent = getString(shareSelfDiy ? R.string.share_self_diy : R.string.share_others_diy);
				shareDiyCode = extras.getString("ShareDiyCode");
			}
			
			if (AppFeatures.debugLog) {
				FileLogger.debug("Share", "mShareId:" + shareId + ",shareType:" + shareType + ",mShareLinkUrl:"
						+ shareLinkUrl + "sShareFrom:" + shareFrom + "sShareCode:" + shareDiyCode);
			}
		}
		
		if (!TextUtils.isEmpty(shareImagePath)) {
			FileLogger.debug("Share", "mShareImagePath:" + shareImagePath);
			File shareImage = new File(shareImagePath);
			// The image step runs only for a non-empty path to a file that exists.
			if (shareImage.exists()) {
				Bitmap bitmap = FlockerUtils.loadAssetBitmap(getApplicationContext(), shareImagePath);
				if (null != bitmap) {
					FileOutputStream fos = null;
					try {
						// The same file name in the diy directory is reused and any earlier copy
						// is deleted first. If any step throws, shareImagePath keeps the caller's
						// path.
						File shareFile = new File(FlockerUtils.getOrCreateDir("/DockLock_Full/diy/"), "diy_dev_shar.jpg");
						if (shareFile.exists()) {
							shareFile.delete();
						}
						fos = new FileOutputStream(shareFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						shareImagePath = shareFile.getPath();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != fos) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				try {
					// Failures while setting the background are swallowed so the dialog is still
					// shown.
					getWindow().setBackgroundDrawable(new BitmapDrawable(bitmap));
				} catch (Exception e) {
					// ignore
				}
			}
		}

		optionNames = new String[] { getString(R.string.share_weixin_friend),
				getString(R.string.share_weixin_friend_circle),

				getString(R.string.share_sina), getString(R.string.share_tencent),

				getString(R.string.share_qq), getString(R.string.share_qzone),

				getString(R.string.share_sms) };

		optionOrder = new int[] { 2, 3, 0, 1, 4, 5, 6 };

		DialogInterface.OnClickListener listener = new ShareDialogClickListener(this);
		// Passes -1 as the selected index. The cancel listener routes a cancel to onCancel.
		DialogHelper.createListDialog(this, getString(R.string.share_title), optionNames, null, -1, listener)
				.setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
