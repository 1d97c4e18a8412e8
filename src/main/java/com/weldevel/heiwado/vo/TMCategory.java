package com.weldevel.heiwado.vo;

/**
 * A TM category: the same thing as Kind.
 */
public class TMCategory extends Kind {
}
