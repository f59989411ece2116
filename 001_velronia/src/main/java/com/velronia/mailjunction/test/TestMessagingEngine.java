package com.velronia.mailjunction.test;

import com.velronia.mailjunction.engine.MessagingEngine;

import junit.framework.TestCase;

public class TestMessagingEngine extends TestCase {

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
