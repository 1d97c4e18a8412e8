/*
 * Lets a shop's reply fill the inherited productList under the name list.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * A shop's products: the same holder as ProductsList.
 */
public class Products extends ProductsList {
	public void setList(ArrayList<Product> list) {
		setProductList(list);
	}
}
