/*
 * Runs the sample flow against an in-process StandInServer. It points RestClient at the server,
 * restores the session, fetches profile 1 and saves it as the signed-in profile, then prints the
 * nearby and matched profiles. Callbacks run only while the main Looper is idled, so each batch of
 * requests is followed by runMainLooper.
 */
package com.taltanor.xiangyue.client.models;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltanor.xiangyue.client.RestClient;
import com.taltanor.xiangyue.client.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The README's example: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private static void runMainLooper() throws InterruptedException {
		// Idles for about one second (200 rounds of 5 ms) so the background HTTP threads can
		// answer. It does not check whether the callbacks actually ran.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the OS pick a free port, and profile 1 acts as the signed-in user.
		StandInServer server = new StandInServer(0, 1);
		server.start();
		RestClient.baseUrl = "http://127.0.0.1:" + server.getListeningPort() + "/";
		Session.get().start(RuntimeEnvironment.getApplication());
		XYUserProfile.ProfileWithId("1", (me, error) -> {
			Session.get().user.profile = me;
			Session.get().save();
			System.out.println("signed in as " + me + " in " + me.dispalyLocation());
		});
		runMainLooper();
		XYUserProfile.localProfiles(null, (results, next, error) -> System.out.println("near me: " + results));
		XYUserProfile.matchedProfiles(null, (results, next, error) ->
				System.out.println("matches: " + results + ", next page: " + next));
		runMainLooper();
		server.stop();
	}
}
