/*
 * Saves an edited face bitmap to storage, and later deletes or copies those files again. saveFace
 * reads its settings from a Bundle and passes them to saveFaceBitmap. That method writes a
 * full-size image plus copies scaled by 1/1.5 and 1/2.25 under "mdpi_" and "ldpi_" names. Each
 * image is stored either as a PNG or as a PNG with its bytes reversed, and each written file is
 * copied into a scene base directory. Both writers recycle the bitmap they are handed once writing
 * ends. The resume methods delete a face's files and announce the change.
 */
package com.brilezo.lock.object.music;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyEditorListener;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.log.FileLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DiyFaceUtil {
	/**
	 * Rounds each side to the nearest pixel by adding 0.5 before truncating: 1080x1920 becomes
	 * 720x1280 at 1/1.5 and 480x853 at 1/2.25. Returns null if scaling throws or runs out of
	 * memory.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, float zoom) {
		Bitmap b;
		try {
			final float scale = zoom;
			int w = (int) (bitmap.getWidth() * scale + 0.5f);
			int h = (int) (bitmap.getHeight() * scale + 0.5f);
			b = Bitmap.createScaledBitmap(bitmap, w, h, true);
			return b;
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void copySpFile(String oldsp, String newsp) {
		String oldpath = SceneResources.getDefaultPath(oldsp);
		String newpath = SceneResources.getDefaultPath(newsp);
		renameFile(oldpath, newpath);
	}

	/**
	 * Returns false and recycles the bitmap when there is no bundle or storage is unavailable;
	 * otherwise it returns saveFaceBitmap's result. Treat the bitmap as consumed by this call.
	 */
	public static boolean saveFace(Bitmap bitmap, Bundle bundle, DiyEditorListener listener) {
		boolean ret = false;
	    
	    if (bundle == null || (!FlockerUtils.isStorageAvailable())) {
	        if (null != bitmap && !bitmap.isRecycled()) {
	            bitmap.recycle();
	        }
	        return false;
	    }
	    
		int zoom = bundle.getInt("zoom" );
		
		String path = bundle.getString("sppath");
		
		String fname = bundle.getString("spfile");
		long pid = bundle.getLong("id");
		boolean fromCam = bundle.getBoolean("decodephoto");
		boolean isTImes = bundle.getBoolean("decodedipphoto");
		// A non-empty "stylefile" marks continued editing, which suppresses the loading broadcast
		// at the end of saveFaceBitmap.
		boolean isTapContinueEdit = !TextUtils.isEmpty(bundle.getString("stylefile"));
		int buttonId = bundle.getInt("buttonId");
		long selectId = bundle.getLong("sceneId");
		String defaultCode = bundle.getString("diyCode");
		

		ret = saveFaceBitmap(bitmap, path, fname, zoom, pid, fromCam, isTImes, isTapContinueEdit, buttonId, selectId, defaultCode, listener);
		
		return ret;
	}

	/**
	 * Returns true only when the write completed. The finally block still closes the stream,
	 * recycles the bitmap and copies file into base even after a failure.
	 */
	private static boolean writeEncodedBitmap(Bitmap bitmap, File file, File base) {
		boolean runss = false;
		FileOutputStream fos = null;
		try {
			// the PNG data is stored with its byte order reversed
			byte[] bytes = DrawUtil.bitmapToPng(bitmap);
			bytes = DrawUtil.reverseBytes(bytes);
			fos = FileUtils.openOutputStream(file);
			fos.write(bytes);
			runss = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
				FileUtils.copyRecursively(file, base);
			}
		}
		return runss;
	}

	/**
	 * listener.onReset runs first and listener.onMove(buttonId) runs in finally, so onMove follows
	 * every outcome, including the early false returns. The writers swallow their own errors, so
	 * true only means these steps ran.
	 */
	private static boolean saveFaceBitmap(Bitmap bitmap, String path, String fname, int zoom, long pid, boolean fromCam, boolean isTimes, boolean isTapContinueEdit, int buttonId, long sceneId, String defaultCode, DiyEditorListener listener) {
		DiyEditorListener diyEditorListener = listener;
		try {
			if (null != diyEditorListener) {
				diyEditorListener.onReset();
			}
			
			if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fname) || bitmap == null || bitmap.isRecycled()) {
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
				return false;
			}
			
			// Strips the 5-character density prefix so derived names are not doubled:
			// "mdpi_face.sp" becomes "face.sp", giving face.sp, mdpi_face.sp and ldpi_face.sp.
			if (fname.startsWith("mdpi_") || fname.startsWith("ldpi_"))
				fname = fname.substring(5);
			
			File dir = null;
			
			if (SceneResources.isSceneUserDataPath(path)) {
				dir = SceneResources.getUserDataDir(FLockerApp.appContext);
			} else if (SceneResources.isWidgetUserDataPath(path)) {
				dir = SceneResources.getWidgetUserDataFileFromPath(path);
			}
			
			if (dir == null) {
				if (AppFeatures.debugLog)
					FileLogger.info("FL.DiySpFaceUtil", "save dir not find  path = " + path);
				if (!bitmap.isRecycled())
					bitmap.recycle();
				return false;
			}
			
			FileUtils.ensureDirectory(dir);

			File highFile = new File(dir, fname);
			
			File midFile = new File(dir, "mdpi_" + fname);
			File lowFile = new File(dir, "ldpi_" + fname);

			
			File baseFile = null;
			
			// Scene id 1 copies into the default path of defaultCode; any other id uses that
			// scene's user data file.
			if (sceneId == 1) {
				baseFile = new File(SceneResources.getDefaultPath(defaultCode));
				
			} else {
				baseFile = SceneResources.getSceneUserDataFile(String.valueOf(sceneId));
			}
			
			FileUtils.ensureDirectory(baseFile);
			

			// smaller copies for medium and low density screens
			if (isTimes) {
				// zoom 720 or more writes both copies, 480 to 719 only the low copy, and below 480
				// neither. isTimes picks byte-reversed or plain PNG.
				if (zoom >= 720)
					writeEncodedBitmap(scaleBitmap(bitmap, (1/1.5f)) , midFile, baseFile);
				
				if (zoom >= 480)
					writeEncodedBitmap(scaleBitmap(bitmap, (1/2.25f)) , lowFile, baseFile);
			} else {
				if (zoom >= 720)
					compressPng(scaleBitmap(bitmap, (1/1.5f)), midFile, baseFile);
				if (zoom >= 480)
					compressPng(scaleBitmap(bitmap, (1/2.25f)), lowFile, baseFile);
			}
			
			// The full-size image is written last because both writers recycle the bitmap they are
			// given; fromCam, not isTimes, picks its encoding.
			if (fromCam) {
				writeEncodedBitmap(bitmap, highFile, baseFile);
			} else {
				compressPng(bitmap, highFile, baseFile);
			}
	        				
			if (!isTapContinueEdit) {
				Intent intent = new Intent("com.brilezo.lock.diy.face.loading");
				intent.putExtra("id", pid);
		        FLockerApp.appContext.sendBroadcast(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
        } finally {
        	if (null != diyEditorListener) {
				diyEditorListener.onMove(buttonId);
        	}
		}
		return true;
	}
	
	/**
	 * Returns false only when dir does not exist. An empty name after prefix stripping selects
	 * every file; otherwise names containing it match, so "ldpi_clock.sp" removes clock.sp,
	 * mdpi_clock.sp and ldpi_clock.sp. Only ".sp" matches are deleted, and fgname must be
	 * non-null.
	 */
	private static boolean deleteSpFiles(File dir, String fgname) {
		if (dir.exists()) {
			boolean needdelFont = (fgname.startsWith("mdpi_") ||
					fgname.startsWith("ldpi_"));
			String fname = needdelFont ? fgname.substring(5) : fgname;
			boolean deleteall = TextUtils.isEmpty(fname);
			String[] temp = dir.list(new FaceFileFilter(deleteall, fname));
    		if (temp != null) {
    			for (final String childName : temp) {
        			if (childName.endsWith(".sp")) {
        				final File child = new File(dir, childName);
	    				FileUtils.deleteQuietly(child);
    				}
    			}
        		return true;
    		}
    		return true;
		}
		
		return false;
	}

	/**
	 * The default-path directory is cleaned, and diyScene told to drop the widget, only when the
	 * widget user data directory exists; the result reports that same condition.
	 */
	public static boolean resumeWidgetSpFile(String fname, int widgetId, String code) {
		boolean flag = false;
		if (deleteSpFiles(SceneResources.getWidgetUserDataFile(code), fname)) {
			deleteSpFiles(new File(SceneResources.getDefaultPath(code)), fname);
			if (GlobalParam.diyScene != null) {
				GlobalParam.diyScene.onRemove(widgetId);
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Like resumeWidgetSpFile but for scenes: the scene directory is cleaned and a "Resume"
	 * loading broadcast is sent only when the user data directory exists.
	 */
	public static boolean resumeSpFile(String fname, long pid, long sceneId) {
		
		boolean flag = false;
		if (AppFeatures.debugLog)
			FileLogger.warn("FL.DiySpFaceUtil", "resumeSpFile 3..........");
		File userDataDir = SceneResources.getUserDataDir(FLockerApp.appContext);
		if (deleteSpFiles(userDataDir, fname)) {
			File sceneDataDir = SceneResources.getSceneUserDataFile(String.valueOf(sceneId));
			deleteSpFiles(sceneDataDir, fname);
			
			Intent intent = new Intent("com.brilezo.lock.diy.face.loading");
			intent.putExtra("id", pid);
	        intent.putExtra("Resume", true);
	        FLockerApp.appContext.sendBroadcast(intent);
			flag = true;
		}
		
		return flag;
		
	}
	
    /**
     * When file is a directory, this throws before the try block, so the bitmap is neither
     * recycled nor copied. Otherwise it writes a PNG, for which Android ignores the quality value,
     * and then closes, recycles and copies even if compression failed.
     */
    private static void compressPng(Bitmap bitmap, File file, File base) {
        if (file.isDirectory()) {
            throw new IllegalArgumentException(
                    "failed to save the file (is a forlder):" + file.getAbsolutePath());
        }
        FileOutputStream fos = null;
        try {
	        if (!file.exists())
	        	file.createNewFile();
	        
	        fos = FileUtils.openOutputStream(file);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	        if (bitmap != null) {
	            bitmap.recycle();
	            bitmap = null;
	            	FileUtils.copyRecursively(file , base);
	        }
		}
		
    }

		public static void copySpFileTo(String oldsp, String newsp) {
			String oldpath = SceneResources.getDefaultPath(oldsp);
			String newpath = SceneResources.getWidgetUserDataPath(newsp);
			renameFile(oldpath, newpath);
		}

		private static void renameFile(String path, String newPath) {
			if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(newPath)) {
						File oldfile = new File(path);
						File newfile = new File(newPath);
						if (oldfile.exists()) {
							FileUtils.copyRecursively(oldfile, newfile);
						}
			}
		}
}
