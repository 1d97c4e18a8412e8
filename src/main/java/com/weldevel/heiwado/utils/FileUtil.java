/*
 * Helps with external storage paths and directory creation. getSDCardPath caches its answer in a
 * static field. getGalleryPath and generateGalleryFileName pick the camera folder, or fall back to
 * the app cache directory.
 */
package com.weldevel.heiwado.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class FileUtil {
	
	static public String SDCardPath = null;
	
	/**
	 * 获取sdCard的真实路径
	 * @return
	 */
	static public String getSDCardPath(){
		// Computed only on the first call; later changes in mount state are not reflected.
		if(SDCardPath == null){
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
			if(sdCardExist){
				File sdDir = Environment.getExternalStorageDirectory();
				SDCardPath = sdDir.getAbsolutePath()+"/";
			}else{
				SDCardPath = "/sdcard/";
			}
		}
		return SDCardPath;
	}
	
	static public void mkDir(String path) {
		mkDir(new File(path));
	}	

	/**
	 * Every failure, including the IOExceptions thrown here, is caught below, so the method always
	 * returns normally. Callers must check the directory themselves if they need it.
	 */
	static public void mkDir(File file) {
		try {
			if (file.exists()) {
				if (!file.isDirectory()) {
					String message = "File " + file + " exists and is not a directory. Unable to create directory.";
					throw new IOException(message);
				}
			} else {
				if (!file.mkdirs()) {
					// Double-check that some other thread or process hasn't made
					// the directory in the background
					if (!file.isDirectory()) {
						String message = "Unable to create directory " + file;
						throw new IOException(message);
					}
				}
			}
		} catch (Exception e) {
			return;
		}		
	}
	
	/**
	 * 检查SD-Card是否有效
	 * @return
	 */
	static public boolean SDCardExists(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取相机内存
	 * @param contenxt
	 * @return
	 */
	static public String getGalleryPath(Context contenxt){
		String path = "";
		//sdcard is exists 
		if (SDCardExists())  {
			path = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
		} else {
			path = "/system/DCIM/Camera";
		}
		File file = new File(path);
		// When the camera folder is missing, this call tries to create it but still returns the
		// cache directory. A later call returns the camera path if mkdirs succeeded.
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
			path = contenxt.getCacheDir().toString();
		}
		return path;
	}
	
	/**
	 * 生成相机内存文件名
	 * @param contenxt
	 * @return
	 */
	static public String generateGalleryFileName(Context contenxt){
		// Only builds a random file path; no file is created.
		return getGalleryPath(contenxt) + "/" + UUID.randomUUID().toString() + ".jpg";
	}
}
