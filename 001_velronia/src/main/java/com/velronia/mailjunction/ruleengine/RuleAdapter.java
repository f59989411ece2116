/*
 * Reads and writes one profile's rules as an XML file named profile plus the profile id plus .xml
 * under config/rule, using the document, parsing and padding helpers inherited from
 * ConfigurationAdapter. readProfileRules parses the file, walks one group element per rule type
 * and each Rule inside it, and passes every RuleData to RuleManager.addRule. saveProfileRules
 * builds a new document with one group per type, fills each group with saveRules from a
 * RulesDataHolder, and writes it out. Reading and writing are coupled: group names must match
 * getRuleType, and the reader finds the Action element by its child position.
 */
package com.velronia.mailjunction.ruleengine;

import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.config.ConfigurationAdapter;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleAdapter extends ConfigurationAdapter{
	
	/**
	 * A relative path, so java.io.File resolves the rule folder against the process's working
	 * directory.
	 */
	public static final String RULE_FILE_PATH = "config/rule";
	
	/**
	 * Map a rule type name to its rule type constant
	 */
	public int getRuleType(String ruleTypeName) {		
		// Names match case-sensitively and must equal the group names the save methods write; e.g.
		// "Header" gives 3.
		if ( ruleTypeName.equals("Attachment") ){
			return RuleManager.ATTACHMENT_RULE;
		}
		else if ( ruleTypeName.equals("Body") ){
			return RuleManager.BODY_RULE;
		}
		else if ( ruleTypeName.equals("Header") ){
			return RuleManager.HEADER_RULE;
		}
		else if ( ruleTypeName.equals("Sender") ){
			return RuleManager.SENDER_RULE;
		}
		else if ( ruleTypeName.equals("Subject") ){
			return RuleManager.SUBJECT_RULE;
		}
		else{
			// 0 equals none of the five RuleManager type constants.
			return 0; // Unknown rule type
		}
	}

	/**
	 * Read all of the attachment rules
	 */
	private void readAttachmentRules( String profileId){
		
	}

	/**
	 * Read all of the body text rules
	 */
	private void readBodyRules(String profileId){
		
	}

	/**
	 * Read all of the header rules
	 */
	private void readHeaderRules(String profileId){
		
	}

	/**
	 * Main function that reads all of the Profile rules from the profile's rule file and adds them 
	 * to the manager.
	 */
	public boolean readProfileRules(RuleManager manager, String profileId) {
		
		// E.g. profile id 7 gives config/rule, the file separator, then profile7.xml.
		String path = RULE_FILE_PATH + TGlob.FILE_SEP + "profile" + profileId + ".xml";
		File ruleFile = new File( path);
		if ( ruleFile.exists() ){
			try {
				readConfigFile( path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{  // Rule file does not exist
			// A missing file means the profile has no rules, so its holder stays empty.
			return true;
		}
		
		// The document's first child is taken as the MailJunctionRules root; the node-type checks
		// below skip text children such as padding.
		NodeList rNode = document.getChildNodes();
		Node currNode;
		// For each rule type
		for (int i = 0; i < rNode.item(0).getChildNodes().getLength(); i++) {
			currNode = rNode.item(0).getChildNodes().item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				
				int ruleType = getRuleType( currNode.getNodeName());
				Node ruleNode;
				for( int j=0; j<currNode.getChildNodes().getLength(); j++){
					ruleNode = currNode.getChildNodes().item(j);
					if (ruleNode.getNodeType() == Node.ELEMENT_NODE) {
	
						RuleData oneRec = new RuleData();
	
						oneRec.setActionDescription( getEmbeddedNodeValue(ruleNode, "ActionDescription"));
						oneRec.setMatchCase( getEmbeddedNodeValue(ruleNode, "MatchCase"));
						oneRec.setOperator( getEmbeddedNodeValue(ruleNode, "Operator"));
						// A RuleId that is not a number makes Integer.parseInt throw
						// NumberFormatException out of this method.
						oneRec.setRuleId( Integer.parseInt( getEmbeddedNodeValue(ruleNode, "RuleId")));
						// The type is stored as its number in text form, e.g. "3" for Header.
						oneRec.setRuleType( String.valueOf(ruleType));
						oneRec.setSearchFor( getEmbeddedNodeValue(ruleNode, "SearchFor"));
						
						// saveRules writes padding, RuleId, padding, SearchFor, padding,
						// MatchCase, padding, Operator, padding, then Action, so Action is child 9
						// when each padding call adds one node and the parser keeps those text
						// nodes.
						Node actionNode = ruleNode.getChildNodes().item( 9 );
						oneRec.setAssignUser( getEmbeddedNodeValue(actionNode, "ChangeUser"));
						oneRec.setChangeProfile( getEmbeddedNodeValue(actionNode, "ChangeProfile"));
						oneRec.setChangeStatus( getEmbeddedNodeValue(actionNode, "ChangeStatus"));
						
						// addRule also rewrites this profile's rule file through a separate
						// RuleAdapter, so the document this loop walks is unaffected.
						manager.addRule(profileId, oneRec, ruleType);
	
					}
				}
			}
		}
		return true;
		
	}

	/**
	 * Read all of the sender rules
	 */
	private void readSenderRules(String profileId){
		
	}

	/**
	 * Read all of the subject rules
	 */
	private void readSubjectRules(String profileId){
		
	}
	
	/**
	 * Write the rules of every rule type under the root node.
	 */
	public void saveAllRuleTypes( RulesDataHolder dataHolder, Node rootNode){
		// The reader maps groups by element name, so this write order does not affect loading.
		saveAttachmentRules( dataHolder, rootNode);
		saveBodyRules( dataHolder, rootNode);
		saveHeaderRules( dataHolder, rootNode);
		saveSenderRules( dataHolder, rootNode);
		saveSubjectRules( dataHolder, rootNode);
	}
	
	/**
	 * Write attachment rules of the specified profile to the XML file
	 */
	public void saveAttachmentRules(RulesDataHolder dataHolder, Node rootNode){
		String typeName = "Attachment";
		Node attachment = document.createElement( typeName );
		// The group is filled and given its closing padding before it is attached to the root
		// between padding nodes; the other save methods follow the same steps.
		saveRules( dataHolder, attachment, RuleManager.ATTACHMENT_RULE );
		attachment.appendChild( extraPadding(1) );
		
		rootNode.appendChild( extraPadding(1) );
		rootNode.appendChild( attachment);
		rootNode.appendChild(extraPadding(0));			
	}
	
	/**
	 * Write body rules of the specified profile to the XML file
	 */
	public void saveBodyRules(RulesDataHolder dataHolder, Node rootNode){
		String typeName = "Body";
		Node body = document.createElement( typeName );
		saveRules( dataHolder, body, RuleManager.BODY_RULE );
		body.appendChild( extraPadding(1) );
		
		rootNode.appendChild( extraPadding(1) );
		rootNode.appendChild( body);
		rootNode.appendChild( extraPadding(0));			
	}
	
	/**
	 * Write header rules of the specified profile to the XML file
	 */
	public void saveHeaderRules(RulesDataHolder dataHolder, Node rootNode){
		String typeName = "Header";
		Node header = document.createElement( typeName );
		saveRules( dataHolder, header, RuleManager.HEADER_RULE );
		header.appendChild( extraPadding(1) );
		
		rootNode.appendChild( extraPadding(1) );
		rootNode.appendChild( header);
		rootNode.appendChild( extraPadding(0));			
	}
	
	public boolean saveProfileRules( RulesDataHolder  dataHolder, String profileId) {
		File ruleFol = new File( RULE_FILE_PATH);
		if (! ruleFol.exists() )
			ruleFol.mkdir();
		// A new document replaces the inherited one on every save, so the file holds exactly the
		// holder's current rules and nothing from earlier content.
		document = createNewDocument();
		
		Node rootNode = document.createElement("MailJunctionRules");
		document.appendChild(rootNode);

		saveAllRuleTypes( dataHolder, rootNode );

		String path = RULE_FILE_PATH + TGlob.FILE_SEP + "profile" + profileId + ".xml";
		// Overwrites the profile's whole rule file.
		saveDocument( path);
		return true;

	}	
	
	/**
	 * This function will be called for each rule type
	 */
	public void saveRules( RulesDataHolder dataHolder, Node parent, int type ){

		Vector rules = dataHolder.get( type); // Obtain all rules for this type
		// Rules are written in list order; an empty list leaves the group with only its closing
		// padding.
		for(int i = 0 ; i < rules.size() ; ++i) {
			RuleData oneRec = (RuleData) rules.get( i );
			Node rule = document.createElement("Rule");
			Node ruleId = document.createElement("RuleId");
			Node searchFor = document.createElement("SearchFor");
			Node matchCase = document.createElement("MatchCase");
			
			Node operator = document.createElement("Operator");
			Node actionDescription = document.createElement("ActionDescription");
				
			Node action = document.createElement("Action");
			Node changeStatus = document.createElement("ChangeStatus");
			Node changeUser = document.createElement("ChangeUser");
			Node changeProfile = document.createElement("ChangeProfile");
			
			// Keep this child order: readProfileRules expects Action at index 9 of Rule.
			rule.appendChild ( extraPadding( 3) );
			rule.appendChild(ruleId);
			ruleId.appendChild( document.createTextNode( String.valueOf( oneRec.getRuleId( ) ) ) );
						
			rule.appendChild( extraPadding( 3) );
			rule.appendChild(searchFor);
			searchFor.appendChild( document.createTextNode( oneRec.getSearchFor( ) ) );
			
			rule.appendChild( extraPadding( 3) );
			rule.appendChild(matchCase);
			// The reader stores this text back with setMatchCase.
			matchCase.appendChild( document.createTextNode( oneRec.getFormattedMatchCase( ) ) );
			
			rule.appendChild( extraPadding( 3) );
			rule.appendChild(operator);
			operator.appendChild( document.createTextNode( oneRec.getOperator( ) ) );

			rule.appendChild( extraPadding( 3) );
			rule.appendChild(action);

				action.appendChild( extraPadding( 4) );
				action.appendChild(changeStatus);
				
				action.appendChild( extraPadding( 4) );
				action.appendChild(changeUser);
				
				action.appendChild( extraPadding( 4) );
				action.appendChild(changeProfile);
				
			action.appendChild( extraPadding( 3) );

			changeStatus.appendChild( document.createTextNode( oneRec.getChangeStatus( ) ) );
			// ChangeUser carries assignUser; the reader restores it with setAssignUser.
			changeUser.appendChild( document.createTextNode( oneRec.getAssignUser( ) ) );
			changeProfile.appendChild( document.createTextNode( oneRec.getChangeProfile( ) ) );
			

			rule.appendChild( extraPadding( 3) );
			// ActionDescription follows Action; the reader asks for it by element name, so its
			// position is not fixed.
			rule.appendChild(actionDescription);
			actionDescription.appendChild( document.createTextNode( oneRec.getActionDescription( ) ) );			
				
			rule.appendChild( extraPadding( 2));

			parent.appendChild( extraPadding( 2));
			parent.appendChild(rule);
		}
	}
	
	/**
	 * Write sender rules of the specified profile to the XML file
	 */
	public void saveSenderRules(RulesDataHolder dataHolder, Node rootNode){
		String typeName = "Sender";
		Node sender = document.createElement( typeName );
		saveRules( dataHolder, sender, RuleManager.SENDER_RULE );
		sender.appendChild( extraPadding(1) );
		
		rootNode.appendChild( extraPadding(1) );
		rootNode.appendChild( sender);
		rootNode.appendChild( extraPadding(0));			
	}
	
	/**
	 * Write subject rules of the specified profile to the XML file
	 */
	public void saveSubjectRules(RulesDataHolder dataHolder, Node rootNode){
		String typeName = "Subject";
		Node subject = document.createElement( typeName );
		saveRules( dataHolder, subject, RuleManager.SUBJECT_RULE );
		subject.appendChild( extraPadding(1) );
		
		rootNode.appendChild( extraPadding(1) );
		rootNode.appendChild( subject);
		rootNode.appendChild( extraPadding(0));			
	}	
	
}
