/*
 * Copies scene resources from external storage ("/DockLock_Full/Scene<id>/") into the app's
 * private files directory, flattening each relative path by turning slashes into dots.
 * onHandleIntent picks the work from the "doaction" extra. The "copy" action first clears old
 * private files, then copies the scene folders and records the scene id and a success flag in
 * status.ini through saveStatus. saveStatus also sets LockerSettings.sceneReady, which is true
 * only when the saved id equals the one stored by setLockedSceneId. loadStatus reads the two
 * values back in the order they were written.
 */
package com.brilezo.lock.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.DebugFlags;
import com.telmerex.flocker.common.SdCardPaths;
import com.telmerex.lib.log.Logger;
import com.telmerex.lib.locker.bean.InnerFileBean;
import com.brilezo.lock.config.LockerSettings;
import com.brilezo.lock.settings.DiySettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InnerFileSynService extends IntentService{
	
	/**
	 * Guards writes to lockedSceneId; the reads in saveStatus and onHandleIntent do not take this
	 * lock and rely on the field being volatile.
	 */
	private static Object sceneLock=new Object();
	/**
	 * Starts at 0, and onHandleIntent never saves an id of 0 or less, so a save from it can only
	 * make sceneReady true once setLockedSceneId has stored that same id.
	 */
	private static volatile int lockedSceneId;
	
	
	public InnerFileSynService(){
		super(InnerFileSynService.class.getSimpleName());
	}
	
  	 private void deleteInnerFiles(){
  		 if (DebugFlags.DEBUG) {
  			 Logger.debug("FL.InnerFileSynService", "to delete the inner files..");
  		}
  		 
  		 // Lists files in the app's private files directory, the same place copyFileToApk writes
  		 // to.
  		 String[] files = fileList();
  		 if (DebugFlags.DEBUG) {
    			Logger.debug("FL.InnerFileSynService", "files size:"+( null==files?0:files.length));
		 }
  		 
  		 if(null==files){
  			 return;
  		 }
  		 for(String file:files){
  			 // Keeps "pid" and every "ConfigData*" file, so only the copies from an earlier run
  			 // are removed.
  			 if(file.equals("pid")||file.startsWith("ConfigData")){
  				 continue;
  			 }
  			 boolean ok=deleteFile(file);
  			 if (DebugFlags.DEBUG) {
  	  			Logger.debug("FL.InnerFileSynService", "del file,ok = "+ok+", name:"+file);
  	  		}
  		 }
  		 if (DebugFlags.DEBUG) {
 			Logger.debug("FL.InnerFileSynService", "the inner files have be deleted.");
 		}
  		 
  	 }
     /***服务处理*/
	 @Override
	 protected void onHandleIntent(Intent intent) {
	  	 try{
	  		 String doaction=intent.getStringExtra("doaction");
	  		 int sceneid=intent.getIntExtra("sceneid",-1);
	  		 
	  		 if (DebugFlags.DEBUG) {
	  	  			Logger.debug("FL.InnerFileSynService", "onHandleIntent sceneid:"+sceneid);
	  	  			Logger.debug("FL.InnerFileSynService", "onHandleIntent LockedScenceId:"+lockedSceneId);
	  	  			Logger.debug("FL.InnerFileSynService", "onHandleIntent doaction:"+doaction);
	    		}
	  		 // A missing "sceneid" extra reads as -1 and stops here, so no status is saved for it.
	  		 if(sceneid<=0){
	  			return ;
	  		 }
	  		 
	  	   if("copyappenddiy".equals(doaction)){
	  		   String resid=intent.getStringExtra("resid");
	  		   if(!TextUtils.isEmpty(resid)){
	  			 // With resid "abc", Scene5/abc/x.png becomes the private file "abc.x.png".
	  			 copySceneFiles(sceneid,resid+"/");
	  		   }
	  	   }else if("diy_wallpaper_add".equals(doaction)){
	  		   //表面被保存的桌面文件路径
	  		   String sd_path=intent.getStringExtra("sdurlkey");
	  		   //缩略图的路径
	  		   String thumb=intent.getStringExtra("thumb_path");
	  		   File diyRoot=SdCardPaths.getFile("/DockLock_Full/");
	  		   
	  		   if (!TextUtils.isEmpty(sd_path)) {
	  				// Keeps only the last path segment, e.g. "/sdcard/a/wall.jpg" becomes
	  				// "wall.jpg", which is then looked up under DockLock_Full/diy/ and saved as
	  				// "diy.wall.jpg".
	  				int lidx = sd_path.lastIndexOf("/");
	  				if (lidx != -1) {
	  				    sd_path = sd_path.substring(lidx + 1);
	  				}
	  			}
	  		   if (!TextUtils.isEmpty(thumb)) {
	  				int lidx = thumb.lastIndexOf("/");
	  				if (lidx != -1) {
	  				    thumb = thumb.substring(lidx + 1);
	  				}
	  			}
	  		   copyFileToApk(diyRoot, "diy/"+sd_path);
	  		   copyFileToApk(diyRoot, "diy/"+thumb);
	  		   
	  	   }else if("copy".equals(doaction)){
	          // Clearing must come before the copies below, or it would delete the files just
	          // written.
	          deleteInnerFiles();
	          /**tem是用来标记*/
	  		   File tem=null;
	  		   // Scene 1 also copies the unlock and lock-type folders named in DiySettings, the
	  		   // "110000/" folder, and any plan and diy folders on the card.
	  		   if(sceneid==1){
	  			   //当是主主题场景是，拼接解锁文件IMAGE等
	  			   DiySettings settings=new DiySettings(this.getApplicationContext());
	  			   String unlockRes=settings.getUnlockRes();
	  			   String lockType=settings.getLockType();
	  			   settings.loadDiyState();
	  			   
	  			   tem=copySceneFiles(sceneid,"IMAGE/","SCRIPT/"
	  					   ,"SPRITE/","MEDIA/",unlockRes+"/",lockType+"/","110000/");
	  			   File diy_plan_dir=SdCardPaths.getFile(LockerSettings.getUserPath()+"/DockLock_Full/diy_plan/");
	  			   if(diy_plan_dir.exists()){
	  				   copyDirectoryEntries(diy_plan_dir,"plan/");
	  			   }
	  			   if(SdCardPaths.getFile("/DockLock_Full/diy/").exists()){
	  				   // Uses the same "diy.<name>" private names that the diy_wallpaper_add
	  				   // action writes.
	  				   copyDirectoryEntries(SdCardPaths.getFile("/DockLock_Full/"),"diy/");
	  			   }
	  			   
	  		   }else{
	  			 tem=copySceneFiles(sceneid,"IMAGE/","SCRIPT/"
		  					   ,"SPRITE/","MEDIA/");
	  		   }
	  		 boolean isAvaliable=false;
	  		 // tem is non-null whenever the scene folder exists, even if single copies fail,
	  		 // because copyFileToApk only prints its errors; a missing folder saves status 0.
	  		 if(null!=tem){
	  			isAvaliable=true;
	  			//save ini just case for the normal file.
	  			copyFileToApk(tem,"res.ini");
	  			
	  			if (DebugFlags.DEBUG) {
		  			Logger.debug("FL.InnerFileSynService", "copySceneToApk success .."+sceneid);
		  		}
	  		 }
	  		saveStatus(this, sceneid, isAvaliable? 1 :0);
	  	   }else if("copy_diy_face".equals(doaction)){
	  		 // Refreshes only the sprite folder before the optional callbacks below.
	  		 copySceneFiles(sceneid,"SPRITE/");
	  		 //判断是否在底部Dialog面容预览
	  		 boolean isBootom = intent.getBooleanExtra("isBootom", false);
	  		 int buttonId = intent.getIntExtra("buttonId", -1);
	  		 String diyFaceAction = intent.getStringExtra("diy_face_action");
	  		 long id = intent.getLongExtra("diy_face_id", -1);
	  		 
	  		// Kept separate so that a failing callback still lets the broadcasts below be sent.
	  		try{
	  			 // With sceneReady true, a set buttonId (not -1) calls onButtonFaceCopied and
	  			 // otherwise onFaceCopied; with it false, only a set buttonId calls
	  			 // onFaceCopiedWhileUnlocked.
	  			 if(isBootom){
	  				copySceneFiles(sceneid,"210000/");
	  				Logger.info("Zero", "DOACTION_COPY_DIY_FACE finish ...........");
	  				 //锁屏正在开启
	  				 if(LockerSettings.sceneReady){
	  					if(LockerSettings.diyFaceCallback!=null&&buttonId!=-1){
	  						LockerSettings.diyFaceCallback.onButtonFaceCopied(buttonId);
	  					}else if(LockerSettings.diyFaceCallback != null){
	  						LockerSettings.diyFaceCallback.onFaceCopied();
	  					}
	  				 }else{
	  					if(LockerSettings.diyFaceCallback!=null&&buttonId!=-1){
	  						LockerSettings.diyFaceCallback.onFaceCopiedWhileUnlocked();
	  					}
	  				 }
	  			 }
	  		
	         }catch(Exception ex){
	        	 ex.printStackTrace();
	         }
	  		// The action string comes from the caller; the "id" extra carries diy_face_id, or -1
	  		// when it is absent.
	  		if(!TextUtils.isEmpty(diyFaceAction)){
	  			
	  			if (DebugFlags.DEBUG) {
	  	  			Logger.debug("FL.InnerFileSynService", "diyFaceAction "+diyFaceAction);
	  	  		}
	  			
	  			Intent diyFaceStartIntent = new Intent(diyFaceAction);
	  			diyFaceStartIntent.putExtra("id", id);
	  			FLockerApp.appContext.sendBroadcast(diyFaceStartIntent);
	  			FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.diy.face.close.loading"));
	  		}
	  	   }else if("copy_diy_unlock".equals(doaction)){
	  		 copySceneFiles(sceneid,"210000/");
	  	   }
	  	}catch(Exception ex){
	  		ex.printStackTrace();
	  	}

      }
	 
     /**
      * Returns the scene folder, or null when it is absent; callers treat non-null as the scene
      * being available.
      */
     private File copySceneFiles(int sceneid,String...params){
    	 File tem=null;
    	 //RootPath+filePath
  		 File uuFile=SdCardPaths.getFile("/DockLock_Full/Scene"+sceneid+"/");
  		 if(uuFile.exists()){
  			tem=uuFile;
  			copyDirectoryEntries(uuFile,params);
  			
  			if (DebugFlags.DEBUG) {
	  			Logger.debug("FL.InnerFileSynService", "copyToFile success .."+sceneid);
	  		}
  		 }
  		 return tem;
     }
	 
	 /**
	  * Reads the two ints in the order saveStatus writes them; if the file is missing or too
	  * short, the exception is printed and any fields not yet read keep the bean's initial values.
	  */
	 public static InnerFileBean loadStatus(Context context){
		 DataInputStream input=null;
		 InputStream fis=null;
		 InnerFileBean bean=new InnerFileBean();
		 try{
			  fis = context.openFileInput("status.ini");
			  input = new DataInputStream(fis);
			  bean.sceneid=input.readInt();
			  bean.status=input.readInt();
		  }catch(Exception ex){
			  ex.printStackTrace();
		  }finally{
			 try {
				 if(null!=input)input.close();
				 if(null!=fis)fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }
		 return bean;
	 }
	 /**设置即将解开的锁屏id*/
	 public static void setLockedSceneId(int sceneid){
		 // Stores the id that saveStatus compares against when deciding sceneReady.
		 synchronized (sceneLock) {
			lockedSceneId=sceneid;
		}
	 }
	 /**
	  * Mode 0 is private mode and replaces any earlier status.ini; the file holds two 4-byte ints,
	  * scene id then status.
	  */
	 public static void saveStatus(Context context,int sceneid,int staus){
		 FileOutputStream fout=null;
		 DataOutputStream output=null;
		  try{
			  fout = context.openFileOutput("status.ini", 0);
			  output = new DataOutputStream(fout);
			  output.writeInt(sceneid);
			  output.writeInt(staus);
			  
			  if(DebugFlags.DEBUG){
			     Logger.debug("FL.InnerFileSynService", "onHandleIntent sceneid: "+sceneid);
			  }
			  //当即将解开的锁屏id和最后才获取的id一致时
			  if(sceneid==lockedSceneId){
				  // With lockedSceneId 3, saving (3, 1) sets sceneReady true, (3, 0) sets it
				  // false, and any other id also sets it false.
				  LockerSettings.sceneReady = 1==staus;
			  }else{
				  LockerSettings.sceneReady = false;
			  }
		  }catch(FileNotFoundException e){
			   e.printStackTrace();
		  }catch(IOException ex){
			  ex.printStackTrace();
		  }finally{
			  try{
				  if(null!=output) output.close();
				  if(null!=fout)fout.close();
			  }catch(IOException ex){
				  ex.printStackTrace();
			  }
		  }
	 }
	 
	 
	 private void copyFileToApk(File parent, String fileName){
		 InputStream in = null;
		 FileOutputStream out = null;
		 try {
			 // ".nomedia" markers are never copied.
			 if (fileName.endsWith(".nomedia")) {
					return;
				}
			 File uuFile = new File(parent, fileName);
				// Directories are skipped, which is how copyDirectoryEntries ignores nested
				// folders.
				if (!uuFile.exists() || uuFile.isDirectory()) {
					if (DebugFlags.DEBUG) {
						Logger.debug("FL.InnerFileSynService", "copyFileIntoApkDir fail: file not exist or isdirectory.");
						Logger.debug("FL.InnerFileSynService", "copyFileIntoApkDir file path:"+uuFile.getAbsolutePath());
					}
					return;
				}
			 in = new FileInputStream(uuFile);
			 // openFileOutput rejects names with path separators, so "SPRITE/a.png" becomes the
			 // flat name "SPRITE.a.png".
			 if (fileName.indexOf("/") >= 0) {
					fileName = fileName.replace('/', '.');
			 }
			
			 if (fileName.indexOf("\\") >= 0) {
				 fileName = fileName.replace('\\', '.');
			 }
			 out = openFileOutput(fileName, 0);
			 byte[] buffer = new byte[512];
			 int readBytes = 0;
			 // read returns -1 at the end of the stream, which ends the loop; each full chunk is
			 // 512 bytes.
			 while ((readBytes = in.read(buffer)) > 0) {
				out.write(buffer, 0, readBytes);
			 }
			 
				if (DebugFlags.DEBUG) {
					Logger.debug("FL.InnerFileSynService", "copy apk file: "+fileName);
				}
		} catch (FileNotFoundException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			 try {
				if (null != in)
				in.close();
				if (null != out)
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			 }
		}
	 }
    /**
     * Each entry is a folder relative to rootPath and must end with "/", since child names are
     * appended to it directly, e.g. "IMAGE/" plus "bg.png".
     */
    private void copyDirectoryEntries(File rootPath, String...  filePaths) {
		if (filePaths == null || filePaths.length == 0) {
			return;
		}
		for (String string : filePaths) {
			if (TextUtils.isEmpty(string))continue;
			
			
		  File uuFile = new File(rootPath, string);
          if(!uuFile.exists())continue;
		
		
		 for (String name : uuFile.list()) {
			    copyFileToApk(rootPath, string+name);
		}
	 }
 }
}
