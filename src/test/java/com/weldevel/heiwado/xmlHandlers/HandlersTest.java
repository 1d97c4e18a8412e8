/*
 * Plain JUnit tests, with no Android runner, that feed literal XML replies to one HWDSAXParser.
 * They check success codes, default version flags, the error text each reply method returns, and
 * how nested items and pictures are mapped.
 */
package com.weldevel.heiwado.xmlHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.vo.Shoppe;
import com.weldevel.heiwado.vo.TM;
import com.weldevel.heiwado.vo.VersionInfo;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reply rules the screens test without guards: success codes, version flags and error texts.
 */
public class HandlersTest {

	/**
	 * A full error reply that carries both msg ("bad") and sub_msg ("no such member"), so each
	 * test can tell which of the two texts a method returns.
	 */
	private static final String ERROR = "<error_response><code>27</code><msg>bad</msg>"
			+ "<sub_code>isv.x</sub_code><sub_msg>no such member</sub_msg></error_response>";

	private final HWDSAXParser parser = new HWDSAXParser();

	@Test
	public void errorObjectIsZeroUnlessAnErrorResponseCloses() {
		// A normal reply gives result code "0", and the error reply gives "1".
		assertEquals("0", parser.getErrorObject("<Response><Count>3</Count></Response>").getResultCode());
		assertEquals("1", parser.getErrorObject(ERROR).getResultCode());
	}

	@Test
	public void versionNeedsANumberAndDefaultsItsFlagsToFalse() {
		VersionInfo version = parser.parseVersionInfo(
				"<Response><Version><Number>2.1</Number><URL>a.apk</URL></Version></Response>");
		assertEquals("2.1", version.getNumber());
		// MustUpdate and HasNewVersion are absent from the reply, and both come back as the string
		// "false".
		assertEquals("false", version.getMustUpdate());
		assertEquals("false", version.getHasNewVersion());
		assertNull(parser.parseVersionInfo(ERROR));
	}

	@Test
	public void textAcksGiveOkOrTheServersMessageAndAFailedCheckIsNoFollow() {
		assertEquals("ok", parser.getResponse("<Response><Result>ok</Result></Response>"));
		assertEquals("no such member", parser.parseResetPwdUrl(ERROR));
		assertEquals("bad", parser.parseResultOk("<error_response><msg>bad</msg></error_response>")
				.getResult());
		// On the error reply, the focus check yields a null result and the focus add yields -1.
		assertNull(parser.parseCheckTmFocusResult(ERROR).getResult());
		assertEquals(-1, parser.parseAddTmFocusResult(ERROR));
	}

	@Test
	public void itemsAreListedOnceAndKeepTheirOwnPictures() {
		assertEquals(1, parser.parseShoppeGoodsResult("<Response><Count>1</Count><Products><Product><ID>7</ID>"
				+ "<price>99</price></Product></Products></Response>").getProductList().size());
		// The activity's pic block holds both small and big, with newlines in between. getPicUrl
		// must return the small one.
		assertEquals("s.png", parser.parseActivitiesResult("<Response><Count>1</Count><activity><ID>4</ID>\n"
				+ "<pic>\n<small>s.png</small>\n<big>b.png</big>\n</pic>\n</activity></Response>").getList().get(0).getPicUrl());
		TM tm = parser.parseTmDetailsResult("<Response><TM><Name>Nike</Name><Pic_Logo>l.png</Pic_Logo><BrandShops><Shop>"
				+ "<id>s1</id><Pic_Logo>s.png</Pic_Logo><latitude>28.19</latitude></Shop></BrandShops></TM></Response>");
		Shoppe shop = tm.getShoppeList().get(0);
		assertEquals("l.png", tm.getPic_logo());
		// Reads Shoppe's private fields by name, so renaming picLogUrl or latitude breaks this
		// test. The shop's Pic_Logo must not overwrite the brand's logo.
		assertEquals("s.png", ReflectionHelpers.getField(shop, "picLogUrl"));
		assertEquals("28.19", ReflectionHelpers.getField(shop, "latitude"));
	}
}
