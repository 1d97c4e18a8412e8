/*
 * Loads images by URL off the calling thread and caches the decoded Drawables in a map of soft
 * references, which the garbage collector may clear under memory pressure. loadDrawable returns a
 * cached Drawable at once; otherwise it returns null and starts a thread that fetches through
 * CacheMgr, stores the result and posts it to a Handler, which hands it to the ImageCallback. Map
 * access is guarded by the instance lock. mContext is static, so every instance uses the context
 * of the most recently constructed loader. After ClearCache, imageCache is null and the null
 * checks make lookups and stores skip the cache.
 */
package com.weldevel.heiwado.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class AsyncImageLoader {
	
	// SoftReference是软引用，是为了更好的为了系统回收变量
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private int current_thread_count = 0;
	private static Context mContext;
	
	public AsyncImageLoader(Context context){
		mContext = context;
		
	}
	
	/**
	 * Detaches each still-live drawable from its view callback before dropping all references.
	 */
	public synchronized void ClearCache() {
		for (Iterator iter = imageCache.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();

			SoftReference<Drawable> softReference = imageCache.get(key);

			Log.v("info", "recycle drawable");

			Drawable drawable = softReference.get();

			if (drawable != null) {
				drawable.setCallback(null);
			}

			softReference.clear();
		}
		imageCache.clear();
		imageCache = null;

	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// 对外界开放的调用方法，这里就将逻辑写好了，需要做的只是调用即可
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// 如果缓存过就会直接返回图片
		if (null == imageUrl)
			return null;
		synchronized (this) {
			if (imageCache != null && imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
				// The soft reference was cleared by the collector, so the stale entry is dropped
				// and the image is fetched again.
				imageCache.remove(imageUrl);
			}
		}

		// 否则先返回null，等到任务执行完毕后再回调
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				current_thread_count--;
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				
				message.obj = null;
			}
		};

		// 新建一个任务将图片转换成Drawable 异步处理
		// 主要是通过一个线程将更新UI的操作通过sendMessage到handler中的handleMessage方法。
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// Under the lock the readers take; a cache cleared meanwhile is left alone.
				synchronized (AsyncImageLoader.this) {
					if(null != drawable && imageCache != null){
						imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					}
				}
				// A failed or skipped load still posts a message, so the callback receives a null
				// Drawable.
				Message message = handler.obtainMessage(0, drawable);				
				handler.sendMessage(message);
			}
		}.start();
		
		return null;

	}
	
	// 通过CacheMgr加载图片（缓存有效期30天），超过500KB的图片不加载
	public synchronized static Drawable loadImageFromUrl(String url){
		
		InputStream is = CacheMgr.GetResource(url, 60*60*24*30L, mContext);

		if (null == is) {
			return null;
		}
		Drawable d = null;
		try {
			// 500*1024 is 512,000; a stream whose available() reports that many bytes or more
			// yields null without being decoded.
			if (is.available() < (500*1024)) {
				d = Drawable.createFromStream(is, "src");
			}
		} catch (IOException e) {
			Log.v("error url:", url);
			e.printStackTrace();

		}
		finally {
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		return d;
		
	}


	
}
