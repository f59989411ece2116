/*
 * Maps the application settings between MailJunctionConfig and a fixed XML file under config,
 * using the parsing, lookup and writing helpers inherited from ConfigurationAdapter and its shared
 * document field. readMailJunctionConfig parses the file into that document and copies each named
 * element into the config object. saveMailJunctionConfig builds a fresh tree from the config's
 * getters and writes it back to the same path. The element names in both methods must match
 * exactly, because a value written under one name is only read back under that same name.
 */
package com.velronia.mailjunction.util;

import com.velronia.commons.util.config.ConfigurationAdapter;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.File;

import org.w3c.dom.Node;

public class MailJunctionConfigAdapter extends ConfigurationAdapter{

   /**
    * Relative path, resolved against the working directory; read and save share it.
    */
   private static final String	CONFIG_FILE_NAME	= "config/MailJunctionConfig.xml";

   /**
    * Returns false without touching aConfig when the file is absent or readConfigFile fails;
    * otherwise each setting below overwrites the matching field of aConfig.
    */
   public boolean readMailJunctionConfig( MailJunctionConfig aConfig ){
      
      if (new File( CONFIG_FILE_NAME ).exists() == false)return false;
      if (readConfigFile( CONFIG_FILE_NAME ) == false) return false;
      
      try{
         // The integer lookups take a fallback argument, 9500 here and 20 and 25 below, while the
         // string lookups take none.
         aConfig.setWebServerPort( getEmbeddedNodeValueInt( "webServerPort", 9500 ) );
         aConfig.setRecordsPerPage( getEmbeddedNodeValueInt( "recordsPerPage", 20 ) );
         aConfig.setSmtpServer( getEmbeddedNodeValue( "smtpServer" ) );
         aConfig.setSmtpServerUser( getEmbeddedNodeValue( "smtpServerUser" ) );
         aConfig.setSmtpServerPassword( getEmbeddedNodeValue( "smtpServerPassword" ) );
         aConfig.setEmailLocation( getEmbeddedNodeValue( "emailLocation" ) );
         aConfig.setIndexFileLocation( getEmbeddedNodeValue( "indexFileLocation" ) );
         aConfig.setServicePath( getEmbeddedNodeValue( "mjServicePath" ) );
         aConfig.setVmPath( getEmbeddedNodeValue( "vmPath" ) );
         aConfig.setVmParams( getEmbeddedNodeValue( "additionalVMParams" ) );
         aConfig.setAssignEmail( getEmbeddedNodeValue( "assignEmail" ) );
         aConfig.setArchiveDays( getEmbeddedNodeValue( "archiveDays" ) );
         aConfig.setLocalSmtpServerPort( getEmbeddedNodeValueInt( "localSmtpServerPort", 25 ) );
         aConfig.setDailySummaryReportPath( getEmbeddedNodeValue( "reportPath" ) );
         // The boolean flags are parsed two ways. autoUpdate, logConsoleStatements and
         // fileManagerEnabled are true unless the text is exactly "false", so "False" or an empty
         // value turns them on. StatusCount below is true only for the exact text "true".
         aConfig.setAutoUpdate( !getEmbeddedNodeValue( "autoUpdate" ).equals( "false" ) );
         aConfig.setAdminEmail( getEmbeddedNodeValue( "AdminEmail" ) );
         aConfig.setLogConsoleStatements( !getEmbeddedNodeValue( "logConsoleStatements" ).equals( "false" ));
         aConfig.setEmailStatusNotification( getEmbeddedNodeValue("StatusCount").equals("true")  );
         aConfig.setFileManagerEnabled( !getEmbeddedNodeValue("fileManagerEnabled").equals("false")  );
         
      }catch( Exception e ){
         // Any exception thrown while copying ends the read with false, but setters that already
         // ran keep the values they put on aConfig.
         LoggingFW.log( 40000, this, e.getMessage() );
         return false;
      }
      return true;
   }

