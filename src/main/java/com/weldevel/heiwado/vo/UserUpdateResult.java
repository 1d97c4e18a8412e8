package com.weldevel.heiwado.vo;

/**
 * Reply to a member update: its Result text.
 */
public class UserUpdateResult extends ResultOkVo {
}
