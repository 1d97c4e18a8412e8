/*
 * Subclass of ProductHandler whose accessor unwraps the parsed product-list object into its
 * ArrayList of products.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Product;

import java.util.ArrayList;

/**
 * Reads a brand's products, the reply ProductHandler reads, and gives the product list alone.
 */
public class BrandProductsHandler extends ProductHandler {

	public ArrayList<Product> getBrandProductList() {
		return getProductList().getProductList();
	}
}
