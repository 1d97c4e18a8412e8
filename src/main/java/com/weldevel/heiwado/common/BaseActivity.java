/*
 * Serves as the abstract base for the app's activities. onCreate registers the activity with
 * ExitApplication (onDestroy removes it), hides the title bar, records the screen size and passes
 * the activity to the application's handlerError. Subclasses supply initViews, initData and click
 * handling. The rest are shared helpers: a repeat-limiting toast, dialogs, navigation, dp/px
 * conversion, browse-history writes through app.getDb(), and three asynLoadImage variants. Those
 * variants pair an AsyncImageLoader with a tag lookup so a late image reaches only the view still
 * showing its URL. The toast fields are static, so every activity shares one Toast and its repeat
 * state.
 */
package com.weldevel.heiwado.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.vo.Product;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener{
 //定义上下文
	public Context mContext;
 //定义应用
	protected GlobalApplication app;
	//屏幕尺寸
	public int screenWidth;
	public int screenHeight;
	protected String screen_pixels;

 // 此toast是用来防止短时间内连续显示新的toast提示
	protected static Toast toast = null;
	private static String oldMsg;
	private static long oneTime = 0;
	private static long twoTime = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
		//初始化系统
		super.onCreate(savedInstanceState);
		// Must come before any content is set, so subclasses call setContentView only after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//获取屏幕的宽度和高度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		// For example, a 1080 by 1920 display gives "1080x1920".
		screen_pixels = Integer.toString(metric.widthPixels) + "x" + Integer.toString(metric.heightPixels);
		// The cast requires the manifest's application class to be GlobalApplication.
		app = (GlobalApplication) getApplication();
		if (app.handlerError != null) {
			app.handlerError.init(this);
		}
	
	}
	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
		
	}
	
	/**
	 * A new text replaces the shared toast's text and shows it. A text equal to oldMsg is shown
	 * again only if the clock has moved on since the previous call. oldMsg is not set on the very
	 * first call, so the first repeat of that text goes through the new-text branch.
	 */
	public void showToast(String str) {
		if (str == null) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
			toast.show();
			oneTime = System.currentTimeMillis();
		} else {
			twoTime = System.currentTimeMillis();
			if (str.equals(oldMsg)) {
				if (twoTime - oneTime > 0) {
					toast.show();
				}
			} else {
				oldMsg = str;
				toast.setText(str);
				toast.show();
			}
		}
		oneTime = twoTime;
	}
	
	public void showToast(int id) {
		showToast(createStrFromRes(id));
	}
	
	
	public String createStrFromRes(int id) {
		return getResources().getString(id);
	}
	
	protected abstract void initViews();
	
	protected abstract void initData();
	
	//判断主页面是否在运行
	@SuppressWarnings("deprecation")
	public boolean isMainRunning() {
		Intent mainIntent = new Intent(BaseActivity.this, MainActivity.class);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched, so this is true only when the foreground task was started
		// from MainActivity.
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);

		if (appTask.size() > 0) {
			if (appTask.get(0).baseActivity.equals(mainIntent.getComponent())) {
				return true;
			}
		}
		
		return false;
	}
	
	public String getSDCardPath(){
		// The fallback is used when external storage is not mounted; either way the path ends with
		// "/".
		String sdDir = "/sdcard/";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";// 获取根目录
			
		}
		return sdDir;
	}
	
	public void showAlert(String title, String msg) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", null).create();
		// Not cancelable, so the back key does not dismiss it; only the button closes it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	

    
	public void showConfirm(String title, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public void asynLoadImage(final AsyncImageLoader imageLoader, final View parentView, ImageView imageView, final String imageUrl, final int drawId){
		// The URL is stored as the tag before loading so the callback can find the view by tag in
		// parentView. If the view has since been reused for another URL, the lookup misses and the
		// late image is dropped.
		imageView.setTag(imageUrl);
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(
							Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null 
								&& null != imageDrawable) {
							imageViewByTag
									.setImageDrawable(imageDrawable);
						}

					}
				});

		// While the image loads, the placeholder is shown only for a positive resource id;
		// otherwise the view keeps its current image.
		if (null == cachedImage) {
			if(drawId > 0){
				imageView.setImageResource(drawId);
			}
			
		} else{
			imageView.setImageDrawable(cachedImage);
		}
		
	}
	

	//根据当前屏幕的宽度 调整
	public void asynLoadImage(final AsyncImageLoader imageLoader, final View parentView, ImageView imageView, final String imageUrl, final int drawId, final int width){
		imageView.setTag(imageUrl);
		
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(
							Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null 
								&& null != imageDrawable) {
							
							int h = imageDrawable.getIntrinsicHeight();
							int w = imageDrawable.getIntrinsicWidth();
							// For example, a 400 by 300 image with width 720 gives _h = 0.75 * 720
							// = 540.
							int _h = (int)((h*1.0/w)*width);
							
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, _h);
							lp.gravity = Gravity.CENTER_HORIZONTAL;
							// The existing top margin is kept and the other margins are set to 0.
							// This cast requires the view to sit in a LinearLayout.
							int top = ((LinearLayout.LayoutParams)imageViewByTag.getLayoutParams()).topMargin; 
							lp.setMargins(0, top, 0, 0);
							
							imageViewByTag.setLayoutParams(lp);
							imageViewByTag
									.setImageDrawable(imageDrawable);
						}

					}
				});
		
		if (null == cachedImage) {
			if(drawId > 0){
				// The placeholder's size comes from decoding the resource, so the placeholder gets
				// the same width-driven sizing as a loaded image.
				int w = BitmapFactory.decodeResource(getResources(), drawId).getWidth();
				int h = BitmapFactory.decodeResource(getResources(), drawId).getHeight();
				int _h = (int)((h*1.0/w)*width);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, _h);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				int top = ((LinearLayout.LayoutParams)imageView.getLayoutParams()).topMargin; 
				lp.setMargins(0, top, 0, 0);
				
				imageView.setLayoutParams(lp);
				imageView.setImageResource(drawId);
				
			}
			
		} else{
			
			int h = cachedImage.getIntrinsicHeight();
			int w = cachedImage.getIntrinsicWidth();
			int _h = (int)((h*1.0/w)*width);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, _h);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			int top = ((LinearLayout.LayoutParams)imageView.getLayoutParams()).topMargin; 
			lp.setMargins(0, top, 0, 0);
			
			imageView.setLayoutParams(lp);
			imageView.setImageDrawable(cachedImage);
		}
		
	}
	
	/**
	 * Renders the drawable at its intrinsic size; a non-opaque drawable gets ARGB_8888 to keep
	 * alpha, and an opaque one gets RGB_565.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) { 
	      int width = drawable.getIntrinsicWidth(); 
	      int height = drawable.getIntrinsicHeight(); 
	      Bitmap bitmap = Bitmap.createBitmap(          width, height,          drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565); 
	      Canvas canvas = new Canvas(bitmap); 
	      drawable.setBounds(0, 0, width, height); 
	      drawable.draw(canvas); 
	      return bitmap; 
	} 
	
	/**
	 * Scales the image uniformly to fit twice the given width and height; the view's layout params
	 * are left untouched.
	 */
	public void asynLoadImage(final AsyncImageLoader imageLoader, final View parentView, ImageView imageView, final String imageUrl, final int drawId, final int width, final int height){
		imageView.setTag(imageUrl);
		
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(
							Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null 
								&& null != imageDrawable) {
							int h = imageDrawable.getIntrinsicHeight();
							int w = imageDrawable.getIntrinsicWidth();
							// The smaller factor is used for both axes. For example, a 200 by 100
							// image with width and height 150 gives factors 1.5 and 3.0, so the
							// result is 300 by 150.
							float scale_w = (float)(width*2.0/w);
							float scale_h = (float)(height*2.0/h);
							if(scale_w < scale_h){
								scale_h = scale_w;
								
							}else{
								scale_w = scale_h;
							}
							
							Matrix matrix = new Matrix();
							matrix.setScale(scale_w, scale_w);
							Bitmap bmp = Bitmap.createBitmap(drawableToBitmap(imageDrawable), 0,0, w, h, matrix, true);
							
							Drawable new_bmp = new BitmapDrawable(null, bmp);
							
							imageViewByTag.setImageDrawable(new_bmp);
						}
					}
				});

		if (null == cachedImage) {
			if(drawId > 0){
				int w = BitmapFactory.decodeResource(getResources(), drawId).getWidth();
				int h = BitmapFactory.decodeResource(getResources(), drawId).getHeight();
				imageView.setImageResource(drawId);
				
			}
			
		} else{
			int h = cachedImage.getIntrinsicHeight();
			int w = cachedImage.getIntrinsicWidth();
			float scale_w = (float)(width*2.0/w);
			float scale_h = (float)(height*2.0/h);
			if(scale_w < scale_h){
				scale_h = scale_w;
			}else{
				scale_w = scale_h;
			}
			
			Matrix matrix = new Matrix();
			matrix.setScale(scale_w, scale_w);
			Bitmap bmp = Bitmap.createBitmap(drawableToBitmap(cachedImage), 0,0, w, h, matrix, true);
			
			Drawable new_bmp = new BitmapDrawable(null, bmp);
			
			imageView.setImageDrawable(new_bmp);
		}
	}
	
	public void gotoActivity(Bundle bundle, Class gotoClass){
		Intent intent = new Intent();
	    intent.setClass(mContext, gotoClass);
	    if(bundle != null){
	    	intent.putExtras(bundle);
	    }
	    mContext.startActivity(intent);
		
	}
	
	public int convertPxToDip(Context context, int pxvalue){
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero by adding plus or minus 0.5 before the int cast truncates.
		// For example, 100 px at density 1.5 gives 66.67 + 0.5, which becomes 67, and -100 px
		// gives -67.
		return (int)((pxvalue>=0?1:-1)*0.5f+pxvalue/scale);
	}
	
	public int convertDipToPx(Context context, int dipvalue){
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10 dip at density 1.5 gives 15 + 0.5, which becomes 15.
		return (int)((dipvalue>=0?1:-1)*0.5f+dipvalue*scale);
	}
	
	/**
	 * 增加浏览历史流水
	 * product 当前要添加的产品
	 */
	public void insertBrowseHistory(Product product, GoodType type) {
		if (product != null) {
			// 获取当前系统时间
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = sDateFormat.format(new java.util.Date());
			String insertId = product.Id;

			String querySql = "select * from tblBrowseHistory";
			Cursor cursor = app.getDb().queryData(querySql, null);

			// 如果已有浏览历史
			if (cursor.getCount() > 0) {
				// 根据current商品id来删除历史浏览记录
				int cursoSize = 0;

				// 最多检查最近的20条记录
				if (cursor.getCount() >= 20) {
					cursoSize = 20;
				}
				else {
					cursoSize = cursor.getCount();
				}

				// Walks backwards from the last row the query returns, so only the last 20 rows in
				// that order are checked for the product.
				cursor.moveToLast();
				for (int i = 0; i < cursoSize; i++) {
					// 删除与当前商品pro_id相同的记录
					if (insertId.equals(cursor.getString(cursor.getColumnIndex("pro_id")))) {
						// The delete matches on pro_id alone, so every row for this product goes,
						// including rows older than the 20 checked.
						app.getDb().deleteData("tblBrowseHistory", "pro_id = ?", new String[] { insertId });
					}
					cursor.moveToPrevious();
				}
				cursor.close();
			}

			// Only the insert is guarded; a failure there is logged and the history is left
			// without this product.
			try {
				// 插入最新商品
				String sql = "insert into tblBrowseHistory (pro_id,type,brand,brand_logo,name,browse_time,img_url,category) values (?,?,?,?,?,?,?,?)";
				Object[] mValue = new Object[] { 
						product.Id, 
						product.Type, 
						product.brandName,
						product.Logo,
						product.Name, 
						date,
						product.getPic_Main(),  //主图片
						type == GoodType.GOOD_TYPE_NORMAL?"0":"1",
						};
				app.getDb().execCommonSQL(sql, mValue);
			}
			catch (Exception e) {
				Log.e("db", e.toString());
			}
		}
	}
	
	
	/**
	 * 发送收藏个数广播
	 */
	public void sendCountBroadcast(Context ct, String type1, String count1) {
		// Receivers listening for the "myfocus_total_count" action read both extras as strings
		// under "type" and "count".
		Intent numIntent = new Intent();
		numIntent.setAction("myfocus_total_count");
		numIntent.putExtra("type", type1);
		numIntent.putExtra("count", count1);
		ct.sendBroadcast(numIntent);
	}
}
