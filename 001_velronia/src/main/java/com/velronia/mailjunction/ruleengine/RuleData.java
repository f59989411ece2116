package com.velronia.mailjunction.ruleengine;

/**
 * One rule: the search text and how to match it, plus the actions to apply. Every field is a
 * string except ruleId.
 */
public class RuleData {
	
	private String ruleType;
	private String searchFor;
	private String matchCase;
	private String operator;
	private int ruleId;
	private String actionDescription;

	// Actions
	private String assignUser;
	private String changeStatus;
	private String changeProfile;
	private String deleteTicket;

	/**
	 * changeProfile, changeStatus and changeUser report whether that action is set. Each is true
	 * only for a non-null, non-empty value.
	 */
	public boolean changeProfile(){
		if ( changeProfile != null && !changeProfile.equals("")){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean changeStatus(){
		if ( changeStatus != null && !changeStatus.equals("")){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean changeUser(){
		if ( assignUser != null && !assignUser.equals("")){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * @return Returns the actionDescription.
	 */
	public String getActionDescription() {
		return actionDescription;
	}
	/**
	 * @return Returns the assignUser.
	 */
	public String getAssignUser() {
		return assignUser;
	}
	/**
	 * @return Returns the changeProfile.
	 */
	public String getChangeProfile() {
		return changeProfile;
	}
	/**
	 * @return Returns the changeStatus.
	 */
	public String getChangeStatus() {
		return changeStatus;
	}
	/**
	 * @return Returns the deleteTicket.
	 */
	public String getDeleteTicket() {
		return deleteTicket;
	}
	/**
	 * @return Returns the matchCase.
	 */
	public String getFormattedMatchCase() {
		return matchCase;
	}
	/**
	 * @return Returns the operator.
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @return Returns the ruleId.
	 */
	public int getRuleId() {
		return ruleId;
	}
	/**
	 * @return Returns the ruleType.
	 */
	public String getRuleType() {
		return ruleType;
	}
	/**
	 * @return Returns the searchFor.
	 */
	public String getSearchFor() {
		return searchFor;
	}
	/**
	 * @param actionDescription The actionDescription to set.
	 */
	public void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}
	/**
	 * @param assignUser The assignUser to set.
	 */
	public void setAssignUser(String assignUser) {
		this.assignUser = assignUser;
	}
	/**
	 * @param changeProfile The changeProfile to set.
	 */
	public void setChangeProfile(String changeProfile) {
		this.changeProfile = changeProfile;
	}
	/**
	 * @param changeStatus The changeStatus to set.
	 */
	public void setChangeStatus(String changeStatus) {
		this.changeStatus = changeStatus;
	}
	/**
	 * @param deleteTicket The deleteTicket to set.
	 */
	public void setDeleteTicket(String deleteTicket) {
		this.deleteTicket = deleteTicket;
	}
	/**
	 * @param matchCase The matchCase to set.
	 */
	public void setMatchCase(String matchCase) {
		this.matchCase = matchCase;
	}
	/**
	 * @param operator The operator to set.
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}
	/**
	 * @param ruleId The ruleId to set.
	 */
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}
	/**
	 * @param ruleType The ruleType to set.
	 */
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	/**
	 * @param searchFor The searchFor to set.
	 */
	public void setSearchFor(String searchFor) {
		this.searchFor = searchFor;
	}
}
