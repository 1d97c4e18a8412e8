package com.weldevel.heiwado.messages;

import static com.weldevel.heiwado.messages.Msgs.app;
import static org.junit.Assert.assertTrue;

import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.utils.MsgFlagUtil;
import com.weldevel.heiwado.vo.Member;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MsgFlagUtil's acks reach Msg.Flag.update on the mall server under the member id. */
@RunWith(RobolectricTestRunner.class)
public class MsgFlagUtilTest {

	@Test
	public void receivedTakesTheMessageOffMsgGet() throws Exception {
		Member me = Msgs.login();
		Msgs.send(Msgs.register(), me.getId(), "到货了");
		Matcher code = Pattern.compile("<MsgCode>(.*?)</MsgCode>").matcher(Msgs.held(me.getId()));
		assertTrue(code.find());
		ArrayList<String> codes = new ArrayList<String>();
		codes.add(code.group(1));
		MsgFlagUtil.sendReceived(codes, app(), new NetTools(), me.getId());
		Msgs.waitFor(() -> !Msgs.holds(me.getId(), code.group(1)));
	}
}
