/*
 * These tests save through the profile, user and report managers, then set their private static
 * instance field to null by reflection. The next getInstance therefore builds a new manager that
 * reads the file back. A test that overwrites a config file puts the old text back and forgets the
 * manager again in finally, so later tests reload the original file.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;
import com.velronia.mailjunction.report.AdminReportManager;

import java.io.File;
import java.lang.reflect.Field;

import junit.framework.TestCase;

/**
 * The config files written through ConfigurationAdapter read back as they were saved.
 */
public class TestConfigAdapters extends TestCase {

	private void forget(Class singletonClass) throws Exception {
		forget(singletonClass, "singleton");
	}

	/**
	 * The field must be static; set(null, null) clears it, and getDeclaredField throws if the name
	 * is wrong.
	 */
	private void forget(Class singletonClass, String field) throws Exception {
		Field singleton = singletonClass.getDeclaredField(field);
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/**
	 * Profile 7 is saved, reloaded and compared. The header file name was never set, so it must
	 * read back as "", not null.
	 */
	public void testDomainProfileRoundTrip() throws Exception {
		Profile profile = new Profile();
		profile.setProfileId("7");
		profile.setProfileDesc("Support");
		profile.setHostName("localhost");
		profile.setUid("support");
		profile.setPwd("secret");
		profile.setServerType("IMAP");
		profile.setSenderMail("support@localhost");
		profile.setAdminEmail("boss@localhost");
		profile.setEmailStatusNotification(true);
		ProfileManager.getInstance().addAProfile(profile);
		assertTrue(ProfileManager.getInstance().saveProfiles());

		// Without this, fetchProfile would answer from the in-memory profile and not from the
		// file.
		forget(ProfileManager.class);
		Profile read = ProfileManager.getInstance().fetchProfile("7");
		assertEquals("Support", read.getProfileDesc());
		assertEquals("IMAP", read.getServerType());
		assertEquals("boss@localhost", read.getAdminEmail());
		assertTrue(read.getEmailStatusNotification());
		assertEquals("", read.getHeaderFileName());
	}

	public void testUserPermissionsRoundTrip() throws Exception {
		UserProfile user = new UserProfile(2);
		user.setFirstName("Jane");
		user.setLastName("Doe");
		user.setEmail("jane@localhost");
		user.setUid("jane");
		user.setPwd("pw");
		user.setAccessLevel(UserProfile.ACL_REGULAR_USER);
		// Two calls add two permissions rather than replacing one, as the size 2 after reloading
		// shows.
		user.setPermissions("7");
		user.setPermissions("8");
		user.setTier(2);
		user.setEmailHost("localhost");
		UserProfileManager.getInstance().addAProfile(user);
		assertTrue(UserProfileManager.getInstance().saveProfiles());

		forget(UserProfileManager.class);
		UserProfile read = UserProfileManager.getInstance().fetchProfile("jane", "pw");
		assertNotNull(read);
		assertEquals(2, read.getPermissions().size());
		assertTrue(read.isPermitted("8"));
		assertEquals(2, read.getTier());
		// Saving keeps the users already in the file, such as admin.
		assertNotNull(UserProfileManager.getInstance().fetchProfile("admin"));

		// Reminder links carry TGlob.garber(uid); the worker finds the user with unGarber.
		String link = TGlob.garber(read.getUid());
		// unGarber must undo garber exactly, or the worker could not find the user.
		assertEquals(read, UserProfileManager.getInstance().fetchProfile(TGlob.unGarber(link)));
	}

	/** A domain profiles file cut short loads no profile instead of failing. */
	public void testUnreadableDomainProfilesLoadNone() throws Exception {
		String saved = TGlob.getFileContents("config/DomainProfiles.xml");
		try {
			// Truncated XML; loading it is expected to give 0 profiles, not an exception.
			TGlob.saveToFile(new File("config/DomainProfiles.xml"), "<DomainProfiles><Profile><ProfileId>1</Prof");
			forget(ProfileManager.class);
			assertEquals(0, ProfileManager.getInstance().countProfiles());
		} finally {
			TGlob.saveToFile(new File("config/DomainProfiles.xml"), saved);
			forget(ProfileManager.class);
		}
	}

	/** A users file cut short loads no user instead of failing. */
	public void testUnreadableUsersLoadNone() throws Exception {
		String saved = TGlob.getFileContents("config/Profiles.xml");
		try {
			TGlob.saveToFile(new File("config/Profiles.xml"), "<Profiles><Profile><FirstName>Adm");
			forget(UserProfileManager.class);
			assertEquals(0, UserProfileManager.getInstance().fetchAllProfiles().length);
		} finally {
			TGlob.saveToFile(new File("config/Profiles.xml"), saved);
			forget(UserProfileManager.class);
		}
	}

	/** The report settings are saved for a profile that the settings file did not have yet. */
	public void testReportSettingsSavedForANewProfile() throws Exception {
		File settings = new File("config/AdminReportSetting.xml");
		// A settings file that has only the Global entry, so profile 9 is certainly new to it.
		TGlob.saveToFile(settings, "<AdminReportSetting><Profile><ProfileId>Global</ProfileId><AdminEmail></AdminEmail>"
				+ "<OpenCount>false</OpenCount><CloseCount>false</CloseCount><IncomingCount>false</IncomingCount>"
				+ "<OutGoingCount>false</OutGoingCount></Profile></AdminReportSetting>");
		try {
			Profile profile = new Profile();
			profile.setProfileId("9");
			ProfileManager.getInstance().addAProfile(profile);
			AdminReportManager.getInstance().saveSettings();
			assertTrue(TGlob.getFileContents(settings.getPath()).indexOf("<ProfileId>9</ProfileId>") >= 0);
		} finally {
			settings.delete();
			// Profile 9 was added but never saved; forgetting the manager drops it again.
			forget(ProfileManager.class);
			// This singleton's field is named arm, not singleton.
			forget(AdminReportManager.class, "arm");
		}
	}
}
