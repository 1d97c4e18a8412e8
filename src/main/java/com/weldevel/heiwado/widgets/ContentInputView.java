/*
 * A vertical chat-style input bar made of three stacked inflated layouts: a base row holding the
 * text field and buttons, an attachment panel, and a smiley panel sized from the screen height.
 * The add and smiley buttons toggle their panels, and each toggle first hides the soft keyboard
 * and closes the other panel, so at most one panel shows at a time. The smiley panel is a
 * ViewPager of three grids whose drawables are found by reflection on R.drawable fields named
 * chatsmiley_N. Tapping a smiley appends its word form with an image span, or deletes backwards on
 * the reserved cells. The context must be an Activity, because it is cast to read display metrics
 * and to start gallery and camera activities whose results go back to that activity.
 */
package com.weldevel.heiwado.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.adapters.ExpressionAdapter;
import com.weldevel.heiwado.utils.EmotionForChatUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ContentInputView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Upper bound on the end index that loadExpressions accepts; page ends of 31, 62 and 93 all
	 * stay under it.
	 */
	private static final int EXPRESSIONNUM = 96;
	private int screenHeight;
	/**
	 * Index of the selected smiley page, updated by GuidePageChangeListener; it starts at 0 to
	 * match the first page and turns a grid position into a global smiley number.
	 */
	private int expressionPage;
	private ViewPager expressionViewPager;
	private GridView panelExpressionGridView;
	private ExpressionAdapter expressionAdapter;

	private View content_input_base_lyView;
	private View content_input_image_lyView;
	private View content_input_emotion_lyView;

	private Context mContext;
	private ViewGroup expressionGroup;
	private ImageView[] imageViews;
	private EditText comment_content_etView;
	private View panelExpressionView;
	private ArrayList<View> pageViews;

	/**
	 * List that loadExpressions fills; loadExpressionPager replaces it with a fresh list before
	 * each page so every page's adapter keeps its own drawables.
	 */
	private ArrayList<Drawable> expressions;

	@SuppressLint("NewApi")
	public ContentInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ContentInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ContentInputView(Context context) {
		super(context);
		initViews(context);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		content_input_base_lyView.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			content_input_image_lyView.setVisibility(View.GONE);
			content_input_emotion_lyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes both panels but leaves the input row as it is.
	 */
	public void Hide() {
		content_input_image_lyView.setVisibility(View.GONE);
		content_input_emotion_lyView.setVisibility(View.GONE);
	}

	/**
	 * One listener serves every button and the text field, dispatching on view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_add_btn:
				showMoreBox();
				break;
			case R.id.iv_pick_emotion_btn:
				showEmotionBox();
				break;
			case R.id.iv_pick_image_btn:
				if (isExistSDCard()) {
					Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
					galleryIntent.setType("image/*");
					((Activity) mContext).startActivityForResult(galleryIntent, GoodsConsultActivity.TAKE_IMAGE_FOR_GALLERY);
				} else {
					Toast.makeText(mContext, "您的SD卡不存在", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.iv_take_photo_btn:
				if (isExistSDCard()) {
					// Any earlier file at this path is deleted before the camera writes there, so
					// a file found there afterwards comes from this capture.
					File file = new File(Environment.getExternalStorageDirectory(), GoodsConsultActivity.fileName);
					if (file.exists()) {
						file.delete();
					}
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(), GoodsConsultActivity.fileName)));
					((Activity) mContext).startActivityForResult(cameraIntent, GoodsConsultActivity.TAKE_IMAGE_FOR_CAMERA);
				} else {
					Toast.makeText(mContext, "您的SD卡不存在", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.et_comment_text:
				// Tapping the text field closes both panels so they don't sit under the soft
				// keyboard.
				content_input_image_lyView.setVisibility(View.GONE);
				content_input_emotion_lyView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点添加按钮事件
	 */
	private void showMoreBox() {
		// Hiding the keyboard before opening the panel keeps keyboard and panel from showing at
		// once; the window token comes from the text field, so it must already be attached.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_content_etView.getWindowToken(), 0);

		content_input_emotion_lyView.setVisibility(View.GONE);

		if (content_input_image_lyView.getVisibility() == View.VISIBLE) {
			content_input_image_lyView.setVisibility(View.GONE);
		} else {
			content_input_image_lyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击表情按钮事件
	 */
	private void showEmotionBox() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_content_etView.getWindowToken(), 0);

		content_input_image_lyView.setVisibility(View.GONE);// 关闭拍照等面板

		if (content_input_emotion_lyView.getVisibility() == View.VISIBLE) {
			content_input_emotion_lyView.setVisibility(View.GONE);
		} else {
			content_input_emotion_lyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when either the attachment panel or the smiley panel is visible; the base row is not
	 * considered.
	 */
	public boolean isOpening() {
		if (content_input_image_lyView.getVisibility() == View.VISIBLE
				|| content_input_emotion_lyView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the three rows in order (input, attachments, smileys), so their add order fixes their
	 * vertical order; both panels start GONE.
	 */
	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		mContext = context;
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Used only for the smiley panel height below: 43% of the screen height with integer
		// division, e.g. 1920 px gives 1920*43/100 = 825 px.
		screenHeight = metric.heightPixels;// 屏幕高度

		// 输入
		content_input_base_lyView = LayoutInflater.from(
				mContext).inflate(R.layout.ly_content_input_base, null);
		this.addView(content_input_base_lyView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 点击发送监听
		content_input_base_lyView.findViewById(R.id.iv_send_btn)
				.setOnClickListener(onClickListener);
		content_input_base_lyView.findViewById(R.id.iv_add_btn)
				.setOnClickListener(onClickListener);
		comment_content_etView = (EditText) content_input_base_lyView
				.findViewById(R.id.et_comment_text);
		comment_content_etView.setOnClickListener(onClickListener);

		// 点击加号弹出面板-图片等----------------------------------------------------------------------
		content_input_image_lyView = LayoutInflater.from(
				mContext).inflate(R.layout.ly_content_input_image, null);
		this.addView(content_input_image_lyView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content_input_image_lyView.setVisibility(View.GONE);
		content_input_image_lyView.findViewById(R.id.iv_pick_emotion_btn)
				.setOnClickListener(onClickListener);
		content_input_image_lyView.findViewById(R.id.iv_pick_image_btn)
				.setOnClickListener(onClickListener);
		content_input_image_lyView.findViewById(R.id.iv_take_photo_btn)
				.setOnClickListener(onClickListener);

		// 点击笑脸弹出面板-表情----------------------------------------------------------------------
		content_input_emotion_lyView = LayoutInflater.from(
				mContext).inflate(R.layout.ly_content_input_emotion, null);
		this.addView(content_input_emotion_lyView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenHeight*43/100));
		content_input_emotion_lyView.setVisibility(View.GONE);
		loadExpressionPager();
	}

	/*
	 * 表情页
	 */
	private void loadExpressionPager() {
		// Inflates three pages up front; page i asks loadExpressions for smiley numbers i*31 up to
		// i*31+31, so page 0 covers 0–30, page 1 covers 31–61 and page 2 covers 62–92.
		pageViews = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			expressions = new ArrayList<Drawable>();
			panelExpressionView = LayoutInflater.from(mContext).inflate(
					R.layout.expression_panel, null);
			panelExpressionGridView = (GridView) panelExpressionView
					.findViewById(R.id.expression_panel);

			loadExpressions(i * 31 + 0, i * 31 + 31);

			expressionAdapter = new ExpressionAdapter(mContext, expressions);
			panelExpressionGridView.setAdapter(expressionAdapter);
			panelExpressionGridView.setOnItemClickListener(this);

			pageViews.add(panelExpressionView);
		}

		// One indicator dot per page, with the first one focused to match the pager's initial
		// page.
		imageViews = new ImageView[pageViews.size()];
		expressionGroup = (ViewGroup) content_input_emotion_lyView
				.findViewById(R.id.viewGroup);
		expressionViewPager = (ViewPager) content_input_emotion_lyView
				.findViewById(R.id.guidePages);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 2, 5, 2);
			imageView.setLayoutParams(layoutParams);

			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			expressionGroup.addView(imageViews[i]);
		}

		expressionViewPager.setAdapter(new GuidePageAdapter());
		expressionViewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * Serves the pre-inflated page views; instantiateItem adds the stored view and returns it as
	 * its own key, which is why isViewFromObject compares by identity, and destroyItem only
	 * detaches the view so it can be added again.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Marks the selected dot focused and every other dot unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

			// Later smiley taps use this to offset grid positions by 31 per page.
			expressionPage = position;

		}

	}

	@SuppressWarnings("deprecation")
	private void loadExpressions(int start_Expression, int end_Expression) {
		int expressionNum = end_Expression;
		Field field;
		String chatsmilName;
		int resourceId;
		if (expressionNum > EXPRESSIONNUM) {
			return;
		}
		for (int i = start_Expression; i < expressionNum; i++) {
			if (i < EmotionForChatUtil.EMOTION_COUNT) {
				try {
					// The resource id is read from the R.drawable field named by the number; a
					// missing field is logged and that number is skipped, so the page just gets
					// fewer cells.
					field = R.drawable.class.getDeclaredField("chatsmiley_" + i);
					if (field != null) {
						try {
							// The static field holds the id, which is turned into a string and
							// parsed back into an int.
							chatsmilName = field.get(null).toString();
							resourceId = Integer.parseInt(chatsmilName);
							expressions.add(getResources().getDrawable(
									resourceId));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 删除Editext中的span
	private void deleteEditTextSpan() {
		// 删除表情
		Spanned s = comment_content_etView.getEditableText();
		// Works like backspace: walking spans from last to first, it removes the first span that
		// ends exactly at the cursor as one unit. Only one span is removed per call. If none ends
		// there, only the single character before the cursor is deleted, and nothing happens when
		// the cursor is at 0. Example: a span over 3..7 with the cursor at 7 removes all four
		// characters, while with the cursor at 5 only the character at 4 goes.
		ImageSpan[] imageSpan = s.getSpans(0, s.length(), ImageSpan.class);
		if (imageSpan != null) {
			if (imageSpan.length != 0) {
				boolean deleted = false;
				for (int i = imageSpan.length - 1; i >= 0; i--) {
					int start_ = s.getSpanStart(imageSpan[i]);
					int end_ = s.getSpanEnd(imageSpan[i]);
					int position = comment_content_etView.getSelectionStart();
					if (end_ == position && deleted == false) {
						Editable et = comment_content_etView.getText();
						et.delete(start_, end_);
						deleted = true;
					}
				}
				if (deleted == false) {
					int position = comment_content_etView.getSelectionStart();
					if (position > 0) {
						Editable et = comment_content_etView.getText();
						et.delete(position - 1, position);
					}
				}
			} else {
				int position = comment_content_etView.getSelectionStart();
				if (position > 0) {
					Editable et = comment_content_etView.getText();
					et.delete(position - 1, position);
				}
			}
		}
		comment_content_etView.invalidate();// 刷新
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.expression_panel:// 表情点击事件
			try {
				// Turns the grid position into a global smiley number; e.g. position 4 on page 1
				// gives 4 + 31 = 35.
				int expression_num = position + expressionPage * 31;/* 从第二页开始逐次递加 */
				// These numbers trigger a delete instead of an insert: 31 on page 0 (position 31),
				// 62 on page 1 (position 31) and 90 on page 2 (position 28).
				if (expression_num == 31 && expressionPage == 0
						|| expression_num == (62) && expressionPage == 1
						|| expression_num == (EXPRESSIONNUM - 6)
								&& expressionPage == 2) {
					deleteEditTextSpan();// 删除表情span
				} else {
					Field field;
					int resourceId;

					// The drawable is found the same way loadExpressions finds it, so a tap always
					// gets the same image its grid cell shows.
					field = R.drawable.class.getDeclaredField("chatsmiley_"
							+ expression_num);
					resourceId = Integer.parseInt(field.get(null)
							.toString());
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), resourceId);
					ImageSpan imageSpan = new ImageSpan(mContext, bitmap);

					// The text form from EmotionForChatUtil is what the field really contains; the
					// image span covers all of it so it shows as one picture, and
					// deleteEditTextSpan later removes it as one unit.
					String temp = EmotionForChatUtil.emotionToWord(expression_num);
					SpannableString spannableString = new SpannableString(
							temp);
					spannableString.setSpan(imageSpan, 0,
							spannableString.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Appended at the end of the text, whatever the cursor position.
					comment_content_etView.append(spannableString);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	private boolean isExistSDCard() {
		// True only for the MEDIA_MOUNTED state; storage mounted read-only or not mounted counts
		// as absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the attachment panel's visibility constant (VISIBLE, INVISIBLE or GONE), not a
	 * layout.
	 */
	public int getInputImageLayout() {
		return content_input_image_lyView.getVisibility();
	}

	public void setInputImageLayoutVisibility(int setVisibility) {
		content_input_image_lyView.setVisibility(setVisibility);
	}

}
