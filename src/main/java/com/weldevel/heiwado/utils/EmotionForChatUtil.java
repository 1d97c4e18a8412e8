/*
 * Maps emoticon numbers 0 to 89 to keywords and back to drawables. keyWordToFileName rewrites
 * keywords into drawable names, and wordToEmotion overlays each keyword found with its picture,
 * looked up by name through reflection on R.drawable.
 */
package com.weldevel.heiwado.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.weldevel.heiwado.R;

/**
 * The 90 emoticons of chats and comments: number N is sent as the keyword emotionToWord(N) and
 * shown as the drawable chatsmiley_N. Numbers 0-26 use EmotionUtil's keywords; the rest, whose
 * names the app does not hold, are "[e]表情N[/e]".
 */
public class EmotionForChatUtil {

	public static final int EMOTION_COUNT = 90;
	private static final String FILE_PREFIX = "chatsmiley_";

	/**
	 * The keyword of emoticon i, or "" outside 0-89.
	 */
	public static String emotionToWord(int i) {
		if (i < 0 || i >= EMOTION_COUNT) {
			return "";
		}
		String word = EmotionUtil.emotionToWord(i);
		// When EmotionUtil has no keyword, the fallback is used, so 30 becomes "[e]表情30[/e]".
		return word.length() > 0 ? word : "[e]表情" + i + "[/e]";
	}

	/**
	 * Replaces every keyword with "chatsmiley_N" and a space, so that splitting on " " leaves
	 * each emoticon at the end of its own piece.
	 */
	public static String keyWordToFileName(String str) {
		for (int i = 0; i < EMOTION_COUNT; i++) {
			// Replaces in ascending number order, so a keyword that occurs inside a later keyword
			// would be rewritten first.
			str = str.replace(emotionToWord(i), FILE_PREFIX + i + " ");
		}
		return str;
	}

	/**
	 * The text with each keyword drawn as its emoticon; the keyword stays as the text under the
	 * picture.
	 */
	public static SpannableStringBuilder wordToEmotion(String content, Context ctx) {
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		for (int i = 0; i < EMOTION_COUNT; i++) {
			String word = emotionToWord(i);
			int start = content.indexOf(word);
			if (start < 0) {
				continue;
			}
			Bitmap bitmap;
			try {
				// Finds the drawable id by field name; a missing drawable skips that emoticon and
				// leaves its text plain.
				int resourceId = R.drawable.class.getDeclaredField(FILE_PREFIX + i)
						.getInt(null);
				bitmap = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			// One decoded bitmap is shared by every occurrence. The search resumes after each
			// match, so occurrences never overlap.
			for (; start >= 0; start = content.indexOf(word, start + word.length())) {
				builder.setSpan(new ImageSpan(ctx, bitmap), start,
						start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
