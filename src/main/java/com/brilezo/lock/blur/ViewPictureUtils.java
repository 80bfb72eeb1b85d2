/*
 * Locates, loads, creates and saves the bitmap files used for scene snapshots and their blurred
 * copies. gaussFile, gaussFileByName and staticViewFile build file paths inside fixed directories
 * from getOrCreateDir. loadBitmap and loadStaticView decode such a file and return null on any
 * failure. captureSharePic reads the GL surface into a bitmap, saves it as a PNG and returns its
 * path. isFresh judges a file only by its modification time.
 */
package com.brilezo.lock.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.BitmapUtils;
import com.telmerex.lib.graphics.PixelUtils;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.config.GlobalParam;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * 视图模糊辅助工具
 */
public final class ViewPictureUtils {

	/**
	 * Any Throwable, including a missing file or an out-of-memory error, is logged and gives null.
	 * BitmapFactory.decodeStream also returns null for data it cannot decode, so callers must
	 * always null-check.
	 */
	public static Bitmap loadBitmap(File file) {
		Bitmap bitmap = null;
		DataInputStream dis = null;// 数据读取流
		try {
			dis = new DataInputStream(new FileInputStream(file));
			bitmap = BitmapFactory.decodeStream(dis);// 读取数据封装至Bitmap
		} catch (Throwable t) {
			FileLogger.warn("FL.ViewPictureUtils", "Could not load gauss bitmap " + file.getAbsolutePath(), t);
		} finally {
			// dis stays null when the FileInputStream constructor throws, so only a stream that
			// was actually opened gets closed.
			if (dis != null) {
				try {
					dis.close();// 关闭读取流
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 根据对应的宽度和高度，生成相应的Bitmap。
	 * 
	 * 一般用于创建截屏后生成图片的用途！！！
	 */
	public static Bitmap createBitmap(int[] pixels, int w, int h) {
		Bitmap bitmap = null;
		try {
			// The converted array must hold at least w*h colors, or Bitmap.createBitmap throws and
			// null is returned.
			int[] tmp = PixelUtils.convertPixels(pixels, w, h);
			bitmap = Bitmap.createBitmap(tmp, w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			// 内存不足等错误时返回null
		}
		return bitmap;
	}

	/**
	 * 根据场景生成高斯效果的图片文件。
	 */
	public static File gaussFile(int id) {
		File file = FlockerUtils.getOrCreateDir("/DockLock_Full/StaticGaussView/");
		// For id 7 the name is "V_7.pic". gaussFileByName uses the same directory and pattern, so
		// id 7 and name "7" resolve to one file.
		String name = "V_" + id + ".pic";
		return new File(file, name);
	}

	/**
	 * 根据场景名称生成高斯效果的图片文件。
	 */
	public static File gaussFileByName(String name) {
		File file = FlockerUtils.getOrCreateDir("/DockLock_Full/StaticGaussView/");
		String sName = "V_" + name + ".pic";
		return new File(file, sName);
	}

	/**
	 * Capture an image of the GL surface and save it as a share picture.
	 * 
	 * @return File path, or null if no image could be created.
	 */
	public static String captureSharePic(GL10 gl) {
		String strFile = null;
		int w = GlobalParam.minScreenSize;
		int h = GlobalParam.usableHeight;
		Bitmap bmp = null;
		
		// 小屏直接截取原尺寸，否则缩小一半
		if (w <= 480) {
			int[] pixels = PixelUtils.readPixels(0, w, h, gl);
			bmp = createBitmap(pixels, w, h);
		} else {
			// Example: w 720, h 1280 gives a 360x640 bitmap. This branch builds the bitmap
			// directly, without convertPixels or the try/catch in createBitmap, so a failure here
			// reaches the caller. A width of exactly 480 still takes the full-size branch.
			int[] pixels = PixelUtils.readPixels(0, w, h, gl);
			pixels = PixelUtils.halfScale(pixels, w, h);
			bmp = Bitmap.createBitmap(pixels, w >> 1, h >> 1, Bitmap.Config.ARGB_8888);
		}

		if (bmp != null) {
			File file = FlockerUtils.getOrCreateDir("/DockLock_Full/SharePic/");
			String[] files = file.list();
			// Entries accumulate until six or more exist, and then the next capture empties the
			// folder before adding its own file.
			if(files != null && files.length > 5) {
				FileUtils.deleteContents(file);
			}
			File f = new File(file, "pic_" + System.currentTimeMillis() + ".png");
			BitmapUtils.saveToFile(bmp, f);
			// The bitmap is recycled once written, so only the returned path stays usable.
			bmp.recycle();

			strFile = f.getAbsolutePath();
		}

		return strFile;
	}

	/**
	 * 桌面的截图文件
	 */
	public static File staticViewFile(int id) {
		StringBuilder sb = new StringBuilder();
		sb.append('V');
		sb.append('_').append(id);
		// Only id 1 appends the selected scene code, giving "V_1_<code>.pic", so each chosen
		// custom scene keeps its own snapshot. Other ids map to "V_<id>.pic".
		if (1 == id) {
			sb.append('_').append(DiySceneDao.getSelectedCode(FLockerApp.appContext));
		}
		sb.append(".pic");
		File file = FlockerUtils.getOrCreateDir("/DockLock_Full/StaticView/");
		return new File(file, sb.toString());
	}

	/**
	 * 3600000 ms is one hour. File.lastModified returns 0 for a missing file, so a missing file is
	 * never fresh.
	 */
	public static boolean isFresh(File file) {
		// 一小时内有效
		return System.currentTimeMillis() - file.lastModified() < 3600000L;
	}

	/**
	 * 取出图片
	 */
	public static Bitmap loadStaticView(int id) {
		Bitmap bitmap = null;
		DataInputStream dis = null;// 数据读取流
		try {
			// The path goes through staticViewFile, so for id 1 the file read depends on the scene
			// selected at call time.
			dis = new DataInputStream(new FileInputStream(staticViewFile(id)));
			bitmap = BitmapFactory.decodeStream(dis);// 读取数据封装至Bitmap
		} catch (Throwable t) {
			FileLogger.warn("FL.ViewPictureUtils", "Could not load gauss bitmap of scene " + id, t);
		} finally {
			if (dis != null) {
				try {
					dis.close();// 关闭读取流
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 删除图片
	 */
	public static void deleteStaticView(int id) {
		// For id 1 only the file of the currently selected scene code is removed; snapshots of
		// other codes stay on disk.
		FileUtils.deleteQuietly(staticViewFile(id));
	}
}
