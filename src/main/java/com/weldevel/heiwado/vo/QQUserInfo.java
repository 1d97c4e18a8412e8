package com.weldevel.heiwado.vo;

/**
 * A QQ user info reply. No field of it is read yet.
 */
public class QQUserInfo {
}
