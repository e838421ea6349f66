package com.aldatia.sdk.android;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example that plays Unity: runs the calls file named by -Dcalls (example/calls.txt by default) one line at a
 * time against LaunchActivity and prints every message that Unity gets. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleTest {

	@Test
	public void playCallsFile() throws Exception {
		// Messages are printed as they arrive, interleaved with the "> " lines for each call.
		UnityPlayer.receiver = new UnityPlayer.MessageReceiver() {
			@Override
			public void onMessage(String gameObject, String method, String message) {
				System.out.println("Unity <- " + gameObject + "." + method + " " + message);
			}
		};
		com.aldatia.gameserver.GameServer.start();
		// a first install, as a player would meet it
		com.aldatia.gameserver.AuthRoutes.reset();
		UnityStage stage = new UnityStage().start();
		// The path is relative to the working directory.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
			// Blank lines and lines starting with "#" are skipped. run() trims the line itself.
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				System.out.println("> " + line.trim());
				stage.run(line);
			}
		}
	}
}
