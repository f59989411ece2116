/*
 * Keeps, for each profile id, a RulesDataHolder of rules split into five numeric types, loaded
 * from each profile's rule file through RuleAdapter. The singleton is built on first use and reads
 * every known profile's rules; a profile first seen later is loaded inside getRules. Every addRule
 * or removeRule rewrites that profile's whole rule file.
 */
package com.velronia.mailjunction.ruleengine;

import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the rules of every profile, grouped by rule type, and persists them through RuleAdapter.
 */

public class RuleManager {
	
	/**
	 * These numbers key RulesDataHolder.get and are what RuleAdapter.getRuleType returns for the
	 * XML group names.
	 */
	public static final int ATTACHMENT_RULE = 1;
	public static final int BODY_RULE = 2;		
	public static final int HEADER_RULE = 3;
	public static final int SENDER_RULE = 4;
	public static final int SUBJECT_RULE = 5;
	
	private Hashtable profileRules;
	
	private static RuleManager singleton;
	
	private RuleManager(){
		profileRules = new Hashtable(11);
		Profile[] allProf = ProfileManager.getInstance().fetchAllProfiles();
		for ( int i=0; i<allProf.length; i++){
			// The holder is stored before readRules because reading calls addRule, which calls
			// getRules; finding the holder there stops a second holder and a second read.
			profileRules.put( allProf[i].getProfileId(), new RulesDataHolder() );
			readRules(allProf[i].getProfileId() );
		}		
	}
	
	public void addRule( String profileId, RuleData rule, int ruleType){
		RulesDataHolder data = getRules( profileId );
		data.addRule( ruleType, rule );
		// The file is rewritten once per added rule, including during loading.
		saveRules( profileId);
	}
	
	public boolean checkRule( String profileId, int ruleType, int ruleId){
		RulesDataHolder data = getRules( profileId );
		Vector oneType = data.get( ruleType );
		for ( int i=0; i<oneType.size(); i++){
			RuleData oneRec = (RuleData) oneType.get(i);
			// Only the id is compared, inside one type, so the same id can exist under two types.
			if ( oneRec.getRuleId() == ruleId ){
				return true;
			}
		}		
		return false;
	}

	/**
	 * Return all rule type names as a Hashtable, as shown below. E.g.
	 * 
	 *   Key       -   Value
	 *   
	 *   Attachment - '1'
	 *     
	 */
	public Hashtable getAllRuleNames(){
		Hashtable names = new Hashtable(11);
		names.put("Attachment", String.valueOf(RuleManager.ATTACHMENT_RULE));
		names.put("Body", String.valueOf(RuleManager.BODY_RULE));
		names.put("Header", String.valueOf(RuleManager.HEADER_RULE));
		names.put("Sender", String.valueOf(RuleManager.SENDER_RULE));
		names.put("Subject", String.valueOf(RuleManager.SUBJECT_RULE));
		
		return names;
	}
	
	public static RuleManager getInstance(){
		if ( singleton == null){
			singleton = new RuleManager();
			return singleton;
		}
		else{
			return singleton;
		}
	}
	
	public RuleData getOneRule( String profileId, int ruleType, int ruleId){
		RulesDataHolder data = getRules( profileId );
		Vector oneType = data.get( ruleType );
		for ( int i=0; i<oneType.size(); i++){
			RuleData oneRec = (RuleData) oneType.get(i);
			if ( oneRec.getRuleId() == ruleId ){
				return oneRec;
			}
		}		
		return null;
	}	
	
	public int getRuleTypeCount( int ruleType, String profileId ){
		Vector rules;
		
		RulesDataHolder alltypes = getRules( profileId );
		rules = alltypes.get( ruleType );
		return rules.size();
	}
	
	public static String getRuleTypeName( String ruleType){
		int iType;
		
		try{
			 // Non-numeric text becomes 0 and falls through to "Unknown"; e.g. "4" gives "Sender".
			 iType = Integer.parseInt( ruleType ); 
		}
		catch ( Exception nfe){
			iType = 0;
		}
		
		if ( iType == RuleManager.ATTACHMENT_RULE ){
			return "Attachment";			
		}
		else if ( iType == RuleManager.BODY_RULE){
			return "Body";
		}
		else if ( iType == RuleManager.HEADER_RULE){
			return "Header";
		}
		else if ( iType == RuleManager.SUBJECT_RULE){
			return "Subject";
		}
		else if ( iType == RuleManager.SENDER_RULE){
			return "Sender";
		}
		else{
			return "Unknown";
		}
	}
	
	public RulesDataHolder getRules( String profileId){
		RulesDataHolder alltypes = (RulesDataHolder) profileRules.get( profileId );
		// A profile added after start gets its holder, and the rules of its file, when first asked.
		if ( alltypes == null){
			alltypes = new RulesDataHolder();
			// Stored before reading so the addRule calls made by readRules find this holder.
			profileRules.put( profileId, alltypes );
			readRules( profileId );
		}
		return alltypes;
	}
	
	public Vector getRules( String profileId, String ruleType){
		RulesDataHolder alltypes = getRules( profileId );
		// E.g. "2" selects Body; non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		return alltypes.get( Integer.parseInt(ruleType) );
	}		

	// Reads all of the available rules for the specified profile
	public void readRules(String profileId){
		RuleAdapter ruleadp = new RuleAdapter();
		ruleadp.readProfileRules(this, profileId);
	}

	public void removeRule( String profileId, int ruleType, int ruleId){
		RulesDataHolder data = getRules( profileId );
		
		Vector typeRule = data.get( ruleType );
		for ( int i=0; i<typeRule.size(); i++){
			RuleData rec = (RuleData) typeRule.get( i);
			if ( rec.getRuleId() == ruleId ){
				// Only the first rule with the id is removed, and the file is rewritten only when
				// one was found.
				typeRule.remove( i);
				saveRules( profileId);
				break;				
			}
		}		
	}
	
	public void saveRules(String profileId){
		RuleAdapter ruleadp = new RuleAdapter();
		ruleadp.saveProfileRules( getRules( profileId), profileId);
	}	
	
}
