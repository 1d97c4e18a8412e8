package com.weldevel.heiwado.vo;

/**
 * The ad picture shown on the activities page: the same small/big shape as Picture.
 */
public class AD extends Picture {
}