   /**
    * Rebuilds the whole file from aConfig and discards any document left by an earlier read, so an
    * element not written here is gone after a save.
    */
   public boolean saveMailJunctionConfig( MailJunctionConfig aConfig ){
      
      LoggingFW.log( 10000, this, "About to a profile. File name is " + CONFIG_FILE_NAME );
      document = createNewDocument( );

      Node rootNode = document.createElement( "MailJunctionConfiguration" );
      document.appendChild( rootNode );

      // Each setting becomes one child of the root, preceded by extraPadding(1); the closing
      // extraPadding(0) sits at the root's own level. The write order differs from the read order,
      // which is harmless because the reader looks each value up by element name.
      Node aNode = document.createElement( "webServerPort" );
      aNode.appendChild( document.createTextNode( aConfig.getWebServerPort() + "" ) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );
      
      aNode = document.createElement( "smtpServer" );
      aNode.appendChild( document.createTextNode( aConfig.getSmtpServer() ) );
      rootNode.appendChild( extraPadding( 1 ));
      rootNode.appendChild( aNode );

      aNode = document.createElement( "smtpServerUser" );
      aNode.appendChild( document.createTextNode( aConfig.getSmtpServerUser()) );
      rootNode.appendChild( extraPadding( 1 ));
      rootNode.appendChild( aNode );
      
      aNode = document.createElement( "smtpServerPassword" );
      aNode.appendChild( document.createTextNode( aConfig.getSmtpServerPassword() ) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "recordsPerPage" );
      aNode.appendChild( document.createTextNode( aConfig.getRecordsPerPage() + "" ) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "emailLocation" );
      aNode.appendChild( document.createTextNode( aConfig.getEmailLocation() ) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "indexFileLocation" );
      aNode.appendChild( document.createTextNode( aConfig.getIndexFileLocation() ) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      // Names differ from the config properties here and below: servicePath is stored as
      // mjServicePath, vmParams as additionalVMParams, the daily summary report path as reportPath
      // and the email status notification as StatusCount. The reader uses the same names.
      aNode = document.createElement( "mjServicePath" );
      aNode.appendChild( document.createTextNode( aConfig.getServicePath() ) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "vmPath" );
      aNode.appendChild( document.createTextNode(aConfig.getVmPath()) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "additionalVMParams" );
      aNode.appendChild( document.createTextNode(aConfig.getVmParams()) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "assignEmail" );
      aNode.appendChild( document.createTextNode(aConfig.getAssignEmail()) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "archiveDays" );
      aNode.appendChild( document.createTextNode(aConfig.getArchiveDays()) );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );
      
      aNode = document.createElement( "localSmtpServerPort" );
      aNode.appendChild( document.createTextNode( aConfig.getLocalSmtpServerPort() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "reportPath" );
      // Appending "" turns the value into a string, so a null path is written as the text "null".
      aNode.appendChild( document.createTextNode( aConfig.getDailySummaryReportPath() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "autoUpdate" );
      // A boolean concatenated with "" gives "true" or "false", which are the exact texts the
      // reader's equals checks compare against, so flags round-trip unchanged.
      aNode.appendChild( document.createTextNode( aConfig.getAutoUpdate() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "AdminEmail" );
      aNode.appendChild( document.createTextNode( aConfig.getAdminEmail() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "StatusCount" );
      aNode.appendChild( document.createTextNode( aConfig.getEmailStatusNotification() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "logConsoleStatements" );
      aNode.appendChild( document.createTextNode( aConfig.isLogConsoleStatements() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );

      aNode = document.createElement( "fileManagerEnabled" );
      aNode.appendChild( document.createTextNode( aConfig.isFileManagerEnabled() + "") );
      rootNode.appendChild( extraPadding( 1 ) );
      rootNode.appendChild( aNode );
      
      rootNode.appendChild( extraPadding( 0 ) );
                        
      saveDocument( CONFIG_FILE_NAME );
      
      return true;            
   }   
}
