package com.weldevel.heiwado.vo;

/**
 * Reply to a chat picture upload: the result is the picture's URL.
 */
public class ChatPicAddVo extends ResultOkVo {
}
