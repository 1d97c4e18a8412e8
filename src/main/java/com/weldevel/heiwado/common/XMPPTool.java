/*
 * Holds one Smack XMPP connection, which getConnection opens lazily and closeConnection clears. If
 * connect() throws, the error is printed and con keeps the unconnected object, so getConnection
 * keeps returning it until closeConnection resets con. IsConnect reports whether the connection is
 * live.
 */
package com.weldevel.heiwado.common;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XMPPTool {


	public XMPPConnection con = null;

	public XMPPTool() {
		con = null;
	}

	// 获取conn的实例，如果没有则重新建立连接
	public XMPPConnection getConnection(String ipAddress, int port) {

		if (con == null)
			openConnection(ipAddress, port);
		return con;

	}

	public void closeConnection() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}

	public boolean IsConnect() {
		return con != null ? con.isConnected() : false;
	}

	// 打开ip地址，和端口端口号的连接
	private void openConnection(String ipAddress, int port) {
		ConnectionConfiguration cc = new ConnectionConfiguration(ipAddress,
				port);
		this.con = new XMPPConnection(cc);
		try {
			con.connect();
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}
}
