/*
 * Screen for a QR-code business card that can save a picture to the device and open a share
 * dialog. The save button first checks the target file: if it already exists, it only shows the
 * path; otherwise it shows a progress dialog and starts a thread. That thread decodes a drawable,
 * writes it as JPEG through saveFile, and posts an empty message to messageHandler. The handler
 * then dismisses the dialog and shows the result text, which the worker left in the shared message
 * field. The share button builds one JSON template string and hands it to GoSharesDialog under six
 * keys.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.GoSharesDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 
 * ClassName: MaxCardActivity
 *  二维码名片
 */
public class MaxCardActivity extends BaseActivity {
	public static final int REQUEST_FOR_CMD_DIMENSIONALCODE = 111;
	private String moreUrl = "";
	/**
	 * 文件路径地址.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/DCIM/camera/";

	private LinearLayout parentView;
	private ImageView imageView;
	private TextView text;
	MediaScannerConnection msc = null;

	private String fileName;
	/**
	 * Written on the save thread just before the handler message is sent, then read in
	 * handleMessage.
	 */
	private String message; // 保存成功或失败的消息

	private Bitmap bitmap; // 保存图片的Bitmap
	private File myCaptureFile; // 保存的图片文件
	private String imageUrl;

	private ProgressDialog progressDialog = null; // 保存图片时的等待效果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_maxcard);
		// The same name is used by the exists check in onClick and by saveFile, so both look at
		// one file.
		fileName = "maxcard.jpg";
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		// Server base address plus a fixed path; used only as the imgsrc field of the share
		// template.
		imageUrl = app.getAppConfig().getRestfulServerIP() + "wap/DownLoad/icon_code_pht.jpg";
		
		TextView title = (TextView) findViewById(R.id.top_center_title);
        title.setText("二维码名片");
        TextView reBack = (TextView) findViewById(R.id.top_left_btn);
        reBack.setOnClickListener(this);
        
		parentView = (LinearLayout) findViewById(R.id.ly_box);
		imageView = (ImageView) findViewById(R.id.iv_maxcard_img);
		text = (TextView) findViewById(R.id.tv_maxcard_content);

		findViewById(R.id.iv_more_saveimg).setOnClickListener(this);
		findViewById(R.id.iv_more_shareimg).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.iv_more_saveimg: // 保存图片
			// 判断是否已经保存
			File savedFile = new File(ALBUM_PATH, fileName);
			// Once the file exists, later taps only report its path, so deleting the file is what
			// allows a fresh save.
			if (!savedFile.exists()) {
				progressDialog = ProgressDialog.show(this, "保存图片", "图片正在保存中，请稍等...", true);
				// Decoding and writing happen off the UI thread, and the result comes back through
				// messageHandler.
				new Thread(saveFileRunnable).start();
			} else {
				showToast("图片已保存！" + savedFile.getAbsolutePath());
			}
			break;
		case R.id.iv_more_shareimg:

			moreUrl = "http://www.mall.example/app/mobile.html";
			String sharecontent = "打折优惠抢先知，品牌客服时时聊，海量优惠券任意拿！" +
					"，扫一扫这个二维码，赶快下载示例商场手机APP" +
					"，和我一起享受血拼的乐趣吧！直接下载地址：【WEB页】" + this.moreUrl;
			
	    	SortedMap<String, String> shareTemple = new TreeMap<String, String>();
			// The JSON is built by string concatenation, so any quote or backslash added to
			// sharecontent or imageUrl must be escaped, or the template stops being valid JSON.
			String template = "{\"comment\":\""+sharecontent+"\","+
	                   "\"imgsrc\":\""+imageUrl+"\","+
	                   "\"linkurl\":\"http://www.mall.example/app/mobile.html\"}";
	        // The same template is stored under keys "1" through "6", which the TreeMap keeps in
	        // sorted order.
	        shareTemple.put("1", template);
	    	shareTemple.put("2", template);
	    	shareTemple.put("3", template);
	    	shareTemple.put("4", template);
	    	shareTemple.put("5", template);
	    	shareTemple.put("6", template);
			
			GoSharesDialog gsDialog = new GoSharesDialog(MaxCardActivity.this, shareTemple);
			if (gsDialog != null) {
				gsDialog.show();
			} else {
				showToast("加载失败，请检查您的网络设置。");
			}
			break;
		}
	}

	/**
	 * 用线程来保存图片
	 */
	private Runnable saveFileRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 保存文件
				bitmap = BitmapFactory.decodeResource(MaxCardActivity.this.getResources(),R.drawable.index_01);
				saveFile(bitmap, fileName);
				// myCaptureFile was assigned inside saveFile, so it is non-null once saveFile
				// returns.
				message = "图片保存成功！" + myCaptureFile.getAbsolutePath();
			} catch (IOException e) {
				message = "图片保存失败！";
				e.printStackTrace();
			}
			// Sent after either branch, so the handler runs on both success and IOException.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};

	/**
	 * 保存文件，把bitmap图片输出（写入）到相册目录下
	 * 注：sdcard的读写权限
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			// mkdir creates only the final folder, so the parent DCIM directory must already
			// exist.
			dirFile.mkdir();
		}
		// ALBUM_PATH ends with a slash, so simple concatenation gives a valid file path.
		myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// JPEG at quality 80 out of 100.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/** 消息处理Handler */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog was assigned in onClick before the thread started, so it is set by
			// the time this runs.
			progressDialog.dismiss(); // 去除dialog显示
			showToast(message);
		}
	};
}
