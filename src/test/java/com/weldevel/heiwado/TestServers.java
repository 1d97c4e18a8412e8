/*
 * startMall and startXmpp both go through one synchronized start. It checks the port with a plain
 * TCP connect, launches the command with its output in a log file under java.io.tmpdir, destroys
 * the process at JVM shutdown, and waits for the port to accept connections.
 */
package com.weldevel.heiwado;

import java.io.File;
import java.net.Socket;

/**
 * Starts the replacement mall server (stubs/MallServer.java) on 127.0.0.1:18080 and the XMPP server
 * (prosody with stubs/prosody) on 127.0.0.1:5222 once per JVM, unless something already listens there
 * (as when .ci/run or the README's start command started them).
 */
public class TestServers {
	public static final int MALL_PORT = 18080;
	public static final int XMPP_PORT = 5222;

	public static void startMall() {
		// The mall server runs as a single-file source program under the same java binary as the
		// tests.
		start(MALL_PORT, "mall-server.log", System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/MallServer.java", String.valueOf(MALL_PORT));
	}

	public static void startXmpp() {
		start(XMPP_PORT, "prosody.log", "prosody", "-F", "--config", "stubs/prosody/prosody.cfg.lua");
	}

	private static synchronized void start(int port, String log, String... command) {
		if (isOpen(port)) {
			return;
		}
		try {
			final Process server = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(new File(System.getProperty("java.io.tmpdir"), log)).start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
			// Up to 300 checks 100 ms apart, about 30 s, before giving up.
			for (int i = 0; i < 300 && !isOpen(port); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			// The last command argument names the server in the message.
			throw new IllegalStateException(command[command.length - 1] + " did not start", e);
		}
		if (!isOpen(port)) {
			throw new IllegalStateException(command[command.length - 1] + " did not start; see " + log + " in java.io.tmpdir");
		}
	}

	private static boolean isOpen(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
