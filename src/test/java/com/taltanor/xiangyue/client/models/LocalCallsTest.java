/*
 * Checks XYUserProfile's local helpers without a server: region names, avatar choice, photo order
 * and visibility, completeness percentage, list splitting, sex labels, dates and chat credentials.
 * Before each test, signIn makes me the session's profile, so helpers that compare a profile with
 * the signed-in one are expected to treat me and other differently.
 */
package com.taltanor.xiangyue.client.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltanor.xiangyue.client.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalCallsTest {
	private XYUserProfile me = new XYUserProfile();
	private XYUserProfile other = new XYUserProfile();

	/**
	 * shown sets both active and varified, and the path follows the id, so id 2 gives
	 * /photos/2.jpg.
	 */
	private static XYPhoto photo(long id, int width, int height, boolean avatar, boolean shown) {
		XYPhoto photo = new XYPhoto();
		photo.id = id;
		photo.path = "/photos/" + id + ".jpg";
		photo.width = width;
		photo.height = height;
		photo.avatar = avatar;
		photo.active = photo.varified = shown;
		return photo;
	}

	private static List<Long> ids(List<XYPhoto> photos) {
		List<Long> ids = new ArrayList<>();
		for (XYPhoto photo : photos) {
			ids.add(photo.id);
		}
		return ids;
	}

	@Before
	public void signIn() {
		// start runs first because it replaces the whole user object; assigning the profile
		// afterwards keeps me from being overwritten.
		Session.get().start(RuntimeEnvironment.getApplication());
		me.id = 1;
		me.user_id = 101;
		// This code resolves through Regions to a province and a city in locationNames.
		me.workCityCode = 440300;
		me.avatar = "/photos/me.jpg";
		Session.get().user.profile = me;
		other.id = 2;
		other.user_id = 102;
		other.avatar = "/photos/other.jpg";
	}

	@Test
	public void locationNames() {
		assertEquals("广东省 深圳市", me.dispalyLocation());
		assertEquals("广东省", me.displayProvince());
		// other has workCityCode 0, so both names come out empty.
		assertEquals("", other.dispalyLocation());
		assertEquals("", other.displayProvince());
		other.matchLocation = "浙江省 杭州市";
		assertEquals("浙江省 杭州市", other.getMatchLocation());
		// With glib set, the expected match location is the signed-in profile's location rather
		// than matchLocation.
		other.glib = true;
		assertEquals("广东省 深圳市", other.getMatchLocation());
	}

	@Test
	public void displayAvatar() {
		// Adding one of my own photos is expected to leave my avatar field as the displayed
		// avatar.
		me.getPhotos().add(photo(1, 100, 100, true, true));
		assertEquals("/photos/me.jpg", me.getDisplayAvatar());
		assertEquals("/photos/other.jpg", other.getDisplayAvatar());
		other.getPhotos().add(photo(1, 300, 200, false, true));
		// With no avatar-flagged photo, the first photo is expected to be shown.
		assertEquals("/photos/1.jpg", other.getDisplayAvatar());
		other.getPhotos().add(photo(2, 500, 500, true, true));
		other.getPhotos().add(photo(3, 400, 100, false, true));
		// An avatar-flagged photo is expected to win over earlier ones, while passing true still
		// yields the first photo.
		assertEquals("/photos/2.jpg", other.getDisplayAvatar());
		assertEquals("/photos/1.jpg", other.getDisplayAvatar(true));
	}

	@Test
	public void displayPhotosNewestFirstOthersSeeOnlyShownOnes() {
		// Ids come in as 1, 3, 2 and are expected back as 3, 2, 1 for me, including photo 3, which
		// is not shown.
		me.photos = Arrays.asList(photo(1, 1, 1, false, true), photo(3, 1, 1, false, false), photo(2, 1, 1, false, true));
		assertEquals(Arrays.asList(3L, 2L, 1L), ids(me.getDisplayPhotos()));
		// other shares the same list. The expected [1] holds only if the call above left the list
		// ordered 3, 2, 1. Then index 1 is photo 2, whose emptied path hides it, and photo 3 stays
		// hidden because it is not shown.
		other.photos = me.photos;
		other.photos.get(1).path = "";
		assertEquals(Arrays.asList(1L), ids(other.getDisplayPhotos()));
	}

	@Test
	public void percentOfProfileFromEmptyToFull() {
		// A blank profile scores 0, and filling the nineteen fields set below is expected to reach
		// 100.
		assertEquals(0, other.percentOfProfile());
		other.introduction = other.character = other.hobbies = other.nickname = other.bloodType = "x";
		other.education = other.income = other.house = other.car = other.longDistance = "x";
		other.wantBaby = other.matchLocation = other.matchAge = other.matchHeight = other.matchEducation = "x";
		other.age = other.workCityCode = other.height = other.weight = 1;
		assertEquals(100, other.percentOfProfile());
	}

	@Test
	public void listsSexDatesAndChatNames() {
		// With no hobbies the result is an empty list, not a list holding one empty string.
		assertEquals(Arrays.asList(), other.getHobbies());
		other.hobbies = "读书,旅行";
		other.character = "开朗";
		// Comma-separated text is expected to split into separate items.
		assertEquals(Arrays.asList("读书", "旅行"), other.getHobbies());
		assertEquals(Arrays.asList("开朗"), other.getCharacters());
		other.sexValue = "f";
		assertEquals("女生", other.displaySex());
		other.sexValue = "m";
		assertEquals("男生", other.displaySex());

		// activeAt is in seconds with a fraction: 1500000000.5 s is 1500000000500 ms.
		other.activeAt = 1500000000.5;
		assertEquals(new Date(1500000000500L), other.getActiveDate());
		// An activeAt of zero is expected to fall back to the current time, checked to within 5 s.
		other.activeAt = 0;
		assertTrue(Math.abs(other.getActiveDate().getTime() - System.currentTimeMillis()) < 5000);
		// With no birthday set, age 30 is expected to give January 1st of the year 30 years back;
		// once a birthday is set, it is returned as is.
		other.age = 30;
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(other.getBirthday());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, birthday.get(Calendar.YEAR));
		assertEquals(1, birthday.get(Calendar.DAY_OF_YEAR));
		other.birthday = new Date(0);
		assertEquals(new Date(0), other.getBirthday());

		// eUn is expected to be user_id as text, and ePd user_id XORed with the constant, in
		// decimal.
		assertEquals("102", other.eUn());
		assertEquals(String.valueOf(102L ^ 0x19920625L), other.ePd());
	}
}
