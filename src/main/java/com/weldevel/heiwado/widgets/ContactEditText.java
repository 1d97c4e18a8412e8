/*
 * Text field that takes over paste. It reads the clipboard text, runs it through
 * EmotionForChatUtil.keyWordToFileName, clears the field and rebuilds it token by token, putting
 * an image span over each chatsmiley_N token whose number is in range. Every other context-menu
 * action goes to the default EditText handling.
 */
package com.weldevel.heiwado.widgets;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.utils.EmotionForChatUtil;

import java.lang.reflect.Field;

public class ContactEditText extends EditText {
	/**
	 * Kept from the constructor for the clipboard service, the resources and the ImageSpan built
	 * on paste.
	 */
	private Context context;
	public ContactEditText(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public ContactEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}



	public ContactEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}


	
	/**
	 * Empty, but each of the three constructors calls it.
	 */
	private void init(){
	}
    @SuppressLint("NewApi")
	@Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
		    	ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		    	String co= copy.getText().toString(); 	    	    
		    	String ss=EmotionForChatUtil.keyWordToFileName(co);
		    	
		    	  // Clearing first means a paste replaces the whole field rather than inserting at
		    	  // the cursor.
		    	  setText(""); 
		    	  // Each space-separated token is handled on its own. For example,
		    	  // "abchatsmiley_12" gives head "ab" and number 12, shown as the chatsmiley_12
		    	  // image. The space after an emoticon is keyWordToFileName's; any other is the text's.
		    	  String[] emotions=ss.split(" ");
		    	  // Starts true, so no space goes before the first token. After that a space is
		    	  // added only when the previous token was not turned into an emoticon.
		    	  boolean afterEmotion=true;
		    	  for(int i=0;i<emotions.length;i++){
		    		  String temp=emotions[i];
		    		  if(!afterEmotion){
		    			  append(" ");
		    		  }
		    		  afterEmotion=false;
		    		  if(temp.contains("chatsmiley_")){
		    			  int start=temp.indexOf("chatsmiley_");
		    			  String head=temp.substring(0, start);
		    			  // Everything after the prefix must be the number. "chatsmiley_12!" fails
		    			  // to parse and goes in unchanged, while "chatsmiley_-3" parses and then
		    			  // fails the drawable lookup.
		    			  String end=temp.substring(start+"chatsmiley_".length(), temp.length());
		    			  try{
		    				  int num=Integer.parseInt(end);
		    				  // Only numbers below 90 are looked up as emoticon images; others stay plain text.
		    				  if(num<EmotionForChatUtil.EMOTION_COUNT){
		    					  afterEmotion=true;
		    					  try{
		    						  // resolve the emoticon drawable by its field name
		    						  Field field = R.drawable.class.getDeclaredField("chatsmiley_" + num);
		    						  // The drawable id is a static field, so get takes null and
		    						  // its value is read back as an int.
		    						  int resourceId = Integer.parseInt(field.get(null).toString());
		    						  Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		    						  ImageSpan imageSpan = new ImageSpan(context, bitmap);
		    						  // The span covers the emoticon's word, so the field's text
		    						  // holds that word and the image is drawn over it.
		    						  String str = EmotionForChatUtil.emotionToWord(num);
		    						  SpannableString spannableString = new SpannableString(str);
		    						  spannableString.setSpan(imageSpan, 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    						  append(head);
		    						  append(spannableString);
		    					  }catch(Exception e){
		    						  // Any lookup or decode failure, such as no drawable with
		    						  // that name, puts the raw token back in.
		    						  append(temp);
		    						  e.printStackTrace();
		    					  }	
		    				  }else{
		    					  append(temp);
		    				  }
		    				  
		    			  }catch(NumberFormatException e){
		    				  append(temp);
		    				  e.printStackTrace();
		    			  }
		    			  
		    		  }else{
		    			  append(temp);
		    		  }
		    	  }
    	
    		 // Reporting the paste as handled keeps the default paste from also running.
    		 return true;  
        }

        // Cut, copy and every other menu action take the usual EditText path.
        return super.onTextContextMenuItem(id);
    }
}
