package com.velronia.mailjunction.webapp.helper;

import com.icegreen.greenmail.user.GreenMailUser;
import com.velronia.commons.util.TGlob;
import com.velronia.mailjunction.domain.IndexResultBean;
import com.velronia.mailjunction.domain.ProfileManager;
import com.velronia.mailjunction.engine.MessagingEngine;
import com.velronia.mailjunction.ruleengine.RuleManager;
import com.velronia.mailjunction.util.AdminSummaryEmail;
import com.velronia.mailjunction.util.MailJunctionConfig;

import java.io.File;
import java.util.List;

/**
 * Filters (operation 70, the form of NewFilter.jsp) and the search index (29, 30, 56) behind the licence
 * gate. The rule is made for a mailbox added after the start, as most are.
 */
public class FilterSearchJobsTest extends MailboxTestCase {

	public void testRuleMadeWithTheFormClosesAMatchingMailWhenFetched() throws Exception {
		new AdminSummaryEmail().registerAdminEmailTask();	// as the start does: reports and rules know
		RuleManager.getInstance();	// the mailboxes of before the new one
		GreenMailUser sales = greenMail.setUser("sales@localhost", "sales", "secret");
		String id = String.valueOf(ProfileManager.getInstance().getLastProfile());
		call("addDomainProfile", new String[] {"profileId", id, "profileDesc", "Sales", "hostName", "localhost",
				"uid", "sales", "pwd", "secret", "serverType", "POP3", "senderMail", "sales@localhost", "txtEmail", ""});	// operation 8
		try {
			rule(id, new String[] {"doOption", "status", "statusDrop", "2"});
			assertEquals(Boolean.TRUE, invoke("validateRuleData", new Class[0], new Object[0]));
			invoke("addProfileRule", new Class[0], new Object[0]);
			assertEquals("/ModifyFilter.jsp", response.getForwardedUrl());

			deliver(sales, "Refund please", "Order 7");
			deliver(sales, "Where is my order", "Order 8");
			call("manualCheck", new String[0]);
			assertEquals(MessagingEngine.MS_CLOSED, ticket(id, "Refund please").getStatus());
			assertEquals(MessagingEngine.MS_OPEN, ticket(id, "Where is my order").getStatus());
		} finally {
			ProfileManager.getInstance().deleteProfile(id);
			new File("config/rule/profile" + id + ".xml").delete();
		}
	}

	public void testRuleWithoutAnActionIsSentBack() {
		rule("1", new String[0]);
		assertEquals(Boolean.FALSE, invoke("validateRuleData", new Class[0], new Object[0]));
		assertEquals("/NewFilter.jsp", response.getForwardedUrl());
		assertNotNull(attr("Error"));
	}

	public void testSearchFindsTheTicketOfAWordInAFetchedMail() throws Exception {
		String ticket = fetch("Printer", "The flux capacitor of my printer smokes");
		assertEquals(ticket, ((IndexResultBean) search("capacitor").get(0)).getTicketNo());
		assertEquals(0, search("teleporter").size());

		invoke("recreateIndexForAProfile", new Class[] {String.class}, new Object[] {"1"});	// operation 56
		assertEquals("/ConfirmationIndexPage.jsp", response.getForwardedUrl());
		assertEquals(ticket, ((IndexResultBean) search("capacitor").get(0)).getTicketNo());

		for (int i = 1; i < 4; i++) {
			fetch("Printer " + i, "Another flux capacitor");
		}
		MailJunctionConfig.getInstance().setRecordsPerPage(2);
		assertEquals(4, search("capacitor").size());
		call("displayPageNoSearching", new String[] {"page", "2"});	// operation 30, a third page
		assertEquals("1", attr("TotalPages"));	// the last page's index: 2 pages
		assertEquals("1", attr("PageNumber"));
		assertEquals("2", attr("StartRecord"));
	}

	/** A file that is no mail in the mail folder is passed over when the index is rebuilt (operation 56) */
	public void testRebuiltIndexPassesOverAFileThatIsNoMail() throws Exception {
		String ticket = fetch("Scanner", "The scanner jams on every page");
		File notes = new File("cachedMessages/1/notes.txt");
		TGlob.saveToFile(notes, "to do");
		try {
			invoke("recreateIndexForAProfile", new Class[] {String.class}, new Object[] {"1"});
		} finally {
			notes.delete();
		}
		assertEquals("Index created successfully for profile Support", attr("message"));
		assertEquals(ticket, ((IndexResultBean) search("jams").get(0)).getTicketNo());
	}

	/** A new request with the fields of NewFilter.jsp for a new subject rule "[Rr]efund", and these */
	private void rule(String profileId, String[] action) {
		String[] fields = {"profileId", profileId, "ruleType", "5", "ruleId", "0", "searchFor", "[Rr]efund",
				"matchCase", "No", "userDrop", "admin", "profileDrop", "1"};
		String[] all = new String[fields.length + action.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(action, 0, all, fields.length, action.length);
		call("getRequest", all);
	}

	/** Operation 29: a word in the mail bodies of the worker's profile */
	private List search(String word) {
		call("getRequest", new String[] {"searchWord", word, "searchIn", "Body"});
		invoke("searchEmailByContents", new Class[] {String.class, String.class, String.class},
				new Object[] {word, "Body", null});
		assertEquals("/IndexSearchResults.jsp", response.getForwardedUrl());
		return (List) attr("AllMessages");
	}
}
