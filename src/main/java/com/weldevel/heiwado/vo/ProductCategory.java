package com.weldevel.heiwado.vo;

/**
 * A product category from the dictionary: the same id and name pair as Kind.
 */
public class ProductCategory extends Kind {
}
