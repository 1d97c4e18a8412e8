package com.weldevel.heiwado;

import java.io.File;
import java.net.Socket;

/**
 * Starts the replacement mall server (stubs/MallServer.java) on 127.0.0.1:18080 once per JVM,
 * unless something already listens there (as when .ci/run or the README's start command started it).
 */
public class TestServers {
	public static final int MALL_PORT = 18080;
	private static Process mall;

	public static synchronized void startMall() {
		if (mall != null || isOpen(MALL_PORT)) {
			return;
		}
		try {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			mall = new ProcessBuilder(java, "stubs/MallServer.java", String.valueOf(MALL_PORT))
					.redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "mall-server.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> mall.destroy()));
			for (int i = 0; i < 300 && !isOpen(MALL_PORT); i++) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			throw new IllegalStateException("mall server did not start", e);
		}
		if (!isOpen(MALL_PORT)) {
			throw new IllegalStateException("mall server did not start; see mall-server.log in java.io.tmpdir");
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
