/*
 * Shows a chat with one contact, or a list of system messages for the PHT consult type, using
 * pages of history from the local database, and sends text and picture messages to the server.
 * After onCreate reads the extras, initViews either asks the server for the contact
 * (chat.Contract.get), whose reply or failure reaches initData through handler message 1010, or
 * calls initData directly. Each sent message is added to data and its index kept in
 * secondSendPosition or consultSendPosition. It is then stored locally by insertIntoData and
 * posted by getSendMsgUrl, and the shared onRequestResult callback uses the kept index to set the
 * message's status. Pictures go from onActivityResult to showPicture, which shrinks the image into
 * the cache directory and uploads it; the upload reply then sends the image message. A broadcast
 * receiver appends messages that arrive from the current contact.
 */
package com.weldevel.heiwado.activities.product;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.utils.ImageUtils;
import com.weldevel.heiwado.vo.ChatPicAddVo;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.vo.ContractInfo;
import com.weldevel.heiwado.vo.ConversationVo;
import com.weldevel.heiwado.vo.ImMsgVo;
import com.weldevel.heiwado.vo.LocalChatMsgVo;
import com.weldevel.heiwado.vo.MyFriendsVo;
import com.weldevel.heiwado.vo.ResultOkVo;
import com.weldevel.heiwado.vo.ZSMsgVo;
import com.weldevel.heiwado.widgets.BadgeView;
import com.weldevel.heiwado.widgets.ContentInputView;
import com.weldevel.heiwado.widgets.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 购物咨询
 */
public class GoodsConsultActivity extends BaseActivity {

	public static final String INTENT_PARAM_CONSULT_TITLE = "consult_title";
	public static final String INTENT_PARAM_CONSULT_TYPE = "consult_type";
	/**
	 * Key for a ConsultFirstSendVo; its presence supplies friendUserName and makes the first tap
	 * on send post the consult content before the typed text.
	 */
	public static final String INTENT_PARAM_CONSULT_VO = "consult_vo";
	public static final String INTENT_PARAM_TITLE = "top_title";
	/**
	 * Request code for the consult-count post; onTimeOut and onError ignore it, and onSuccess has
	 * no case for it.
	 */
	private static final int GET_CHAT_CONSULT_ADD = 104;
	/**
	 * Request code for the contact lookup; success, timeout and error all end in handler message
	 * 1010, so the history loads either way.
	 */
	public static final int GET_CHAT_CONTRACT = 103;
	private static final int SEND_MSG_FLAG = 100;
	private static final int UPLOAD_PICTURE_FLAG = 101;
	/**
	 * Handler code for resending one item: arg1 is its index in data and obj is the item;
	 * myHandler is given to ConsultAdapter, which can post it.
	 */
	public static final int UPDATE_SEND_FLAG = 102;
	private TextView tv_titleName;
	private BadgeView my_comments_tips_bvView;
	private MyListView listView;
	private EditText send_textView;
	/**
	 * Static image shown by refreshView while data is empty and hidden otherwise.
	 */
	public static ImageView nodata;

	private LinearLayout bottom_layout;
	/**
	 * Backs the adapter and is replaced by initData and by each pull-to-refresh;
	 * secondSendPosition and consultSendPosition are indexes into it, so nothing removes items
	 * from it.
	 */
	private ArrayList<LocalChatMsgVo> data;
	private ContentInputView input_view;

	private ConsultAdapter adapter;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private ProgressDialog progressDialog;

	private AsyncImageLoader imageLoader;
	/**
	 * Contact id, taken only from the send vo; it is the To of every sent message and part of
	 * every database query for this chat.
	 */
	private String friendUserName;

	/**
	 * Page of history already shown; initData reads page pageIndex with pageSize rows, and
	 * onRefresh moves to the next page with 10 rows.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private List<ImMsgVo> imMsgVos;
	/**
	 * True for the PHT type, where system messages are shown without avatars and nothing can be
	 * sent.
	 */
	private boolean isSystem = false;
	public static final int TAKE_IMAGE_FOR_GALLERY = 0;
	public static final int TAKE_IMAGE_FOR_CAMERA = 1;
	/**
	 * Name of the camera result file in the external storage root, read back in onActivityResult.
	 */
	public static String fileName = "pic.jpg";

	/**
	 * yyyy-MM-dd part (first 10 characters) of the last converted message's time; a message whose
	 * date part differs gets a date division line.
	 */
	private String previousTime = "";

	/**
	 * Index of the item from the latest text send, picture pick or resend; the upload reply and
	 * setMsgSendUnsuccessFlag act on this item.
	 */
	private int secondSendPosition;

	/**
	 * Set while a resend is in flight so that an ok reply switches the item's stored status back
	 * to success.
	 */
	private boolean isSecondSendMsg = false;

	/**
	 * Status values written to M_Status and to the items; new sends are stored as success at once
	 * and set to failure only when the send fails.
	 */
	private static final String sendSuccess = "Y";
	private static final String sendFailure = "N";

	private String consult_title;

	private ConsultType consult_type;

	private ConsultFirstSendVo sendVo;

