package com.zs.zspns;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XMPPTool {
	public XMPPConnection con = null;

	public XMPPTool() {
		con = null;
	}

	/**
	 * Opens lazily. A failed connect is only printed and keeps no connection, so null is returned
	 * and the next call connects anew.
	 */
	public XMPPConnection getConnection(String ipAddress, int port) {
		if (con == null) {
			this.openConnection(ipAddress, port);
		}
		return con;
	}

	public void closeConnection() {
		if (con != null) {
			con.disconnect();
			// Cleared so the next getConnection builds a new connection.
			con = null;
		}
	}

	public boolean IsConnect() {
		if (con != null) {
			return con.isConnected();
		} else {
			return false;
		}
	}

	private void openConnection(String ipAddress, int port) {
		
		ConnectionConfiguration cc = new ConnectionConfiguration(ipAddress,
				port);
		con = new XMPPConnection(cc);
		try {
			con.connect();
		} catch (XMPPException e) {
			e.printStackTrace();
			con = null;
		}

	}
}
