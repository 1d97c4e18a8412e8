package com.weldevel.heiwado.xmlHandlers;

/**
 * Reads the member.pwd.update reply, a Result text as ResponseHandler reads it.
 */
public class ResetPwdHandler extends ResponseHandler {
}
