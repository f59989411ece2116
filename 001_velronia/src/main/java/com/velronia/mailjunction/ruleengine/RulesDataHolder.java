package com.velronia.mailjunction.ruleengine;

import java.util.Vector;

/**
 * Five rule lists for one profile, one per RuleManager type.
 */
public class RulesDataHolder {
	
	private Vector attachmentRules;
	private Vector bodyRules;
	private Vector subjectRules;
	private Vector headerRules;
	private Vector senderRules;
	
	public RulesDataHolder(){
		attachmentRules = new Vector(11);
		bodyRules = new Vector(11);
		headerRules = new Vector(11);
		senderRules = new Vector(11);
		subjectRules = new Vector(11);
	}
	
	/**
	 * Add a rule to the specified category.
	 * 
	 * @param ruleType Rule type in which to add the rule
	 * @param oneRec Rule to be added
	 */
	public void addRule(int ruleType, RuleData oneRec){
		get( ruleType).add( oneRec);
	}
	
	/**
	 * Returns the live list, so changes by callers go straight into the holder. Types other than 1
	 * to 5 give null.
	 */
	public Vector get( int type ){
		switch(type){
			case RuleManager.ATTACHMENT_RULE:
				return attachmentRules;
			case RuleManager.BODY_RULE:
				return bodyRules;
			case RuleManager.HEADER_RULE:
				return headerRules;
			case RuleManager.SENDER_RULE:
				return senderRules;
			case RuleManager.SUBJECT_RULE:
				return subjectRules;
			default:
				return null;
		}
		
	}

}
