package com.weldevel.heiwado.xmlHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.vo.VersionInfo;

import org.junit.Test;

/**
 * The reply rules the screens test without guards: success codes, version flags and error texts.
 */
public class HandlersTest {

	private static final String ERROR = "<error_response><code>27</code><msg>bad</msg>"
			+ "<sub_code>isv.x</sub_code><sub_msg>no such member</sub_msg></error_response>";

	private final HWDSAXParser parser = new HWDSAXParser();

	@Test
	public void errorObjectIsZeroUnlessAnErrorResponseCloses() {
		assertEquals("0", parser.getErrorObject("<Response><Count>3</Count></Response>").getResultCode());
		assertEquals("1", parser.getErrorObject(ERROR).getResultCode());
	}

	@Test
	public void versionNeedsANumberAndDefaultsItsFlagsToFalse() {
		VersionInfo version = parser.parseVersionInfo(
				"<Response><Version><Number>2.1</Number><URL>a.apk</URL></Version></Response>");
		assertEquals("2.1", version.getNumber());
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
		assertNull(parser.parseCheckTmFocusResult(ERROR).getResult());
		assertEquals(-1, parser.parseAddTmFocusResult(ERROR));
	}
}
