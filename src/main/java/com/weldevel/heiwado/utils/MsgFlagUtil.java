/*
 * Reports message status flags to the push server and carries out actions embedded in messages.
 * The three send methods build the same POST form: comma-joined message codes in MsgCode, the
 * login prefix joined to the VID in Vid, an optional Aliases value, and a Flag of Received, Read
 * or Clicked. They send it to "/Msg.Flag.update/" on the configured XMPP server and port. OpTodo
 * parses a "name=value&…" payload and, for an OpenPage action, starts the screen for the named
 * target.
 */
package com.weldevel.heiwado.utils;

import android.content.Context;
import android.content.Intent;

import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.NetTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息发送标签
 * Received|Read|Clicked 已接受,已阅读,已执行
 */
public class MsgFlagUtil {
	
	/*已接受*/
	public static void sendReceived(ArrayList<String> msgcodes,GlobalApplication app,NetTools nettools,String aliases) {
		Map<String,String> params = new HashMap<String,String>();
		StringBuilder builder = new StringBuilder();
		// Joins the codes with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and an
		// empty list gives "".
		for(int i =0;i<msgcodes.size();i++){
			if(i == msgcodes.size()-1){
				builder.append(msgcodes.get(i));
			}else{
				builder.append(msgcodes.get(i) +",");
			}
		}
		params.put("MsgCode", builder.toString());
		params.put("Vid", app.getAppConfig().getXMPPLoginPrefix()+app.getVID());
		// Aliases is sent only when non-null and non-empty.
		if(aliases != null && !"".equals(aliases))params.put("Aliases", aliases);
		params.put("Flag", "Received");
		String url = "http://"+app.getAppConfig().getXMPPServer()+":"+app.getAppConfig().getXMPPort1()+"/Msg.Flag.update/";
		nettools.postFile(100, url, params, null);
	}
	
	/*已阅读*/
	public static void sendRead(ArrayList<String> msgcodes,GlobalApplication app,NetTools nettools,String aliases){
		Map<String,String> params = new HashMap<String,String>();
		StringBuilder builder = new StringBuilder();
		for(int i =0;i<msgcodes.size();i++){
			if(i == msgcodes.size()-1){
				builder.append(msgcodes.get(i));
			}else{
				builder.append(msgcodes.get(i)+",");
			}
		}
		params.put("MsgCode", builder.toString());
		params.put("Vid", app.getAppConfig().getXMPPLoginPrefix()+app.getVID());
		params.put("Flag", "Read");
		if(aliases != null && !"".equals(aliases))params.put("Aliases", aliases);
		String url = "http://"+app.getAppConfig().getXMPPServer()+":"+app.getAppConfig().getXMPPort1()+"/Msg.Flag.update/";
		nettools.postFile(100, url, params, null);
	}
	
	/*已执行*/
	public static void sendClicked(ArrayList<String> msgcodes,GlobalApplication app,NetTools nettools,String aliases){
		Map<String,String> params = new HashMap<String,String>();
		StringBuilder builder = new StringBuilder();
		for(int i =0;i<msgcodes.size();i++){
			if(i == msgcodes.size()-1){
				builder.append(msgcodes.get(i));
			}else{
				builder.append(msgcodes.get(i) + ",");
			}
		}
		params.put("MsgCode", builder.toString());
		params.put("Vid", app.getAppConfig().getXMPPLoginPrefix()+app.getVID());
		params.put("Flag", "Clicked");
		if(aliases != null && !"".equals(aliases))params.put("Aliases", aliases);
		String url = "http://"+app.getAppConfig().getXMPPServer()+":"+app.getAppConfig().getXMPPort1()+"/Msg.Flag.update/";
		// Identical to sendReceived and sendRead apart from the Flag value.
		nettools.postFile(100, url, params, null);
	}
	

	
	/*执行消息中的操作*/
	public static void OpTodo(Context context,GlobalApplication app,String content){
		Map<String,String> params = new HashMap<String,String>();
		// Pairs that split into anything other than exactly two parts are dropped, including pairs
		// with no "=" and values that contain "=". Keys are lowercased, so matching on them is
		// case-insensitive, and for a repeated key the last pair wins.
		String[] vals = content.split("&");
		for(String val:vals) {
        	String[] nameValue = val.split("=");
        	if(nameValue.length == 2) {
            	params.put(nameValue[0].toLowerCase(), nameValue[1]);
            }
        }
		String OP, TargetType, TargetID,url;
    	if(params.containsKey("op")) {
    		OP = params.get("op");
    		
    		// Only the OpenPage action is handled; any other op, or a missing target type or id,
    		// does nothing.
    		if(OP.equalsIgnoreCase("OpenPage")) {
    			if(params.containsKey("targettype") && params.containsKey("targetid")) {
	    			TargetType = params.get("targettype");
	    			TargetID = params.get("targetid");
	    			Intent intent = null;
	    			//根据不同的target 启动相应的页面
	    			if(TargetType.equalsIgnoreCase("Activities")){
	    				// The URL is the REST server address, the detail path and "?id=" followed
	    				// by the raw TargetID. For example,
	    				// "op=OpenPage&targettype=Brand&targetid=7" instead opens
	    				// BrandDetailActivity with brandid "7".
	    				url = app.getAppConfig().getRestfulServerIP()+app.getAppConfig().getMovementDetail()+"?id="+TargetID;
	    				intent = new Intent(context,BaseWebViewActivity.class);
	    				intent.putExtra("url", url);
	    			}else if (TargetType.equalsIgnoreCase("Product")){
	    				url = app.getAppConfig().getRestfulServerIP()+app.getAppConfig().getProductDetail()+"?id="+TargetID;
	    				intent = new Intent(context,BaseWebViewActivity.class);
	    				intent.putExtra("url", url);
	    			}else if(TargetType.equalsIgnoreCase("Brand")){
	    				intent = new Intent(context,BrandDetailActivity.class);
	    				intent.putExtra("brandid", TargetID);
	    			}
	    			// A target type other than Activities, Product or Brand leaves intent null, so
	    			// no screen starts.
	    			if(intent != null)context.startActivity(intent);
    			}
    		}
    	}
	}
	
	
}
