package com.weldevel.heiwado.vo;

/**
 * A user info reply. No field of it is read yet.
 */
public class UserInfo {
}