	/**
	 * Index of the initial consult message, or -1 for none; setMsgSendUnsuccessFlag uses it once
	 * before falling back to secondSendPosition.
	 */
	private int consultSendPosition = -1;

	/**
	 * Target type and id of the consult; getSendMsgUrl adds them as ContentType and ContentKey to
	 * the next send only and then clears the type.
	 */
	private String intentParamType = "";
	private String intentParamId = "";

	/**
	 * Open-page markup built by initSendConsult; insertIntoData attaches it as the click event of
	 * the next stored row and then clears it.
	 */
	private String tempOP = "";

	private String selectedContentPath;

	private File resultFile;

	/**
	 * Created while the activity is built on the main thread, so it runs its messages on the main
	 * thread; network callbacks pass UI work through it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Marks the item as sent before resending, and isSecondSendMsg lets the ok reply also
			// write success to the database.
			case UPDATE_SEND_FLAG:
				LocalChatMsgVo vo = (LocalChatMsgVo) msg.obj;
				secondSendPosition = msg.arg1;
				data.get(secondSendPosition).setSendMsgStatue(sendSuccess);
				adapter.notifyDataSetChanged();
				listView.setSelection(data.size());
				isSecondSendMsg = true;
				// A picture whose upload failed still holds its local file; it is uploaded again.
				if (vo.getMsgType().equals("[img]") && !vo.getPicBigUrl().contains("http")) {
					uploadPicture(vo.getPicBigUrl());
				} else if (vo.getMsgType().equals("[img]")) {
					// Rebuilds the stored body format "[img]small,big[/img]text" that the parsing
					// code splits apart again.
					getSendMsgUrl("[img]" + vo.getPicSmallUrl() + ","
							+ vo.getPicBigUrl() + "[/img]"
							+ (vo.getContent() == null ? "" : vo.getContent()));
				} else {
					getSendMsgUrl(vo.getContent());
				}
				break;

			// Failure code from onTimeOut and onError; obj holds the text shown in the toast.
			case 1000:
				isSecondSendMsg = false;
				setMsgSendUnsuccessFlag(sendFailure);
				showToast(msg.obj.toString());
				break;

			// Sent 300 ms after a tap on the text box, scrolling to the last item once the input
			// panel has closed.
			case 4000:
				listView.setSelection(data.size());
				break;
			// Sent after the contact lookup finishes, whatever the result.
			case 1010:
				initData();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_consult);
		registerBoradcastReceiver();
		// Without extras, or without a send vo, friendUserName stays null and consult_type may be
		// null; initViews calls equals on consult_type, so the type extra is required.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			consult_title = bundle.getString(INTENT_PARAM_CONSULT_TITLE);
			consult_type = (ConsultType) bundle.get(INTENT_PARAM_CONSULT_TYPE);
			sendVo = (ConsultFirstSendVo) bundle.get(INTENT_PARAM_CONSULT_VO);
		}
		if (sendVo != null) {
			friendUserName = sendVo.getFriendName();
		}
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		UserTrace.Record(GoodsConsultActivity.this,
				UserTrace.EventType.PageLoad, "App:Chat", app.getVID());
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ly_left_button).setOnClickListener(this);

		tv_titleName = (TextView) findViewById(R.id.top_title);
		listView = (MyListView) findViewById(R.id.lv_comments);
		input_view = new ContentInputView(mContext);
		bottom_layout = (LinearLayout) findViewById(R.id.btn_bottom);
		bottom_layout.addView(input_view);

		// The PHT type is read-only, so the input area is hidden.
		if (consult_type.equals(ConsultType.CONSULT_TYPE_PHT)) {
			bottom_layout.setVisibility(View.GONE);
		}
		send_textView = (EditText) findViewById(R.id.et_comment_text);
		send_textView.setOnClickListener(this);
		findViewById(R.id.iv_send_btn).setOnClickListener(this);
		tv_titleName.setText(consult_title);
		nodata = (ImageView) findViewById(R.id.iv_nodata);
		
		final ImageView tipImage = (ImageView)findViewById(R.id.tip_imgView);
		// First non-PHT visit only: shows the tip overlay with the keyboard hidden so the overlay
		// is visible, and stores 1 so later visits skip it.
		long maskPageChat = Preferences.getMaskPageChat();
		if(!consult_type.equals(ConsultType.CONSULT_TYPE_PHT) && maskPageChat == 0){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			tipImage.setVisibility(View.VISIBLE);
			Preferences.setMaskPageChat(1);
		}
		tipImage.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Example: the first load shows page 0; a pull asks for page 1, and if that is
				// empty or null the index drops back to 0 so the next pull asks for page 1 again.
				pageIndex++;
				List<ImMsgVo> tempImMsgVos;
				if (!isSystem) {
					tempImMsgVos = app.getDb().getMsgData(
							app.getMember().getMobile(), friendUserName,
							pageIndex, 10);
				} else {
					if (app.getMember() != null) {
						tempImMsgVos = app.getDb().getSystemMsgData(
								app.getMember().getId(), pageIndex, 10);
					} else {
						tempImMsgVos = app.getDb().getSystemMsgData(null,
								pageIndex, 10);
					}
				}
				ArrayList<LocalChatMsgVo> tempData = new ArrayList<LocalChatMsgVo>();
				if (tempImMsgVos == null || tempImMsgVos.size() == 0) {
					pageIndex--;
				}
				if (tempImMsgVos != null) {
					// Cleared so the first row of the older page never gets a divider; later rows
					// get one when the date part changes.
					previousTime = "";
					for (ImMsgVo imMsgVo : tempImMsgVos) {
						LocalChatMsgVo localChatMsgVo = new LocalChatMsgVo();
						localChatMsgVo.setMsgCode(imMsgVo.getMsgCode());
						localChatMsgVo.setTime(imMsgVo.getLastUpdateTime());
						localChatMsgVo.setSendMsgStatue(imMsgVo.getStatus());
						localChatMsgVo.setClickEvent(imMsgVo.getClickEvent());
						if (!previousTime.equals("")) {
							String currTime = imMsgVo.getLastUpdateTime()
									.substring(0, 10);
							if (!currTime.equals(previousTime)) {
								localChatMsgVo.setDateDivisionLine(true);
							}
						}
						previousTime = imMsgVo.getLastUpdateTime().substring(0,
								10);
						imMsgVo.setClickEvent(imMsgVo.getClickEvent());
						// isImgMsg guarantees two comma parts and a first part of at least 5
						// characters, so substring(5) and s[1] are safe. Example:
						// "[img]a.jpg,b.jpg[/img]hi" gives small "a.jpg", big "b.jpg", content
						// "hi".
						if (imMsgVo.getMsg().contains("[img]")
								&& isImgMsg(imMsgVo.getMsg())) {
							localChatMsgVo.setMsgType("[img]");
							String str[] = imMsgVo.getMsg().split(
									"\\[\\/img\\]");
							if (str.length > 1) {
								localChatMsgVo.setContent(str[1]);
							}
							String s[] = str[0].split(",");
							String smallUrl = s[0].substring(5);
							String bigUrl = s[1];
							localChatMsgVo.setPicSmallUrl(smallUrl);
							localChatMsgVo.setPicBigUrl(bigUrl);
						} else {
							localChatMsgVo.setContent(imMsgVo.getMsg());
							localChatMsgVo.setMsgType("[word]");
						}
						if (isSystem) {
							localChatMsgVo.setHeadUrl("");
						} else if (imMsgVo.getFrom().equals(
								app.getMember().getMobile())) {
							localChatMsgVo.setMsgIsMine(true);
							localChatMsgVo.setHeadUrl(app.getMember()
									.getUserAvatar());
						} else {
							localChatMsgVo.setHeadUrl(app.getDb().getHeadUrl(
									app.getMember().getMobile(), friendUserName));
							localChatMsgVo.setMsgIsMine(false);
						}
						tempData.add(localChatMsgVo);
					}
				}
				// Puts the older page ahead of the items already shown; a new adapter is built
				// because data now refers to a new list.
				tempData.addAll(data);
				data = tempData;
				refreshView();
				adapter = new ConsultAdapter(GoodsConsultActivity.this, data,
						listView, netTool, isSystem, myHandler);
				listView.setAdapter(adapter);
				 listView.onRefreshComplete();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listView.getLastVisiblePosition();
					listView.getCount();
					listView.getFirstVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible row to MyListView on every scroll.
				listView.setFirstItemIndex(firstVisibleItem);
			}
		});

		initDialog();
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		iniNetRequestEvent();
		// A contact missing from the local friend table is looked up first, and the history loads
		// through message 1010; until initData runs, data is null.
		if (!consult_type.equals(ConsultType.CONSULT_TYPE_PHT)) {
			if (!app.getDb().getFriendInTable(app.getMember().getMobile(),
					friendUserName)) {
				String url = new StringBuilder(String.valueOf(app.getAppConfig()
						.getInterFaceAddress())).append("&format=xml")
						.append("&method=chat.Contract.get")
						.append("&vid=").append(app.getVID())
						.append("&ContractId=").append(friendUserName)
						.append("&mobile=")
						.append(app.getMember().getMobile()).toString();
				netTool.getFromUrl(GET_CHAT_CONTRACT, url, 1, GoodsConsultActivity.this);
			} else {
				initData();
			}
		} else {
			initData();
		}
	}

	@Override
	protected void initData() {
		// Starts a new list each time it runs.
		data = new ArrayList<LocalChatMsgVo>();

		if (!consult_type.equals(ConsultType.CONSULT_TYPE_PHT)) {
			isSystem = false;
			bottom_layout.setVisibility(View.VISIBLE);
			imMsgVos = app.getDb().getMsgData(app.getMember().getMobile(),
					friendUserName, pageIndex, pageSize);
		} else {
			isSystem = true;
			bottom_layout.setVisibility(View.GONE);
			if (app.getMember() != null) {
				imMsgVos = app.getDb().getSystemMsgData(
				app.getMember().getId(), pageIndex, pageSize);
			} else {
				imMsgVos = app.getDb().getSystemMsgData(null, pageIndex,
						pageSize);
			}
		}
		if (imMsgVos != null && imMsgVos.size() > 0) {
			for (ImMsgVo imMsgVo : imMsgVos) {
				LocalChatMsgVo localChatMsgVo = new LocalChatMsgVo();
				localChatMsgVo.setClickEvent(imMsgVo.getClickEvent());
				localChatMsgVo.setMsgCode(imMsgVo.getMsgCode());
				localChatMsgVo.setTime(imMsgVo.getLastUpdateTime());
				localChatMsgVo.setSendMsgStatue(imMsgVo.getStatus());
				if (!previousTime.equals("")) {
					String currTime = imMsgVo.getLastUpdateTime()
							.substring(0, 10);
					if (!currTime.equals(previousTime)) {
						localChatMsgVo.setDateDivisionLine(true);
					}
				}
				previousTime = imMsgVo.getLastUpdateTime().substring(0, 10);
				localChatMsgVo.setClickEvent(imMsgVo.getClickEvent());

				// The owner is the member's mobile, so a message sent by the owner names its To as
				// the contact and a received one names its From.
				if (imMsgVo.getFrom().equals(imMsgVo.getOwner())) {
					localChatMsgVo.setFriendName(imMsgVo.getTo());
				} else {
					localChatMsgVo.setFriendName(imMsgVo.getFrom());
				}

				if (imMsgVo.getMsg().contains("[img]")
						&& isImgMsg(imMsgVo.getMsg())) {
					localChatMsgVo.setMsgType("[img]");
					String str[] = imMsgVo.getMsg().split("\\[\\/img\\]");
					if (str.length > 1) {
						localChatMsgVo.setContent(str[1]);
					}
					String s[] = str[0].split(",");
					String smallUrl = s[0].substring(5);
					String bigUrl = s[1];
					localChatMsgVo.setPicSmallUrl(smallUrl);
					localChatMsgVo.setPicBigUrl(bigUrl);
				} else {
					localChatMsgVo.setContent(imMsgVo.getMsg());
					localChatMsgVo.setMsgType("[word]");
				}
				// Rows sent by the member get the member's avatar; others get the contact's avatar
				// from the database; PHT rows get none.
				if (!consult_type.equals(ConsultType.CONSULT_TYPE_PHT)) {
					if (imMsgVo.getFrom().equals(app.getMember().getMobile())) {
						localChatMsgVo.setMsgIsMine(true);
						localChatMsgVo.setHeadUrl(app.getMember()
								.getUserAvatar());
					} else {
						localChatMsgVo
								.setHeadUrl(app.getDb().getHeadUrl(
										app.getMember().getMobile(), friendUserName));
						localChatMsgVo.setMsgIsMine(false);
					}
				} else {
					localChatMsgVo.setHeadUrl("");
					localChatMsgVo.setMsgIsMine(false);
				}

				data.add(localChatMsgVo);
			}
		}else{
			// With no stored history, a greeting from the contact is shown and stored as a
			// received message with status Y, plus a conversation row. The next visit then finds
			// history and does not greet again. The contact's nickname is added in brackets when
			// known.
			if(!isSystem){
				LocalChatMsgVo chatMsgVo = new LocalChatMsgVo();
				String sendTime = time2Str(System.currentTimeMillis());
				chatMsgVo.setTime(time2Str(System.currentTimeMillis()));
				chatMsgVo.setHeadUrl(app.getDb().getHeadUrl(app.getMember().getMobile(),friendUserName));
				chatMsgVo.setMsgIsMine(true);
				chatMsgVo.setMsgType("[word]");
				chatMsgVo.setMsgIsMine(false);
				String brandName = app.getDb().getFriendNickName(app.getMember().getMobile(), friendUserName);
				String	content = "欢迎您光临,请问有什么可以帮您？";
				if(brandName != null && !brandName.equals("")){
					content = "欢迎您光临["+brandName+"]，请问有什么可以帮您？";
				}
				chatMsgVo.setContent(content);
				data.add(chatMsgVo);
				ImMsgVo imMsgVo = new ImMsgVo();
				imMsgVo.setFrom(friendUserName);
				imMsgVo.setTo(app.getMember().getMobile());
				imMsgVo.setLastUpdateTime(sendTime);
				imMsgVo.setMsg(content);
				imMsgVo.setOwner(app.getMember().getMobile());
				imMsgVo.setStatus("Y");
				app.getDb().insertMsgData(imMsgVo);
				
				ConversationVo conversationVo = new ConversationVo();
				conversationVo.setLastMsgId(app.getDb()
						.getLastIdFromMsgHistory());
				conversationVo.setFriendName(friendUserName);
				conversationVo.setLastUpdateTime(imMsgVo
						.getLastUpdateTime());
				conversationVo.setUnreadMsgCount(0);
				conversationVo.setUserName(app.getMember().getMobile());
				app.getDb().insertConversationData(conversationVo);
			}
		}
		refreshView();
		adapter = new ConsultAdapter(this, data, listView, netTool, isSystem,myHandler);
		listView.setAdapter(adapter);
		// Scrolls to the newest message.
		listView.setSelection(adapter.getCount() - 1);
	}

	private void refreshView() {
		if (data.size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);
		}

	}

	// 商品商家活动 第一次进入页面之后发消息到服务器
	private void initSendConsult() {
		// Only activity, product and market consults post the initial content; the type becomes
		// TargetType "Activity", "Product" or "MKProduct". The caller must pass a non-null sendVo
		// and clears it afterwards, so this runs once. With empty content nothing is sent, but
		// tempOP and intentParamType stay set for the next typed message.
		if (consult_type.equals(ConsultType.CONSULT_TYPE_ACTIVITY)
				|| consult_type.equals(ConsultType.CONSULT_TYPE_PRODUCT)
				|| consult_type.equals(ConsultType.CONSULT_TYPE_MARKET)) {

			if (consult_type.equals(ConsultType.CONSULT_TYPE_ACTIVITY)) {
				intentParamType = "Activity";
			} else if (consult_type.equals(ConsultType.CONSULT_TYPE_PRODUCT)) {
				intentParamType = "Product";
			} else if (consult_type.equals(ConsultType.CONSULT_TYPE_MARKET)) {
				intentParamType = "MKProduct";
			}
			intentParamId = sendVo.getInfoId();
			tempOP = "<OP>OP=OpenPage&TargetType=" + intentParamType
					+ "&TargetID=" + intentParamId + "</OP>";

			LocalChatMsgVo chatMsgVo = new LocalChatMsgVo();
			chatMsgVo.setClickEvent(tempOP);
			chatMsgVo.setTime(time2Str(System.currentTimeMillis()));
			String sendContent = sendVo.getSendContent();
			chatMsgVo.setHeadUrl(app.getMember().getUserAvatar());
			if (sendContent != null && !sendContent.equals("")) {
				if (sendContent.contains("[img]") && isImgMsg(sendContent)) {
					String str[] = sendContent.split("\\[\\/img\\]");
					if (str.length > 1) {
						chatMsgVo.setContent(str[1]);
					}
					String s[] = str[0].split(",");
					String smallUrl = s[0].substring(5);
					String bigUrl = s[1];
					chatMsgVo.setPicSmallUrl(smallUrl);
					chatMsgVo.setPicBigUrl(bigUrl);
					chatMsgVo.setMsgType("[img]");
				} else {
					chatMsgVo.setContent(sendVo.getSendContent());
					chatMsgVo.setMsgType("[word]");
				}
				chatMsgVo.setMsgIsMine(true);
				data.add(chatMsgVo);
				adapter.notifyDataSetChanged();
				listView.setSelection(data.size());
				// Kept apart from secondSendPosition because the typed message is sent right after
				// and overwrites that index.
				consultSendPosition = data.size() - 1;
				// Uses sendVo's type and info id, so it must run before onClick clears sendVo.
				AddConsultCount();
				sendOnlineMsg(sendContent, chatMsgVo.getTime());
			}
		}
	}

	public void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.setCancelable(true);
	}

	private void iniNetRequestEvent() {
		// One callback serves every request, told apart by request code; each outcome closes the
		// progress dialog.
		onRequestResult = new NetTools.OnRequestResult() {

			public void onSuccess(int requestcode, String respondStr) {

				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case GET_CHAT_CONTRACT:
					// Storing the friend lets the next visit skip this lookup; the title becomes
					// the contact's name even without a login.
					ContractInfo contract = parser.parseContract(respondStr);
					//如果有登录，插入好友到本地
					if (app.getMember() != null) {
						MyFriendsVo friend = new MyFriendsVo();
						friend.setAvatar(contract.getAvatar());
						friend.setOwner(app.getMember().getMobile());
						friend.setUserName(friendUserName);
						friend.setNikeName(contract.getName());
						app.getDb().insertFriendMsg(friend);
					}
					tv_titleName.setText(contract.getName());
					myHandler.sendEmptyMessage(1010);
					break;

				// 发送在线消息
				case SEND_MSG_FLAG:
					// New sends were already stored as success, so an ok reply changes state only
					// for a resend; any other result marks the item as failed.
					ResultOkVo result = parser.parseResultOk(respondStr);
					if (result.getResult().equalsIgnoreCase("ok")) {
						showToast("发送成功");
						// 是否是第二次发送了
						if (isSecondSendMsg) {
							// 改变UI
							setMsgSendUnsuccessFlag(sendSuccess);
							isSecondSendMsg = false;
						}
					} else {
						showToast("发送失败");
						setMsgSendUnsuccessFlag(sendFailure);
					}
					break;

				// 上传照片
				case UPLOAD_PICTURE_FLAG:
					ChatPicAddVo chatPicAddVo = parser
							.parseChatPicAddVo(respondStr);
					// The item takes the uploaded addresses and keeps its time, as the row
					// written for it has them; a failed send then finds that row.
					LocalChatMsgVo picMsgVo = data.get(secondSendPosition);
					// The upload result holds "small,big"; both parts are kept on the item and the
					// same text is sent inside [img] tags.
					picMsgVo.setPicSmallUrl(chatPicAddVo.getResult().split(",")[0]);
					picMsgVo.setPicBigUrl(chatPicAddVo.getResult().split(",")[1]);
					sendOnlineMsg("[img]" + chatPicAddVo.getResult() + "[/img]",
							picMsgVo.getTime());
					break;
				}
				cancelDialog();
			}

			public void onTimeOut(int requestcode) {
				cancelDialog();
				// The consult-count request fails silently; a failed contact lookup still loads
				// history, and any other failure marks the message as failed.
				if (requestcode != GET_CHAT_CONSULT_ADD) {
					Message msg = new Message();
					if (requestcode == GET_CHAT_CONTRACT) {
						msg.what = 1010;
					} else {
						msg.what = 1000;
					}
					msg.obj = "网络超时";
					myHandler.sendMessage(msg);
				}
			}

			public void onError(int requestcode, int code, String errStr) {
				cancelDialog();
				if (requestcode != GET_CHAT_CONSULT_ADD) {
					Message msg = new Message();
					if (requestcode == GET_CHAT_CONTRACT) {
						msg.what = 1010;
					} else {
						msg.what = 1000;
					}
					msg.obj = errStr == null ? "" : errStr;
					myHandler.sendMessage(msg);
				}
			}
		};

		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Writes whichever status it is given, not only failure. The stored row is found by member
	 * mobile, contact, the item's time and its body rebuilt as it was stored. Example: a picture
	 * item with small "s", big "b" and no content matches body "[img]s,b[/img]".
	 */
	protected void setMsgSendUnsuccessFlag(String statue) {
		String content;
		int position;

		if (consultSendPosition != -1) {
			position = consultSendPosition;
			consultSendPosition = -1;
		} else {
			position = secondSendPosition;
		}

		if (data.get(position).getMsgType().equals("[img]")) {
			content = "[img]" + data.get(position).getPicSmallUrl() + ","
					+ data.get(position).getPicBigUrl() + "[/img]"
					+ (data.get(position).getContent() == null ? "" : data.get(position).getContent());
		} else {
			content = data.get(position).getContent();
		}
		ContentValues values = new ContentValues();
		values.put("M_Status", statue);
		app.getDb().updateMsgSendStatue(values, app.getMember().Mobile,
				friendUserName, data.get(position).getTime(), content);
		data.get(position).setSendMsgStatue(statue);
		adapter.notifyDataSetChanged();
		listView.setSelection(data.size());
	}

