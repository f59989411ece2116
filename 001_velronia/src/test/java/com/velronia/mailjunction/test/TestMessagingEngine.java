package com.velronia.mailjunction.test;

import com.velronia.mailjunction.engine.MessagingEngine;

/**
 * Runs against the GreenMail of MailTestCase, which profile 1 of the working folder points at.
 */
public class TestMessagingEngine extends MailTestCase {

	public TestMessagingEngine(String name) {
		super(name);
	}

	public void testCheckMail() {
		// Passes only if fetching mails for profile "1" throws nothing.
		MessagingEngine.getInstance().getMails("1");
	}

	public void testConstructor() {
		MessagingEngine.getInstance();
	}

}
