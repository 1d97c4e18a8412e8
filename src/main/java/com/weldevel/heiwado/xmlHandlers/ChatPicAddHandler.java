/*
 * Wraps the base ResponseHandler's getResponse text in a new ChatPicAddVo on each call.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ChatPicAddVo;

/**
 * Reads the Chat.Pic.add reply: its Result is the uploaded picture's URL.
 */
public class ChatPicAddHandler extends ResponseHandler {

	public ChatPicAddVo getChatPicVo() {
		ChatPicAddVo chatPicAddVo = new ChatPicAddVo();
		chatPicAddVo.setResult(getResponse());
		return chatPicAddVo;
	}
}
