/*
 * Binds a list of chat messages to a list view. The user's own messages use the self row layout;
 * every other message uses the other layout, and so do all messages when isSystem is set. getView
 * picks the layout and fills in the avatar, the text with emotions, an optional picture and the
 * time. It also wires taps: a picture or bubble tap runs an embedded <OP> click event or opens the
 * picture full size, a long press offers copy or delete, and a tap on the unsent marker asks the
 * activity's handler to resend. Deleting removes the message from the database and from the shared
 * list, then refreshes. Images load through AsyncImageLoader keyed by view tags, so results that
 * arrive late skip rows that were recycled.
 */
package com.weldevel.heiwado.activities.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.movement.MovementActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.utils.EmotionForChatUtil;
import com.weldevel.heiwado.utils.StringUtil;
import com.weldevel.heiwado.vo.LocalChatMsgVo;
import com.weldevel.heiwado.widgets.MyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConsultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Same list object the caller passed in; deleteMessage removes entries from it directly, so
	 * the caller's list shrinks too.
	 */
	private ArrayList<LocalChatMsgVo> data;
	private LayoutInflater layoutInflater;
	/**
	 * Scratch holders set by each getView call; they only describe the row being bound in that
	 * call.
	 */
	private ViewHoldRight holderRight;
	private ViewHoldLeft holderLeft;
	/**
	 * Searched by view tag when an async image arrives, to find the row still waiting for it.
	 */
	private MyListView parentView;
	private AsyncImageLoader imageLoader;
	private NetTools netTool;
	/**
	 * When true every message, own ones included, is drawn with the other layout and the launcher
	 * icon as avatar.
	 */
	private boolean isSystem;
	/**
	 * Receives the resend request built in SecondSendMsg.
	 */
	private Handler handler;
	private GlobalApplication app;

	public ConsultAdapter(Context context, ArrayList<LocalChatMsgVo> data,
			MyListView parentView, NetTools netTool, boolean isSystem,
			Handler myHandler) {
		this.context = context;
		this.data = data;
		this.parentView = parentView;
		this.netTool = netTool;
		this.isSystem = isSystem;
		handler = myHandler;
		// Requires the context to be an Activity; any other Context throws ClassCastException
		// here.
		app = (GlobalApplication) ((Activity) context).getApplication();
		layoutInflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0; nothing in this adapter reads ids.
		return 0;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LocalChatMsgVo msgVo = data.get(position);
		boolean isMy = msgVo.isMsgIsMine();
		// Holders are stored with the layout id as tag key, so a recycled row of the other kind
		// yields null for the requested key and is dropped, forcing a fresh inflate of the right
		// layout.
		if (convertView != null) {
			if (isMy && !isSystem) {
				holderRight = (ViewHoldRight) convertView
						.getTag(R.layout.ly_message_item_self);
				if (holderRight == null) {
					convertView = null;
				}
			} else {
				holderLeft = (ViewHoldLeft) convertView
						.getTag(R.layout.ly_message_item_other);
				if (holderLeft == null) {
					convertView = null;
				}
			}
		}
		if (convertView == null) {
			// Own messages get the self layout unless isSystem forces the other one; the same test
			// picks the binding branch below.
			if (isMy && !isSystem) {
				holderRight = new ViewHoldRight();
				convertView = layoutInflater.inflate(
						R.layout.ly_message_item_self, null);
				holderRight.layoutDig = (LinearLayout) convertView
						.findViewById(R.id.layout_dig);
				holderRight.userIconRight = (ImageView) convertView
						.findViewById(R.id.self_user_icon);
				holderRight.msgIconRight = (ImageView) convertView
						.findViewById(R.id.self_msg_icon);
				holderRight.msgContentRight = (TextView) convertView
						.findViewById(R.id.self_msg_content);
				holderRight.msgHintRight = (TextView) convertView
						.findViewById(R.id.self_msg_hint);
				holderRight.msgDatelineRight = (TextView) convertView
						.findViewById(R.id.self_dateline);
				holderRight.msgIsSend=(TextView) convertView
						.findViewById(R.id.self_msg_issend);
				convertView.setTag(R.layout.ly_message_item_self, holderRight);
			} else {
				holderLeft = new ViewHoldLeft();
				convertView = layoutInflater.inflate(
						R.layout.ly_message_item_other, null);
				holderLeft.layoutOhterDig = (LinearLayout) convertView
						.findViewById(R.id.layout_otherdig);
				holderLeft.userIconLeft = (ImageView) convertView
						.findViewById(R.id.other_user_icon);
				holderLeft.msgIconLeft = (ImageView) convertView
						.findViewById(R.id.other_msg_icon);
				holderLeft.msgContentLeft = (TextView) convertView
						.findViewById(R.id.other_msg_content);
				holderLeft.msgHintLeft = (TextView) convertView
						.findViewById(R.id.other_msg_hint);
				holderLeft.msgDatelineLeft = (TextView) convertView
						.findViewById(R.id.other_dateline);
				convertView.setTag(R.layout.ly_message_item_other, holderLeft);
			}
		}

		// 取得消息内容
		if (isMy && !isSystem) {
			// The tag key includes the position, e.g. "headsrc3", so the late callback can find
			// this exact icon.
			asynLoadImage(imageLoader, parentView, holderRight.userIconRight,
					msgVo.getHeadUrl(), R.drawable.default_avatar_big, "headsrc"
							+ position);

			if (msgVo.getContent() != null) {
				holderRight.msgContentRight.setVisibility(View.VISIBLE);

				holderRight.msgContentRight.setText(EmotionForChatUtil
						.wordToEmotion(msgVo.getContent(), context));

			} else {
				holderRight.msgContentRight.setVisibility(View.GONE);
			}
			final String clickEvent = msgVo.getClickEvent();
			// getMsgType, and for pictures getPicBigUrl, must be non-null here, since equals and
			// contains are called on them.
			if (msgVo.getMsgType().equals("[img]")) {
				holderRight.msgIconRight.setVisibility(View.VISIBLE);
				// A value containing "http" is fetched over the network; anything else is read as
				// a local file path and decoded down to about 100 by 100.
				if (msgVo.getPicBigUrl().contains("http")) {
					asynLoadImage(imageLoader, parentView,
							holderRight.msgIconRight, msgVo.getPicBigUrl(),
							R.drawable.default_image, "src" + position);
				} else {
					Bitmap bitmap = decodeSampledBitmapFromResource(context
							.getResources(), msgVo.getPicBigUrl(), 100, 100);
					holderRight.msgIconRight.setImageBitmap(bitmap);
				}
				holderRight.msgIconRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click event takes priority; only a picture without one opens the
						// viewer.
						if (clickEvent != null && !clickEvent.equals("")) {
							ClickEventOP(clickEvent);
						} else {
							picClickZoomIn(msgVo.getPicBigUrl());
						}
					}
				});
			} else {
				holderRight.msgIconRight.setVisibility(View.GONE);
			}

			holderRight.msgDatelineRight.setVisibility(View.VISIBLE);
			holderRight.msgDatelineRight.setText(timeChang(msgVo.getTime()));
			// getSendMsgStatue must be non-null; any value other than "Y" shows the resend marker.
			if (!msgVo.getSendMsgStatue().equals("Y")) {
				holderRight.msgIsSend.setVisibility(View.VISIBLE);
			}else{
				holderRight.msgIsSend.setVisibility(View.GONE);
			}
			
			holderRight.msgIsSend.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Status is read again at tap time, so a message marked sent after binding no
					// longer triggers a resend.
					if (!msgVo.getSendMsgStatue().equals("Y")) {
						SecondSendMsg(msgVo,position);
					}
				}
			});
			
			holderRight.layoutDig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickEvent != null&&!clickEvent.equals("")) {
						ClickEventOP(clickEvent);
					}
				}
			});

			holderRight.layoutDig
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							AlertDialog.Builder builder = new Builder(context);
							builder.setTitle("提示");
							builder.setItems(
									new String[] { "复制消息", "删除" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// which is the index into the item array: 0 copies the
											// text, 1 deletes the message.
											if (which == 0) {
												// 复制文本
												ClipboardManager copy = (ClipboardManager) context
														.getSystemService("clipboard");
												copy.setText(msgVo.getContent());
											} else if (which == 1) {
												// 删除
												deleteMessage(msgVo);
											}
										}
									});
							builder.create().show();
							return false;
						}
					});
		} else {
			// System rows always show the app icon instead of a loaded avatar.
			if (isSystem) {
				holderLeft.userIconLeft.setImageResource(R.drawable.ic_launcher);
			} else {
				asynLoadImage(imageLoader, parentView, holderLeft.userIconLeft,
						msgVo.getHeadUrl(), R.drawable.default_avatar_big,
						"headsrc" + position);
			}

			if (msgVo.getContent() != null) {
				holderLeft.msgContentLeft.setVisibility(View.VISIBLE);

				holderLeft.msgContentLeft.setText(EmotionForChatUtil
						.wordToEmotion(msgVo.getContent(), context));

			} else {
				holderLeft.msgContentLeft.setVisibility(View.GONE);
			}

			final String clickEvent = msgVo.getClickEvent();
			if (msgVo.getMsgType().equals("[img]")) {
				holderLeft.msgIconLeft.setVisibility(View.VISIBLE);
				if (msgVo.getPicBigUrl().contains("http")) {
					asynLoadImage(imageLoader, parentView,
							holderLeft.msgIconLeft, msgVo.getPicBigUrl(),
							R.drawable.default_image, "src" + position);
				} else {
					Bitmap bitmap = decodeSampledBitmapFromResource(context
							.getResources(), msgVo.getPicBigUrl(), 100, 100);
					holderLeft.msgIconLeft.setImageBitmap(bitmap);
				}

				holderLeft.msgIconLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (clickEvent != null && !clickEvent.equals("")) {
							ClickEventOP(clickEvent);
						} else {
							picClickZoomIn(msgVo.getPicBigUrl());
						}
					}
				});

			} else {
				holderLeft.msgIconLeft.setVisibility(View.GONE);
			}

			holderLeft.msgDatelineLeft.setVisibility(View.VISIBLE);
			holderLeft.msgDatelineLeft.setText(timeChang(msgVo.getTime()));
			holderLeft.layoutOhterDig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickEvent != null&&!clickEvent.equals("")) {
						ClickEventOP(clickEvent);
					}
				}
			});
			holderLeft.layoutOhterDig
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							AlertDialog.Builder builder = new Builder(context);
							builder.setTitle("提示");
							builder.setItems(
									new String[] { "复制消息", "删除" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											if (which == 0) {
												// 复制文本
												ClipboardManager copy = (ClipboardManager) context
														.getSystemService("clipboard");
												copy.setText(msgVo.getContent());
											} else if (which == 1) {
												// 删除
												deleteMessage(msgVo);
											}
										}
									});
							builder.create().show();
							return false;
						}
					});
		}

		return convertView;
	}

	/**
	 * Acts only on strings containing "<OP>" and reads key=value pairs from them. For op OpenPage,
	 * targettype picks the screen. Activity, Product and MKProduct build server address plus
	 * detail path plus "?id=" and open it in BaseWebViewActivity. Brand passes the id as brandid,
	 * and the two list types open their screens without an id. The map must hold op, and
	 * targettype when op is OpenPage.
	 */
	protected void ClickEventOP(String clickEvent) {

		if (clickEvent.contains("<OP>")) {
			// extract key=value pair for valid operation
			String pairs = clickEvent.substring(4, clickEvent.length() - 5);
			HashMap<String, String> opMap = (HashMap<String, String>) StringUtil
					.getValuePair(pairs);

			if (opMap.get("op").equalsIgnoreCase("OpenPage")) {
				String type = opMap.get("targettype");
				String id = opMap.get("targetid");
				Intent intent = new Intent();
				// Base address, extended below only for the web-view targets.
				String url = app.getAppConfig().getRestfulServerIP();
				if (type.equalsIgnoreCase("Activity")) {

					url += app.getAppConfig().getMovementDetail();
					url += "?id=" + id;
					intent.putExtra("url", url);
					intent.setClass(context, BaseWebViewActivity.class);
				} else if (type.equalsIgnoreCase("Product")) {
					url += app.getAppConfig().getProductDetail();
					url += "?id=" + id;
					intent.putExtra("url", url);
					intent.setClass(context, BaseWebViewActivity.class);
				} else if (type.equalsIgnoreCase("MKProduct")) {
					url += app.getAppConfig().getMkProductDetail();
					url += "?id=" + id;
					intent.putExtra("url", url);
					intent.setClass(context, BaseWebViewActivity.class);
				} else if (type.equalsIgnoreCase("Brand")) {
					intent.putExtra("brandid", id);
					intent.setClass(context, BrandDetailActivity.class);
				} else if (type.equalsIgnoreCase("ActivityList")) {
					intent.setClass(context, MovementActivity.class);
				} else if (type.equalsIgnoreCase("ProductList")) {
					intent.setClass(context, GoodsActivity.class);
				}
				// A target type none of these knows opens nothing.
				if (intent.getComponent() != null) {
					((Activity) context).startActivity(intent);
				}
			}
		}
	}

	/**
	 * Views of one self row, kept as a tag on the row so reuse skips findViewById.
	 */
	private class ViewHoldRight {
		LinearLayout layoutDig;
		ImageView userIconRight;
		ImageView msgIconRight;
		TextView msgContentRight;
		TextView msgHintRight;
		TextView msgDatelineRight;
		TextView msgIsSend;
	}

	/**
	 * Views of one other-side row, stored under the other layout's id as tag key.
	 */
	private class ViewHoldLeft {
		LinearLayout layoutOhterDig;
		ImageView userIconLeft;
		ImageView msgIconLeft;
		TextView msgContentLeft;
		TextView msgHintLeft;
		TextView msgDatelineLeft;
	}

	/**
	 * Deletes the message from tblMsgHistory, then from the list, then updates the no-data hint
	 * and redraws.
	 */
	private void deleteMessage(LocalChatMsgVo msgVo) {
		// 删除DB
		if (msgVo.getMsgCode() != null) {
			// A message code identifies the row exactly.
			String tempMsgCode = msgVo.getMsgCode();
			app.getDb().deleteData("tblMsgHistory", "M_MsgCode=?",
					new String[] { tempMsgCode });
		} else {
			// Without a code the row is matched by update time plus message text; for pictures the
			// LIKE pattern "[img]%" matches any text starting with "[img]" at that time.
			app.getDb().deleteData("tblMsgHistory",
					"M_LastUpdateTime=? and M_Msg like ?",
					new String[] { msgVo.getTime(), "[img]".equals(msgVo.getMsgType()) ? "[img]%" : msgVo.getContent() });
		}
		// 删除界面数据
		data.remove(msgVo);
		// 判断是否还有数据再修改无消息显示
		if (data.size() == 0) {
			// nodata is a static view on GoodsConsultActivity, shown once the last message is
			// gone.
			GoodsConsultActivity.nodata.setVisibility(View.VISIBLE);
		} else {
			GoodsConsultActivity.nodata.setVisibility(View.GONE);
		}
		// Needed so the list redraws without the removed row.
		notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation through the activity's dialog; on confirm sends UPDATE_SEND_FLAG with
	 * the message in obj and its list position in arg1. Requires the context to be a
	 * GoodsConsultActivity.
	 */
	protected void SecondSendMsg(final LocalChatMsgVo msgVo,final int position) {
		((GoodsConsultActivity) context).showConfirm("提示", "您是否选择重新发送消息",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = new Message();
						msg.what = GoodsConsultActivity.UPDATE_SEND_FLAG;
						msg.obj = msgVo;
						msg.arg1=position;
						handler.sendMessage(msg);
					}
				}, null);
	}

	/**
	 * If the stored time contains the current minute as yyyy-MM-dd HH:mm, it becomes "刚刚".
	 * Otherwise today's date part is replaced by "今天" and the last three characters are cut, so a
	 * time ending "12:30:45" shows as "12:30". The cut expects the input to end in a ":ss" part
	 * and be at least three characters long.
	 */
	private CharSequence timeChang(String s) {
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = formatter1.format(new Date());
		String time = s;
		if (time.contains(formatter2.format(System.currentTimeMillis()))) {
			time = "刚刚";
		} else {
			if (time.contains(date)) {
				time = time.replace(date, "今天");
			}
			time = time.substring(0, time.length() - 3);
		}
		return time;
	}

	protected void picClickZoomIn(String picUrl) {
		picUrl = picUrl.contains("http") ? context.getFilesDir()
				.getAbsolutePath()
				+ CacheMgr.cacheFolder + CacheMgr.shortUrl(picUrl) + ".body"
				: picUrl;

		String toPath = ((GoodsConsultActivity) context).getSDCardPath()
				+ "pht/show.jpg";
		File fromFile = new File(picUrl);
		File toFile = new File(toPath);

		copyfile(fromFile, toFile, true);

		Intent intent = new Intent("android.intent.action.VIEW");
		Uri mUri = Uri.parse("file://" + toFile.getPath());
		intent.setDataAndType(mUri, "image/*");
		((GoodsConsultActivity) context).startActivity(intent);
	}

	// 计算Bitmap大小;
	private Bitmap decodeSampledBitmapFromResource(Resources res,
			String pathName, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Second pass decodes the pixels at the chosen sample size; BitmapFactory returns null if
		// the file cannot be decoded.
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * The ratio uses the smaller side: a 400 by 300 image against 100 by 100 takes height,
	 * round(300/100) = 3. An image within both limits keeps 1. A 300 by 40 image gives round(0.4)
	 * = 0, which BitmapFactory treats as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				inSampleSize = Math.round((float) width / reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Copies in 1024-byte chunks. It returns without copying when the source is missing, not a
	 * regular file or unreadable, and creates the target's parent folders first. With rewrite set,
	 * an existing target is deleted before writing. Any exception during the copy is swallowed.
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception ex) {
		}
	}

	/**
	 * Tags the view with the key, e.g. "src5". The loader's callback later looks that key up in
	 * parentView, so a row recycled for another position carries a new key and the late drawable
	 * is dropped. A drawable the loader returns at once is shown now; otherwise the placeholder
	 * drawId appears if it is positive.
	 */
	private void asynLoadImage(final AsyncImageLoader imageLoader,
			final View parentView, ImageView imageView, String imageUrl,
			int drawId, final String position) {
		imageView.setTag(position);
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(position);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setScaleType(ScaleType.CENTER_INSIDE);
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setImageDrawable(cachedImage);
		}
	}

}
