/*
 * Builds WeChat share requests. shareImage sends a local image with a generated thumbnail, and
 * shareWebpage sends a link with title, description and an optional thumbnail. Both use
 * compressThumb to turn a bitmap into JPEG bytes of at most 31744. Each request gets the current
 * time as its transaction and goes to the scene the caller passes.
 */
package com.telmerex.flocker.settings.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public final class WeixinUtil {
	public static void shareImage(IWXAPI wxApi, String imgPath, int scene) {
		if (null == wxApi) {
			return;
		}

        WXImageObject imageObj = new WXImageObject();
        imageObj.setImagePath(imgPath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(imgPath);
        } catch (Throwable e) {
            FileLogger.error("Flocker.Share", "send pic wx failed:", e);
        }
        // If the file cannot be decoded, nothing is sent, not even the image without a thumbnail.
        if(bm == null) {
            return;
        }
        // Scales to 200 pixels wide and keeps the aspect ratio in integer arithmetic: 1080x1920
        // gives 200 * 1920 / 1080 = 355 pixels tall. The original is recycled right after.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 200, 200 * bm.getHeight() / bm.getWidth(), true);
        bm.recycle();
        msg.thumbData = compressThumb(thumbBmp);
        if (AppFeatures.debugLog) {
            FileLogger.debug("Flocker.Share", "share pic len:" + msg.thumbData.length);
        }
 
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
		wxApi.sendReq(req);
	}
	
	public static void shareWebpage(IWXAPI wxApi, String url, String title, String content, Bitmap bitmap, int scene) {
		if (null == wxApi) {
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
        if (bitmap != null) {
            // compressThumb recycles the bitmap it is given, so the caller's bitmap cannot be used
            // after this call.
            msg.thumbData = compressThumb(bitmap);
            if (AppFeatures.debugLog) {
                FileLogger.debug("Flocker.Share", "share pic len:" + msg.thumbData.length);
            }
        }
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		wxApi.sendReq(req);
	}

    /**
     * Compresses at JPEG quality 85. When over the limit, it first scales both sides by the square
     * root of limit over size, so pixel area falls by the byte ratio, then shrinks by 0.9 per pass
     * until the result fits. Example: 62000 bytes gives sqrt(31744 / 62000) ≈ 0.716, turning
     * 200x355 into about 143x254. The input and intermediate bitmaps are recycled.
     */
    private static byte[] compressThumb(Bitmap thumbBmp) {
         // 缩略图数据超过 31744 字节时逐步缩小
        final int maxBytes = 31744;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (output.toByteArray().length > maxBytes) {
            float ratio = (float) Math.sqrt(maxBytes / (float) output.toByteArray().length);
            Matrix matrix = new Matrix();
            matrix.setScale(ratio, ratio);
            Bitmap scaled = Bitmap.createBitmap(thumbBmp, 0, 0, thumbBmp.getWidth(), thumbBmp.getHeight(), matrix, true);
            output.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, output);
            while (output.toByteArray().length > maxBytes) {
                matrix.setScale(0.9f, 0.9f);
                Bitmap next = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
                // createBitmap may return its source unchanged, so the previous bitmap is recycled
                // only when a new one was made.
                if (next != scaled) {
                    scaled.recycle();
                }
                scaled = next;
                output.reset();
                scaled.compress(Bitmap.CompressFormat.JPEG, 85, output);
            }
            scaled.recycle();
        }
        thumbBmp.recycle();

        return output.toByteArray();
    }
}
