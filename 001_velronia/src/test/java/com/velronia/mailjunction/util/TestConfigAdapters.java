package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.domain.UserProfile;
import com.velronia.mailjunction.domain.UserProfileManager;

import java.lang.reflect.Field;

import junit.framework.TestCase;

/**
 * The config files written through ConfigurationAdapter read back as they were saved.
 */
public class TestConfigAdapters extends TestCase {

	private void forget(Class singletonClass) throws Exception {
		Field singleton = singletonClass.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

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
		assertNotNull(UserProfileManager.getInstance().fetchProfile("admin"));

		// Reminder links carry TGlob.garber(uid); the worker finds the user with unGarber.
		String link = TGlob.garber(read.getUid());
		assertEquals(read, UserProfileManager.getInstance().fetchProfile(TGlob.unGarber(link)));
	}
}
