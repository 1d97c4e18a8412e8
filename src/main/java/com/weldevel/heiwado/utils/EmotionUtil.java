/*
 * Turns chat text with bracketed "[e]…[/e]" tags into a SpannableStringBuilder that shows each tag
 * as an image. wordToEmotion first rewrites each known tag into "smiley_N" with keyWordToFileName.
 * tranfer then resets the shared static state, checkEmotionIDsFromString fills the keyword and
 * number lists, and replaceByEmotion resolves each "smiley_N" to an R.drawable field by reflection
 * and sets ImageSpans. The result travels back through the static builder field, so each call
 * replaces the state of the previous one. emotionToWord maps an index back to its tag, the inverse
 * of keyWordToFileName.
 */
package com.weldevel.heiwado.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.weldevel.heiwado.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmotionUtil {

	/**
	 * Output of the latest conversion; replaced with a new instance by tranfer and by
	 * wordToEmotion before each use.
	 */
	private static SpannableStringBuilder builder;
	private static SpannableString spannableString;
	/**
	 * Parallel to emotionNumList: entry i of each describes the same "smiley_N" keyword.
	 */
	private static List<String> keyWordList;
	private static List<Integer> emotionNumList;
	private static Field field;

	/**
	 * 将关键字符串替换成表情，结果追加到builder中
	 * 
	 * @param contentStr
	 * @param numList
	 * @param keyWordList
	 * @param ctx
	 * @return 原字符串
	 */
	private static String replaceByEmotion(String contentStr,
			List<Integer> numList, List<String> keyWordList, Context ctx) {

		try {
			spannableString = new SpannableString(contentStr);
			for (int i = 0; i < keyWordList.size(); i++) {
				String name = "smiley_" + String.valueOf(numList.get(i));
				// The drawable is found by field name on R.drawable, so a number with no matching
				// "smiley_N" drawable throws NoSuchFieldException. The exception is caught below,
				// and the text is appended with the spans set so far.
				field = R.drawable.class.getDeclaredField(name);
				// Reads the static int constant of the drawable field; the value goes through
				// toString and parseInt to become the resource id.
				int resourceId = Integer.parseInt(field.get(null).toString());
				// Decoded once per keyword and shared by every span for that keyword.
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
				ImageSpan imageSpan = new ImageSpan(ctx, bitmap);
				// The keywords were taken from this same text, so the first occurrence is always
				// found.
				int startIndex = contentStr.indexOf(keyWordList.get(i));
				int endIndex = startIndex + keyWordList.get(i).length();
				// Looks at the character just after the match so that a shorter keyword inside a
				// longer one gets no span. For "smiley_1 smiley_12", "smiley_1" at index 0 is
				// followed by a space and gets a span; the match at index 9 is followed by '2' and
				// is skipped.
				if (nextIsNotNumber(contentStr, endIndex - 1)) {
					spannableString.setSpan(imageSpan, startIndex, startIndex
							+ keyWordList.get(i).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Finds every later occurrence; endIndex moves past each match, so the loop ends.
				while (contentStr.indexOf(keyWordList.get(i), endIndex) != -1) {
					// Each occurrence needs its own ImageSpan object, because setting an already
					// attached span again on the same Spannable only moves it.
					ImageSpan span = new ImageSpan(ctx, bitmap);
					int start = contentStr.indexOf(keyWordList.get(i), endIndex);
					int end = start + keyWordList.get(i).length();
					if (nextIsNotNumber(contentStr,end -1)) {
						spannableString.setSpan(span, start, start
								+ keyWordList.get(i).length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					endIndex = end;
				}
			}
			// Reached only when every keyword resolved; any other caught exception skips the append.
			builder.append(spannableString);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			builder.append(spannableString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return contentStr;
	}

	private static SpannableStringBuilder tranfer(String str, Context ctx) {
		builder = new SpannableStringBuilder();

		// Both lists are refilled from scratch before parsing, because checkEmotionIDsFromString
		// appends to them and replaceByEmotion reads them.
		keyWordList = new ArrayList<String>();// 储存关键字符串的容器
		emotionNumList = new ArrayList<Integer>();// 储存表情编号的容器

		checkEmotionIDsFromString(str);

		replaceByEmotion(str, emotionNumList, keyWordList, ctx);
		return builder;
	}
	
	/**
	 * Returns text in which tags have become images. For example, the tag mapped to index 1 first
	 * becomes "smiley_1" and then an image. Text with no known tag comes back unchanged as a plain
	 * builder.
	 */
	public static SpannableStringBuilder wordToEmotion(String content,Context ctx){
		SpannableStringBuilder ssb;
		content = keyWordToFileName(content);
		// Literal "smiley_" typed by the user also takes this path and is handled like a tag.
		if(content.contains("smiley_")){
			tranfer(content, ctx);
			ssb = builder;
		}else{//如果说content中没有关键词，则直接返回SpannableStringBuilder
			builder = new SpannableStringBuilder(content);
			ssb = builder;
		}
		return ssb;
	}

	/**
	 * Records one keyword and one number per "smiley_" occurrence, repeats included. For "a
	 * smiley_12b" it adds "smiley_12" and 12. An occurrence followed by no digit, or by more than
	 * nine, is no keyword and stays text.
	 */
	private static void checkEmotionIDsFromString(String text) {

		String emotionStr = "smiley_";
		while (text.contains(emotionStr)) {
			StringBuilder sb = new StringBuilder();
			// Cuts the text just past the marker, at indexOf plus seven (the -1 and +1 cancel), so
			// each pass of the outer loop moves forward.
			text = text.substring(text.indexOf(emotionStr)
					+ emotionStr.length() - 1 + 1);
			while (text.length() > 0
					&& !"".equals(isNumber(text.substring(0, 1)))) {
				String num = text.substring(0, 1);
				sb.append(num);
				text = text.substring(1);
			}
			// The nine-digit limit keeps Integer.valueOf within int range.
			if (sb.length() > 0 && sb.length() < 10) {
				keyWordList.add("smiley_" + sb.toString());
				emotionNumList.add(Integer.valueOf(sb.toString()));
			}
		}
	}

	/**
	 * Returns the single character if it is an ASCII digit 0 to 9, else ""; callers test the
	 * result against "".
	 */
	private static String isNumber(String num) {
		if (num.equals("0") || num.equals("1") || num.equals("2")
				|| num.equals("3") || num.equals("4") || num.equals("5")
				|| num.equals("6") || num.equals("7") || num.equals("8")
				|| num.equals("9"))
			return num;
		return "";
	}

	/**
	 * True when the character at index + 1 is not a digit or when index + 1 is the end of the
	 * text. index + 1 must not exceed the length, else substring throws; callers pass end - 1,
	 * which keeps it in range.
	 */
	private static boolean nextIsNotNumber(String text, int index) {
		boolean b = true;
		String next = "";
		String tmp = "";

		tmp = text.substring(index + 1);
		if (tmp.length() > 0) {
			next = tmp.substring(0, 1);
		}
		if (!"".equals(isNumber(next))) {
			b = false;
		}

		return b;
	}

	/**
	 * 将位置变成关键字
	 */
	public static String emotionToWord(int i) {
		String str = "";
		switch (i) {
		case 0:
			str = "[e]生气[/e]";
			break;
		case 1:
			str = "[e]微笑[/e]";
			break;
		case 2:
			str = "[e]撇嘴[/e]";
			break;
		case 3:
			str = "[e]瞪眼[/e]";
			break;
		case 4:
			str = "[e]惊讶[/e]";
			break;
		case 5:
			str = "[e]难过[/e]";
			break;
		case 6:
			str = "[e]呲牙[/e]";
			break;
		case 7:
			str = "[e]抓狂[/e]";
			break;
		case 8:
			str = "[e]鄙视[/e]";
			break;
		case 9:
			str = "[e]坏笑[/e]";
			break;
		case 10:
			str = "[e]得意[/e]";
			break;
		case 11:
			str = "[e]困[/e]";
			break;
		case 12:
			str = "[e]调皮[/e]";
			break;
		case 13:
			str = "[e]坚强[/e]";
			break;
		case 14:
			str = "[e]大哭[/e]";
			break;
		case 15:
			str = "[e]悠闲[/e]";
			break;
		case 16:
			str = "[e]吐舌头[/e]";
			break;
		case 17:
			str = "[e]色[/e]";
			break;
		case 18:
			str = "[e]愉快[/e]";
			break;
		case 19:
			str = "[e]抛媚眼[/e]";
			break;
		case 20:
			str = "[e]发怒[/e]";
			break;
		case 21:
			str = "[e]天使[/e]";
			break;
		case 22:
			str = "[e]害羞[/e]";
			break;
		case 23:
			str = "[e]尴尬[/e]";
			break;
		case 24:
			str = "[e]快哭了[/e]";
			break;
		case 25:
			str = "[e]赞[/e]";
			break;
		case 26:
			str = "[e]无语[/e]";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Each tag becomes "smiley_N", where N is the index emotionToWord gives for that tag, so
	 * keyWordToFileName(emotionToWord(5)) is "smiley_5". String.replace rewrites every occurrence,
	 * and unknown tags stay as text.
	 */
	public static String keyWordToFileName(String str) {
		if (str.contains("[e]生气[/e]")) {
			str = str.replace("[e]生气[/e]", "smiley_0");
		}
		if (str.contains("[e]微笑[/e]")) {
			str = str.replace("[e]微笑[/e]", "smiley_1");
		}
		if (str.contains("[e]撇嘴[/e]")) {
			str = str.replace("[e]撇嘴[/e]", "smiley_2");
		}
		if (str.contains("[e]瞪眼[/e]")) {
			str = str.replace("[e]瞪眼[/e]", "smiley_3");
		}
		if (str.contains("[e]惊讶[/e]")) {
			str = str.replace("[e]惊讶[/e]", "smiley_4");
		}
		if (str.contains("[e]难过[/e]")) {
			str = str.replace("[e]难过[/e]", "smiley_5");
		}
		if (str.contains("[e]呲牙[/e]")) {
			str = str.replace("[e]呲牙[/e]", "smiley_6");
		}
		if (str.contains("[e]抓狂[/e]")) {
			str = str.replace("[e]抓狂[/e]", "smiley_7");
		}
		if (str.contains("[e]鄙视[/e]")) {
			str = str.replace("[e]鄙视[/e]", "smiley_8");
		}
		if (str.contains("[e]坏笑[/e]")) {
			str = str.replace("[e]坏笑[/e]", "smiley_9");
		}
		if (str.contains("[e]得意[/e]")) {
			str = str.replace("[e]得意[/e]", "smiley_10");
		}
		if (str.contains("[e]困[/e]")) {
			str = str.replace("[e]困[/e]", "smiley_11");
		}
		if (str.contains("[e]调皮[/e]")) {
			str = str.replace("[e]调皮[/e]", "smiley_12");
		}
		if (str.contains("[e]坚强[/e]")) {
			str = str.replace("[e]坚强[/e]", "smiley_13");
		}
		if (str.contains("[e]大哭[/e]")) {
			str = str.replace("[e]大哭[/e]", "smiley_14");
		}
		if (str.contains("[e]悠闲[/e]")) {
			str = str.replace("[e]悠闲[/e]", "smiley_15");
		}
		if (str.contains("[e]吐舌头[/e]")) {
			str = str.replace("[e]吐舌头[/e]", "smiley_16");
		}
		if (str.contains("[e]色[/e]")) {
			str = str.replace("[e]色[/e]", "smiley_17");
		}
		if (str.contains("[e]愉快[/e]")) {
			str = str.replace("[e]愉快[/e]", "smiley_18");
		}
		if (str.contains("[e]抛媚眼[/e]")) {
			str = str.replace("[e]抛媚眼[/e]", "smiley_19");
		}
		if (str.contains("[e]发怒[/e]")) {
			str = str.replace("[e]发怒[/e]", "smiley_20");
		}
		if (str.contains("[e]天使[/e]")) {
			str = str.replace("[e]天使[/e]", "smiley_21");
		}
		if (str.contains("[e]害羞[/e]")) {
			str = str.replace("[e]害羞[/e]", "smiley_22");
		}
		if (str.contains("[e]尴尬[/e]")) {
			str = str.replace("[e]尴尬[/e]", "smiley_23");
		}
		if (str.contains("[e]快哭了[/e]")) {
			str = str.replace("[e]快哭了[/e]", "smiley_24");
		}
		if (str.contains("[e]赞[/e]")) {
			str = str.replace("[e]赞[/e]", "smiley_25");
		}
		if (str.contains("[e]无语[/e]")) {
			str = str.replace("[e]无语[/e]", "smiley_26");
		}
		return str;
	}

}
