/*
 * Carries one conversation's search result: profile id, ticket number, subject, body, attachment
 * text, score, last-modified time and mail count. The text getters return "" in place of null,
 * which lets comparators such as IndexSubjectComparator call string methods on the result.
 */
package com.velronia.mailjunction.domain;

import com.velronia.commons.util.TGlob;

/**
 * This bean represent data for a conversation
 *
 */
public class IndexResultBean {
	private String profileId;
	/**
	 * Kept as a String; IndexTicketComparator parses it as an int to order results.
	 */
	private String ticketNo;
	private String subject;
	private String body;
	private String attachments;
	private int score;
	private long modifiedDate;
	private int noOfMail;

	
	public String getAttachments() {
		return (attachments != null)?attachments:"";
	}
	public String getBody() {
		return (body != null)?body:"";
	}
	public String getDateTOString() {
		return TGlob.formatDate(modifiedDate);
	} 
	public long getModifiedDate() {
		return modifiedDate;
	}
	public int getNoOfMail() {
		return noOfMail;
	}
	public String getProfileId() {
		return profileId;
	}
	public int getScore() {
		return score;
	}
	/**
	 * Treats the score as tenths of a percent, so 875 gives "87.5%" and 1000 gives "100.0%".
	 */
	public String getScoreToPercentageString() {
		float per = (float)score/10;
		return per + "%";
	}
	public String getSubject() {
		return (subject != null)?subject:"";
	}
	public String getTicketNo() {
		return ticketNo;
	}
	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
	public void setNoOfMail(int noOfMail) {
		this.noOfMail = noOfMail;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

}
