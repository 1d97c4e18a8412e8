/*
 * Keeps an XMPP push connection alive in an Android service and passes incoming chat bodies to a
 * subclass. Each step runs as a message on one handler. START spawns a connect thread when not
 * connected and queues a forced RECONNECT for 300000 ms later. RECONNECT closes the connection on
 * a worker thread and posts START again after 10000 ms, and failed connects retry with a doubling
 * delay. Subclasses supply the server, port and account in setServer and setLoginAccount, and they
 * receive message bodies in doMSG on the handler's thread.
 */
package com.zs.zspns;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public abstract class ZSPNSBaseService extends Service {
	private static final int XMPP_MSG_SERVICE_START = 0;
	private static final int XMPP_MSG_SERVICE_DATARETURN = 100;
	private static final int XMPP_MSG_SERVICE_RECONNECT = 200;
	private static final int XMPP_MSG_SERVICE_EXIT = 800;

	private XMPPTool xmppTool;
	
	protected String server = null;
	protected int port;
	protected String userName = null;
	protected String pwd = null;

	/**
	 * 300000 ms is five minutes, and every START pushes this forced reconnect back by that much.
	 */
	private static int Must_ReconnDelay = 300000;
	private static int ReconnectDelay = 1000;
	private static int MaxDelay = 10 * 60 * 1000;
	/**
	 * Retry waits run 1000, 2000, 4000 and so on up to 512000 ms. The next doubling gives 1024000,
	 * which is at least MaxDelay, so the wait drops back to 1000.
	 */
	private int delayMillis = ReconnectDelay;
	private boolean IsConnected = false;
	/**
	 * Volatile because connect threads and the handler both read it.
	 */
	private volatile boolean IsDestroyed = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.onReceiver = new PacketListener() {
			public void processPacket(Packet packet) {
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				// Only chat messages whose To address names userName, ignoring case, are
				// passed on. They reach doMSG through the handler after 2000 ms.
				if ((message.getType() == org.jivesoftware.smack.packet.Message.Type.chat)
						&& (StringUtils.parseName(message.getTo()).equalsIgnoreCase(userName))) {
					Message msg = new Message();
					msg.what = XMPP_MSG_SERVICE_DATARETURN;
					msg.obj = message.getBody();
					handler.sendMessageDelayed(msg, 2000);
				}
			}
		};
		// Both run before the first START, so server, port, userName and pwd are set before the
		// connect thread reads them.
		setServer();
		setLoginAccount();
		handler.sendEmptyMessage(XMPP_MSG_SERVICE_START);

	}

	public abstract void setServer();

	public abstract void setLoginAccount();

	public abstract void doMSG(String msgXML);

	@Override
	public void onDestroy() {
		IsDestroyed = true;
		PauseXMPPServer();
		super.onDestroy();
	}

	/**
	 * Returns true only when login succeeded and the available presence was sent; any exception
	 * gives false. A connection that opened but failed login stays in xmppTool and is reused on
	 * the next attempt.
	 */
	private boolean connectXMPPServer(String ipAddress, int port) {
		boolean connected = false;
		try {
			XMPPConnection conn = xmppTool.getConnection(ipAddress, port);
			if (conn != null) {
				conn.login(userName, pwd);
				Presence presence = new Presence(Presence.Type.available);
				conn.sendPacket(presence);
				connected = true;
				Log.e("con xmpp server", "connect success! IP:" + ipAddress
						+ "  Port:" + port + " Acount:" + userName);
			}
		} catch (Exception e) {
			Log.e("con xmpp server", e.toString());
		}
		return connected;
	}

	private void ReconnectXMPPServer(long delayMillis) {
		Message msg = new Message();
		msg.what = XMPP_MSG_SERVICE_START;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	private synchronized void PauseXMPPServer() {
		// Both queued message kinds are removed so nothing reconnects after destroy. Synchronized,
		// as destroy and a connect thread that logs in after it may both close.
		this.handler.removeMessages(XMPP_MSG_SERVICE_RECONNECT);
		this.handler.removeMessages(XMPP_MSG_SERVICE_START);
		this.IsConnected = false;
		if (this.xmppTool != null) {
			this.xmppTool.closeConnection();
		}
	}

	public Handler handler = new Handler() {
		// Removing the pending RECONNECT first keeps at most one queued, so each START moves the
		// forced reconnect 300000 ms ahead.
		public void MustReconnXMPP() {
			handler.removeMessages(XMPP_MSG_SERVICE_RECONNECT);
			Message msg = new Message();
			msg.what = XMPP_MSG_SERVICE_RECONNECT;
			handler.sendMessageDelayed(msg, Must_ReconnDelay);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case XMPP_MSG_SERVICE_START:
				// Retries from several threads can queue extra STARTs; clearing them here
				// collapses these into one run.
				handler.removeMessages(XMPP_MSG_SERVICE_START);
				// A START that a connect or reconnect thread posts after destroy opens nothing.
				if (IsDestroyed) break;
				Log.v("abcsys", "system run self");
				// When already connected, START only reschedules the forced reconnect.
				if (!IsConnected) {
					if (xmppTool == null) {
						xmppTool = new XMPPTool();
					}
					Thread thread = new Thread(new DoConnectXMPP());
					thread.start();
				}
				MustReconnXMPP();
				break;
			case XMPP_MSG_SERVICE_DATARETURN:
				String xml = (String) msg.obj;
				if (xml != null && xml.length() > 0) {
					Log.v("xmpp", "receive xmpp msg:" + xml);
					doMSG(xml);
				}
				break;
			case XMPP_MSG_SERVICE_RECONNECT:
				// The flag is cleared first so a START arriving during teardown spawns a new
				// connect. START is posted only when a tool exists.
				IsConnected = false;
				new Thread(new Runnable() {
					public void run() {
						if (xmppTool != null) {
							try {
								xmppTool.closeConnection();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								xmppTool = null;
								handler.sendEmptyMessageDelayed(
										XMPP_MSG_SERVICE_START, 10000);
							}
						}
					}
				}).start();
				break;
			case XMPP_MSG_SERVICE_EXIT:
				if (xmppTool != null) {
					try {
						xmppTool.closeConnection();
					} catch (Exception e) {

					}
				}
				break;
			default:
				break;
			}
		}
	};
	private PacketListener onReceiver;

	class DoConnectXMPP implements Runnable {
		public void run() {
			try {
				if (connectXMPPServer(server, port)) {
					// A null filter passes every packet to onReceiver, which does its own type and
					// recipient check.
					xmppTool.con.addPacketListener(onReceiver, null);
					delayMillis = ReconnectDelay;
					IsConnected = true;
					// A service destroyed while this thread logged in closes the connection it made.
					if (IsDestroyed) PauseXMPPServer();
				} else {
					// This waits the current delay and then doubles it for the next failure.
					ReconnectXMPPServer(delayMillis);
					delayMillis *= 2;
					if (delayMillis >= MaxDelay) {
						delayMillis = ReconnectDelay;
					}
				}
			} catch (Exception e) {
				// Any exception takes the same backoff path as a failed login.
				ReconnectXMPPServer(delayMillis);
				delayMillis *= 2;
				if (delayMillis >= MaxDelay) {
					delayMillis = ReconnectDelay;
				}
			}
		}
	}

}