	/**
	 * Swallows exceptions from cancelling, so a callback that arrives late cannot crash the
	 * activity.
	 */
	public void cancelDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
			Log.v("info", "dismis error");
			e.printStackTrace();
		}
	}

	public void showDialog() {
		try {
			if (!isFinishing() && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			Log.v("info", "show error");
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_left_button:
			finish();
			break;

		case R.id.ly_right_button:
			my_comments_tips_bvView.hide();
			showToast("myself");
			break;

		case R.id.iv_send_btn:

			// Whitespace-only input counts as empty and sends nothing.
			String content = send_textView.getText().toString().trim();
			if (content == null || "".equals(content)) {
				showToast("请输入内容...");
				return;
			} else {
				// The first send also posts the initial consult content, ahead of the typed text.
				if (sendVo != null) {
					initSendConsult();
					sendVo = null;
				}
				
				LocalChatMsgVo chatMsgVo = new LocalChatMsgVo();
				String sendTime = time2Str(System.currentTimeMillis());
				chatMsgVo.setTime(sendTime);
				chatMsgVo.setHeadUrl(app.getMember().getUserAvatar());
				chatMsgVo.setMsgIsMine(true);
				chatMsgVo.setMsgType("[word]");
				chatMsgVo.setContent(content);
				send_textView.setText("");
				data.add(chatMsgVo);
				adapter.notifyDataSetChanged();
				listView.setSelection(data.size());
				// A failure reply or resend acts on this item through this index.
				secondSendPosition = data.size() - 1;
				sendOnlineMsg(content, sendTime);
			}
			break;
		case R.id.et_comment_text:
			// Closes the input panel, then message 4000 scrolls down after 300 ms.
			input_view.Hide();
			myHandler.sendEmptyMessageDelayed(4000, 300);
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open input panel; only a second press finishes the activity.
			if (input_view.isOpening()) {
				input_view.Hide();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// 注册广播接收方法
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered in onCreate before any views exist, so the receiver checks that data is
		// ready.
		myIntentFilter.addAction("bbg_msg_broad_cast");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 广播接收方法
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Appends a message from the current contact to the list without storing it here. Bodies
		// starting with "[img]" that pass isImgMsg are split into picture addresses and trailing
		// text; empty bodies are dropped.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("bbg_msg_broad_cast")) {
				ZSMsgVo vo = (ZSMsgVo) intent
						.getSerializableExtra("bbg_msg_chat_content");
				// Before initData has run the list is not there yet; initData then reads the
				// message from the database.
				if (friendUserName == null || !friendUserName.equals(vo.getFrom()) || data == null) {
					return;
				}

				String content = vo.getBody();
				String time = vo.getTime();
				if (content != null && !"".equals(content)) {
					if (content.startsWith("[img]") && isImgMsg(content)) {
						LocalChatMsgVo chatMsgVo = new LocalChatMsgVo();
						chatMsgVo.setClickEvent(vo.getClickEvent());
						chatMsgVo.setHeadUrl(app.getDb().getHeadUrl(app.getMember().getMobile(), friendUserName));
						String str[] = content.split("\\[\\/img\\]");
						if (str.length > 1) {
							chatMsgVo.setContent(str[1]);
						}
						String s[] = str[0].split(",");
						String smallUrl = s[0].substring(5);
						String bigUrl = s[1];
						chatMsgVo.setPicSmallUrl(smallUrl);
						chatMsgVo.setPicBigUrl(bigUrl);
						chatMsgVo.setMsgIsMine(false);
						chatMsgVo.setMsgType("[img]");
						chatMsgVo.setTime(time);
						chatMsgVo.setFriendName(vo.getFrom());
						data.add(chatMsgVo);
						adapter.notifyDataSetChanged();
						listView.setSelection(data.size());
					} else {
						LocalChatMsgVo chatMsgVo = new LocalChatMsgVo();
						chatMsgVo.setClickEvent(vo.getClickEvent());
						chatMsgVo.setTime(time);
						chatMsgVo.setHeadUrl(app.getDb().getHeadUrl(app.getMember().getMobile(), friendUserName));
						chatMsgVo.setMsgIsMine(false);
						chatMsgVo.setMsgType("[word]");
						chatMsgVo.setContent(content);
						chatMsgVo.setFriendName(vo.getFrom());
						data.add(chatMsgVo);
						adapter.notifyDataSetChanged();
						listView.setSelection(data.size());
					}
				} else {
					return;
				}
			}
		}
	};

	/**
	 * DateFormat.format accepts the Long as milliseconds; this second-resolution text is also the
	 * time key used to find stored rows.
	 */
	private String time2Str(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(time);
	}

	/**
	 * Checks the shape that the image parsing relies on. Example: "[img]a,b[/img]" is true; "abc"
	 * is false because it has no comma part; "[img],b" is true but yields an empty small address.
	 */
	private static boolean isImgMsg(String msg) {
		String str[] = msg.split("\\[\\/img\\]");
		if (str.length == 0) {
			return false;
		}
		String s[] = str[0].split(",");
		return s.length > 1 && s[0].length() >= 5;
	}

	/*
	 * 增加咨询计数
	 */
	private void AddConsultCount() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("AppKey", app.getAppConfig()
				.getRestfuAppKey()));
		params.add(new BasicNameValuePair("Access_Token", app.getMember()
				.getSecret_token()));
		params.add(new BasicNameValuePair("format", "xml"));
		params.add(new BasicNameValuePair("method", "Consult.Count.add"));
		params.add(new BasicNameValuePair("Mobile", app.getMember().getMobile()));
		params.add(new BasicNameValuePair("vid", app.getVID()));

		params.add(new BasicNameValuePair("Type", sendVo.getType()));
		params.add(new BasicNameValuePair("InfoId", sendVo.getInfoId()));

		netTool.postToUrl(GET_CHAT_CONSULT_ADD, app.getAppConfig()
				.getPostServer(), params);
	}

	// 在线消息
	private void sendOnlineMsg(String body, String time) {
		System.out.println("----sendTime---" + time);
		insertIntoData(body, time);
		getSendMsgUrl(body);
	}

	/*
	 * 插入到本地数据
	 */
	private void insertIntoData(String body, String time) {
		// Stores one outgoing row, then a conversation row that points at the newest row id with
		// no unread messages.
		ImMsgVo imMsgVo = new ImMsgVo();
		imMsgVo.setFrom(app.getMember().getMobile());
		imMsgVo.setTo(friendUserName);
		imMsgVo.setLastUpdateTime(time);
		imMsgVo.setMsg(body);
		imMsgVo.setOwner(app.getMember().getMobile());
		imMsgVo.setStatus(sendSuccess);

		if (tempOP != null && !tempOP.equals("")) {
			imMsgVo.setClickEvent(tempOP);
			// 缓存操作只执行一次
			tempOP = "";
		}

		app.getDb().insertMsgData(imMsgVo);

		ConversationVo conversationVo = new ConversationVo();
		conversationVo.setLastMsgId(app.getDb().getLastIdFromMsgHistory());
		conversationVo.setFriendName(friendUserName);
		conversationVo.setLastUpdateTime(imMsgVo.getLastUpdateTime());
		conversationVo.setUnreadMsgCount(0);
		conversationVo.setUserName(app.getMember().getMobile());
		app.getDb().insertConversationData(conversationVo);
	}

	private void getSendMsgUrl(String body) {
		// Does nothing without a logged-in member. The body goes URL-encoded as UTF-8 in a
		// multipart post with no files, and the reply arrives as SEND_MSG_FLAG.
		if (app.getMember() != null) {
			try {
				String url = new StringBuilder(String.valueOf(app.getAppConfig()
						.getInterFaceAddress()))

						.append("&Access_Token=")
						.append(app.getMember().getSecret_token())
						.append("&method=chat.msg.add").append("&format=xml")
						.append("&vid=").append(app.getVID())
						.append("&mobile=").append(app.getMember().getMobile())
						.append("&To=").append(friendUserName).toString();
				// Target fields go only with the first send after initSendConsult.
				if (intentParamType != null && !intentParamType.equals("")) {
					url = new StringBuilder(url).append("&ContentType=")
							.append(intentParamType).append("&ContentKey=")
							.append(intentParamId).toString();
					intentParamType = "";
				}
				Map<String, String> bodyMap = new HashMap<String, String>();
				bodyMap.put("Body", URLEncoder.encode(body, "UTF-8"));
				Map<String, File> files = new HashMap<String, File>();
				netTool.postFile(SEND_MSG_FLAG, url, bodyMap, files);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 相册
		case TAKE_IMAGE_FOR_GALLERY:
			if (data != null) {
				Uri uri = data.getData();
				if (uri.toString().startsWith("content")) {
					selectedContentPath = getPath(uri);
				} else {
					selectedContentPath = uri
							.toString()
							.substring(uri.toString().indexOf(":") + 3);
				}
				showPicture(selectedContentPath);
			}
			break;

		// 相机
		case TAKE_IMAGE_FOR_CAMERA:
			// The camera writes to pic.jpg in the external storage root; the picture is used only
			// when the result is OK and the file exists.
			resultFile = new File(Environment.getExternalStorageDirectory(),
					fileName);
			selectedContentPath = resultFile.getAbsolutePath();
			if (resultCode == RESULT_OK && resultFile.exists()) {
				showPicture(selectedContentPath);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the file path from the first row of the DATA column.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Decodes the picture smaller, turns it upright, saves it as a new JPEG in the cache
	 * directory, adds it to the chat and uploads it.
	 */
	private void showPicture(String fileName) {
		// 对选择的图片进行压缩处理
		String descPictrueFileName = getCacheDir() + File.separator
				+ UUID.randomUUID().toString() + ".jpg";

		// The rotation is read from the source file before decoding and applied afterwards.
		int degree = ImageUtils.readPictureDegree(fileName);
		Bitmap bmp = null;
		// 下面是对选择图片的压缩处理
		BitmapFactory.Options opts1 = new BitmapFactory.Options();
		opts1.inJustDecodeBounds = true;
		try {
			// 获取图片的原始大小
			BitmapFactory.decodeFile(fileName, opts1);
			// screenHeight comes from BaseActivity. Example: height 2000 on an 800 screen gives 2,
			// remainder 400 (ratio 0.5) makes 3, doubled to 6; 300 gives 0, so 1. BitmapFactory
			// rounds the sample size down to a power of two, so 6 decodes at 1/4.
			int sampleSize = (int) ((float) opts1.outHeight / screenHeight);
			int remainder = opts1.outHeight % screenHeight;

			float remainderRatio = (float) remainder / screenHeight;
			if (remainderRatio >= 0.5) {
				sampleSize += 1;
			}

			if (sampleSize <= 0) {
				sampleSize = 1;
			} else {
				sampleSize *= 2;
			}
			// 压缩图片大小
			opts1.inSampleSize = sampleSize;
			opts1.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(fileName, opts1);
		} catch (Exception e) {
			if (bmp != null && !bmp.isRecycled())
				bmp.recycle(); // 回收bitmap空间
			bmp = null;
		}
		// 判断图片是否读取成功

		if (bmp == null) {
			showToast("读取照片出错");
		} else {
			bmp = ImageUtils.rotaingImageView(degree, bmp);
			try {
				// A random UUID name gives each picture its own file; the upload and any resend
				// read this file.
				FileOutputStream fos = new FileOutputStream(
						descPictrueFileName);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Both addresses hold the local path until the upload reply replaces them; a resend
			// sees no "http" and uploads again.
			LocalChatMsgVo picMsgVo = new LocalChatMsgVo();
			picMsgVo.setHeadUrl(app.getMember().getUserAvatar());
			picMsgVo.setPicSmallUrl(descPictrueFileName);
			picMsgVo.setPicBigUrl(descPictrueFileName);
			picMsgVo.setMsgIsMine(true);
			picMsgVo.setMsgType("[img]");
			picMsgVo.setTime(time2Str(System.currentTimeMillis()));
			data.add(picMsgVo);
			adapter.notifyDataSetChanged();
			listView.setSelection(data.size());
			// The upload reply updates the item at this index, so a new send before the reply
			// arrives moves that update to the newer item.
			secondSendPosition = data.size() - 1;
			uploadPicture(descPictrueFileName);
		}
	}

	/*
	 * 上传照片
	 */
	private void uploadPicture(String descPictrueFileName) {
		// Does nothing without a logged-in member. The file goes as the part named "SourcePic.jpg"
		// to the post server, and the reply arrives as UPLOAD_PICTURE_FLAG.
		if (app.getMember() != null) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, File> files = new LinkedHashMap<String, File>();
			params.put("format", "xml");
			params.put("method", "Chat.Pic.add");
			params.put("AppKey", app.getAppConfig().getRestfuAppKey());
			params.put("vid", app.getVID());
			params.put("Access_Token", app.getMember().getSecret_token());
			params.put("mobile", app.getMember().getMobile());
			files.put("SourcePic.jpg", new File(descPictrueFileName));
			netTool.postFile(UPLOAD_PICTURE_FLAG, app.getAppConfig()
					.getPostServer(), params, files);
		}
	}

}
