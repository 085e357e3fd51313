package com.welrador.zinny.example;

import com.welrador.zinny.NZGameServer;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.host.Host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.game.GameServer;

/**
 * The example: the host's part (a game, or Unity) under Robolectric. It starts the stand-ins, creates a
 * game activity and sends the Zinny:// requests of a file, one JSON request per line, through
 * InterfaceBrokerManager.request, printing each request and its reply. "${platform}" and "${game}" in a
 * request are replaced by the platform and game server stand-ins' addresses. A line "NZGameServer.connect"
 * connects to the game server as a game's own code does (no Zinny:// request does that).
 *
 * Usage: ExampleHost requests.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	public static void main(String[] args) {
		// The test runs in Robolectric's own class loader: the file is handed over as a property.
		System.setProperty("example.requests", args.length > 0 ? args[0] : "requests.txt");
		Result result = new JUnitCore().run(ExampleHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host host = new Host().start();
		host.print = true;
		GameServer game = GameServer.startServer();
		try {
			for (String line : Files.readAllLines(new File(System.getProperty("example.requests")).toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.trim().equals("NZGameServer.connect")) {
					System.out.println("> NZGameServer.connect");
					NZResult<Void> result = host.call(NZGameServer::connect);
					System.out.println("< " + result.toJSONString());
					continue;
				}
				host.request(line.replace("${platform}", host.platform.getUrl()).replace("${game}", game.getUrl()));
			}
		} finally {
			game.stop(1000);
			host.stop();
		}
	}
}
