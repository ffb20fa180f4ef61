/*
 * Drives XYUserProfile's server calls against a StandInServer acting as profile 1, which is
 * fetched and saved as the session profile before each test. Both callback types feed answered,
 * which stores the latest result, next token and error and raises done. await idles the main
 * Looper until done, clears it and returns the result cast to whatever type the caller expects.
 * Calls therefore go strictly one at a time: start one, await it, then start the next.
 */
package com.taltanor.xiangyue.client.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltanor.xiangyue.b.Images;
import com.taltanor.xiangyue.client.ProfileCallback;
import com.taltanor.xiangyue.client.RestClient;
import com.taltanor.xiangyue.client.Session;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
	private StandInServer server;
	private Object result;
	private String next;
	private XYError error;
	private volatile boolean done;
	private final ProfileCallback profile = (result, error) -> answered(result, null, error);
	/**
	 * A method reference fits because answered has the list callback's (result, next, error)
	 * shape.
	 */
	private final XYUserProfile.MatchedProfilesCallback list = this::answered;

	private void answered(Object result, String next, XYError error) {
		this.result = result;
		this.next = next;
		this.error = error;
		done = true;
	}

	@SuppressWarnings("unchecked")
	private <T> T await() throws InterruptedException {
		// Polls for up to 2000 rounds of 5 ms, about 10 s, before failing with "no answer".
		for (int i = 0; i < 2000 && !done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer", done);
		// Clearing done makes the next await wait for a fresh answer, while error and next keep
		// the last values for assertions.
		done = false;
		// Unchecked cast, so a wrong type argument only fails later, with a ClassCastException
		// where the value is used.
		return (T) result;
	}

	private List<String> nicknames() throws InterruptedException {
		List<String> names = new ArrayList<>();
		// The explicit type argument is needed because a for-each loop gives await no target type.
		for (XYUserProfile match : this.<List<XYUserProfile>>await()) {
			names.add(match.nickname);
		}
		return names;
	}

	@Before
	public void signIn() throws Exception {
		server = new StandInServer(0, 1);
		server.start();
		RestClient.baseUrl = "http://127.0.0.1:" + server.getListeningPort() + "/";
		Session.get().start(RuntimeEnvironment.getApplication());
		XYUserProfile.ProfileWithId("1", profile);
		// Saving here lets later tests reload the signed-in profile through start.
		Session.get().user.profile = await();
		Session.get().save();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void profileByIdAndByUserId() throws Exception {
		XYUserProfile.ProfileWithId("2", profile);
		XYUserProfile mei = await();
		assertEquals("Mei", mei.nickname);
		assertEquals(480, mei.photos.get(0).width);
		XYUserProfile.ProfileWithUserId("102", profile);
		// Looking up user_id 102 is expected to reach the same profile as id 2.
		assertEquals(2, this.<XYUserProfile>await().id);
	}

	@Test
	public void unknownProfileGivesNullAndError() throws Exception {
		XYUserProfile.ProfileWithId("99", profile);
		// A 404 answer is expected to yield a null profile along with the status code in error.
		assertNull(await());
		assertEquals(404, error.statusCode);
	}

	@Test
	public void updateProfileSavesTheAnswer() throws Exception {
		XYUserProfile me = Session.profile();
		me.nickname = "Lin Feng";
		me.height = 178;
		me.birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1995-07-20");
		me.updateProfile(null, profile);
		// Identity check: the answer is expected to be the session's own profile object, not a new
		// copy.
		assertTrue(await() == Session.profile());
		com.google.gson.JsonObject stored = server.profile("id", 1);
		assertEquals("Lin Feng", stored.get("nickname").getAsString());
		assertEquals(178, stored.get("height").getAsInt());
		// The birthday is expected to reach the server as yyyy-MM-dd text.
		assertEquals("1995-07-20", stored.get("birthday").getAsString());
		// Reloading from preferences proves that the updated profile was saved, not only changed
		// in memory.
		Session.get().start(RuntimeEnvironment.getApplication());
		assertEquals("Lin Feng", Session.profile().nickname);
		assertEquals(me.birthday, Session.profile().birthday);
	}

	@Test
	public void localProfilesAreMyCityWithAvatar() throws Exception {
		XYUserProfile.localProfiles(null, list);
		assertEquals(List.of("Mei", "Hao"), nicknames());
	}

	@Test
	public void matchedProfilesPageThroughNext() throws Exception {
		XYUserProfile.matchedProfiles(null, list);
		// Pages come two at a time: next carries the offset into the matches, and an empty next
		// marks the last page.
		assertEquals(List.of("Mei", "Fang"), nicknames());
		XYUserProfile.matchedProfiles(next, list);
		assertEquals(List.of("Yun", "Jing"), nicknames());
		assertEquals("", next);
	}

	@Test
	public void askForPhotosIsRecorded() throws Exception {
		XYUserProfile.ProfileWithId("3", profile);
		// Profile 3 is expected to have user_id 103, which the server records as the requested
		// user.
		this.<XYUserProfile>await().askForPhotos(profile);
		// This answer only signals completion; its value is ignored.
		await();
		assertNull(error);
		assertEquals(List.of(103L), server.photoRequests);
	}

	@Test
	public void uploadThenDeletePhoto() throws Exception {
		Images.Jpeg image = new Images.Jpeg();
		image.width = 640;
		image.height = 480;
		image.bytes = new ByteArrayOutputStream();
		image.bytes.write(new byte[] {1, 2, 3});
		// true marks the upload as the avatar, so the profile's avatar path is expected to change
		// to the new photo's path.
		Session.profile().uploadPhoto(true, image, profile);
		await();
		// Index 1, because the signed-in profile is expected to start with one seeded photo.
		XYPhoto added = Session.profile().photos.get(1);
		assertEquals(640, added.width);
		assertEquals(480, added.height);
		assertTrue(added.avatar && added.path.equals(Session.profile().avatar));
		// The reload shows that the profile returned by the upload was saved to preferences.
		Session.get().start(RuntimeEnvironment.getApplication());
		assertEquals(2, Session.profile().photos.size());

		Session.profile().deletePhoto(added.id, profile);
		await();
		assertNull(error);
		assertEquals(1, Session.profile().photos.size());
		// Only the seeded photo, id 11, is expected to remain.
		assertEquals(11, Session.profile().photos.get(0).id);
	}
}
