/*
 * Parses one product's detail XML into a Product. A Product start tag creates the object, and
 * closing tags then copy builder's text into its fields. Each pic start tag advances index, so the
 * small and big URLs that follow land in that slot of the fixed small_pic and big_pic arrays.
 * Every small and big URL is also appended to unbounded lists, next to the SmallWidth and
 * SmallHeight values. The arrays hold at most the first four pictures, while the lists hold all of
 * them.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Product;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductDetailHandler extends XmlHandler {
	
	private Product product;
	/**
	 * Picture slot counter; it starts at -1, so the first pic tag makes it 0. startDocument does
	 * not reset it, so a second parse with the same handler keeps counting from the last value.
	 */
	private int index = -1;

	/**
	 * Null until a Product start tag has been seen.
	 */
	public Product getProductDetail() {
		return product;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Product")) {
			product = new Product();
		} else if (localName.equalsIgnoreCase("pic")) {
			// Counts pic elements: after the third pic start tag, index is 2, and that picture's
			// URLs go to slot 2.
			index ++;
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The first matching name in this chain wins, and matching ignores case, so CountofComment
		// also catches CountOfComment.
		if (localName.equalsIgnoreCase("CountofComment")) {
			product.setCountOfComment(builder.toString());
		} else if (localName.equalsIgnoreCase("CountofFollow")) {
			product.countOfFollow = builder.toString();
		} else if (localName.equalsIgnoreCase("CountofPraise")) {
			product.countOfPraise = builder.toString();
		} else if (localName.equalsIgnoreCase("Id")) {
			product.Id = builder.toString();
		} else if (localName.equalsIgnoreCase("Brand")) {
			product.Brand = builder.toString();
		} else if (localName.equalsIgnoreCase("BrandName")) {
			product.brandName = builder.toString();
		} else if (localName.equalsIgnoreCase("BrandID")) {
			product.BrandId = builder.toString();
		} else if (localName.equalsIgnoreCase("Name")) {
			product.Name = builder.toString();
		} else if (localName.equalsIgnoreCase("Logo")) {
			product.Logo = builder.toString();
		} else if (localName.equalsIgnoreCase("Category")) {
			product.Category = builder.toString();
		} else if (localName.equalsIgnoreCase("Type")) {
			product.Type = builder.toString();
		} else if (localName.equalsIgnoreCase("Description")) {
			product.Description = builder.toString();
		} else if (localName.equalsIgnoreCase("Price_Org")) {
			product.Price_Org = builder.toString();
		} else if (localName.equalsIgnoreCase("Price_Discount")) {
			product.Price_Discount = builder.toString();
		} else if (localName.equalsIgnoreCase("Tag")) {
			product.Tag = builder.toString();
		} else if (localName.equalsIgnoreCase("IsRecommend")) {
			product.IsRecommend = builder.toString();
		} else if (localName.equalsIgnoreCase("pic_Cover")) {
			product.pic_Cover = builder.toString();
		} else if (localName.equalsIgnoreCase("Pic_Main")) {
			product.Pic_Main = builder.toString();
		} else if (localName.equalsIgnoreCase("small")) {
			product.smallUrlList.add(builder.toString());
			// Only slots 0 to 3 are written; at the fifth pic, index is 4, and the URL goes to
			// smallUrlList alone.
			if(index < 4) {
				product.small_pic[index] = builder.toString();
			}
		}  else if (localName.equalsIgnoreCase("big")) {
			product.bigUrlList.add(builder.toString());
			if(index < 4) {
				product.big_pic[index] = builder.toString();
			}
		} else if (localName.equalsIgnoreCase("SmallWidth")) {
			// Widths and heights go into separate lists in document order, so entry i of
			// picWidthList pairs with entry i of picHeightList only when every picture supplies
			// both.
			product.picWidthList.add(builder.toString());
		} else if (localName.equalsIgnoreCase("SmallHeight")) {
			product.picHeightList.add(builder.toString());
		}
	}
}
