/*
 * Loads and saves the domain profiles held by a ProfileManager as a fixed XML file, using the
 * helpers and document field inherited from ConfigurationAdapter. readUserProfiles parses the file
 * and turns each element under the root into a Profile handed to the manager. saveUserProfiles
 * builds a new tree with one Profile element per profile and writes it to the same path. Both
 * methods use the same child element names, so a field only survives a save and reload if it is
 * written and read under one name.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.mailjunction.domain.Profile;
import com.velronia.mailjunction.domain.ProfileManager;

import java.io.File;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileAdapter extends ConfigurationAdapter{
   
   /**
    * Relative to the working directory, and shared by read and save.
    */
   private static final String DOMAIN_FILE_NAME = "config/DomainProfiles.xml";
         
   /**
    * Returns false when the file is missing or can't be read. Every element found is passed to
    * addAProfile, and nothing is removed from theManager first.
    */
   public boolean readUserProfiles( ProfileManager theManager ){
      if (new File( DOMAIN_FILE_NAME ).exists() == false)return false;
      try{
         if (readConfigFile( DOMAIN_FILE_NAME ) == false) return false;
      }catch( Exception e ){
         e.printStackTrace();
      }
      
      // item(0) of the document's children is taken as the root element, and its child list is
      // fetched again on each loop step.
      NodeList rNode = document.getChildNodes();
      
      //-- Each element under the root node is one profile
      for (int i=0; i<rNode.item(0).getChildNodes().getLength(); i++){
         Node currNode = rNode.item(0).getChildNodes().item(i);

         // Non-element children, such as whitespace between tags, are skipped, so only real
         // profile elements become Profile objects.
         if (currNode.getNodeType() == Node.ELEMENT_NODE){
            Profile profile = new Profile();
            // Each field is looked up by element name inside the current profile element, so the
            // order of children in the file doesn't matter.
            profile.setProfileId( getEmbeddedNodeValue( currNode, "ProfileId"));
            profile.setProfileDesc( getEmbeddedNodeValue( currNode, "ProfileDesc"));
            profile.setHostName( getEmbeddedNodeValue( currNode, "HostName"));
            profile.setUid( getEmbeddedNodeValue( currNode, "UserId"));
            profile.setPwd( getEmbeddedNodeValue( currNode, "Password"));
            profile.setServerType( getEmbeddedNodeValue( currNode, "ServerType"));
            profile.setSenderMail( getEmbeddedNodeValue( currNode, "SenderMail"));
            profile.setFooterFileName( getEmbeddedNodeValue( currNode, "EmailFooterFileName"));
            profile.setHeaderFileName( getEmbeddedNodeValue( currNode, "EmailHeaderFileName"));
            profile.setAdminEmail( getEmbeddedNodeValue( currNode, "AdminEmail"));
            
            // Only the exact text "true" sets the flag; "TRUE", "false" or any other value clears
            // it.
            if (getEmbeddedNodeValue( currNode, "StatusCount").equals("true")){
               profile.setEmailStatusNotification( true );
            } else {
               profile.setEmailStatusNotification( false );
            }
                        
            theManager.addAProfile( profile );
         }
      }      
      return true;
   }
   
   
   /**
    * Discards any previously parsed document and rewrites the file from fetchAllProfiles alone,
    * returning true after saveDocument; with an empty array the file holds just an empty
    * DomainProfiles root.
    */
   public boolean saveUserProfiles( ProfileManager theManager ){
      document = createNewDocument( );

      Node rootNode = document.createElement( "DomainProfiles" );
      document.appendChild( rootNode );
      Node aProfile;
      
      Profile prof[] = theManager.fetchAllProfiles();
      for (int i=0; i<prof.length; i++){
         // The tag names, including UserId for the uid, Password for the pwd and
         // EmailFooterFileName and EmailHeaderFileName for the file names, must stay in step with
         // readUserProfiles.
         aProfile = document.createElement( "Profile" );
         Node profileId = document.createElement( "ProfileId" );
         Node profileDesc = document.createElement( "ProfileDesc" );
         Node hostName = document.createElement( "HostName" );
         Node uid = document.createElement( "UserId" );
         Node pwd = document.createElement( "Password" );
         Node serverType = document.createElement( "ServerType" );
         Node senderMail = document.createElement( "SenderMail" );
         Node adminEmail = document.createElement( "AdminEmail" );
         Node statusCount = document.createElement( "StatusCount" );
         
         
         // extraPadding(2) precedes each child of a profile and extraPadding(1) surrounds each
         // profile under the root, so the argument tracks the element's depth.
         aProfile.appendChild( extraPadding( 2 ));         
         aProfile.appendChild( profileId );
         profileId.appendChild( document.createTextNode( prof[i].getProfileId() ));

         aProfile.appendChild( extraPadding( 2 ));         
         aProfile.appendChild(  profileDesc );
         profileDesc.appendChild( document.createTextNode( prof[i].getProfileDesc()));

         aProfile.appendChild( extraPadding( 2 ));            
         aProfile.appendChild( hostName );
         hostName.appendChild( document.createTextNode( prof[i].getHostName()));

         aProfile.appendChild( extraPadding( 2 ));
         aProfile.appendChild( uid );
         uid.appendChild( document.createTextNode( prof[i].getUid()));
         
         aProfile.appendChild( extraPadding( 2 ));
         aProfile.appendChild( pwd );
         pwd.appendChild( document.createTextNode( prof[i].getPwd()));

         aProfile.appendChild( extraPadding( 2 ));
         aProfile.appendChild( serverType );
         serverType.appendChild( document.createTextNode(  prof[i].getServerType()));
         
         aProfile.appendChild( extraPadding( 2 ));
         aProfile.appendChild( senderMail );
         senderMail.appendChild( document.createTextNode( prof[i].getSenderMail()));
         
         
         aProfile.appendChild( extraPadding( 2 ));
         aProfile.appendChild( adminEmail );
         adminEmail.appendChild( document.createTextNode( prof[i].getAdminEmail()));

         aProfile.appendChild( extraPadding( 2 ));
         aProfile.appendChild( statusCount);
         // String.valueOf gives "true" or "false", matching the reader's equals("true") check, so
         // the flag survives a round trip.
         statusCount.appendChild( document.createTextNode( String.valueOf(prof[i].getEmailStatusNotification())));         


         aProfile.appendChild( extraPadding( 2 ));
         Node genericNode = document.createElement( "EmailFooterFileName" );
         genericNode.appendChild( document.createTextNode( prof[i].getFooterFileName() ));
         aProfile.appendChild( extraPadding( 2 ));         
         aProfile.appendChild( genericNode );

         genericNode = document.createElement( "EmailHeaderFileName" );
         genericNode.appendChild( document.createTextNode( prof[i].getHeaderFileName() ));
         aProfile.appendChild( extraPadding( 2 ));         
         aProfile.appendChild( genericNode );
                           
         rootNode.appendChild( extraPadding( 1 ) );         
         rootNode.appendChild( aProfile );         
         rootNode.appendChild( extraPadding( 1 ) );         
      }
                  
      saveDocument( DOMAIN_FILE_NAME );
      return true;            
   }   
}
