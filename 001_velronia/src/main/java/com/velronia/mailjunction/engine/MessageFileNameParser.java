package com.velronia.mailjunction.engine;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;
import com.velronia.commons.util.logging.LoggingFW;

/**
 * Parses a file name of an email message
 */
public class MessageFileNameParser
{
   private String dateString;
   private boolean incoming;
   private String profileId;
   private String ticketNo;
   boolean      valid;
   private int serialNumber;
   
   public MessageFileNameParser(String fileName) throws InvalidInputException
   {
      if ( ! parse(fileName))
         throw new InvalidInputException("File name " + fileName + " is invalid and cannot be parsed");
   }
   
   public MessageFileNameParser(){
   }


   /**
    * Creates a valid Ticket File Name with the specified parameters
    * 
    * <pre><code>
    * Example:
    * Profile No: 1
    * Ticket No: 2
    * Date: 20051001030612
    * Serial No: 1
    * Direction: IN
    * </code></pre>
    *
    * @param profileNo          Profile number for which this file is being created
    * @param ticketNo           Ticket Number associated with the incoming message
    * @param dateStr            Date string representing date at which file is being created
    * @param sequenceNo         Sequence number that distinguishes two or more 
    *                           tickets in case they are delivered at exactly same time with the same ticket #
    * @param messageType        Whether the message is IN or OUT. Use static strings stored at this package
    * @return                   Valid file name for MailJunction engine. 
    * 
    * @see #parse(String)
    */
   public static String createFileName(String profileNo, int ticketNo, String dateStr, int sequenceNo, String messageType)
   {
      String ticketNoString, seqNoString;
      
      ticketNoString = TGlob.padStringR("" + ticketNo, 9, '0');
      seqNoString = TGlob.padStringR("" + sequenceNo, 10, '0');
      
      return TGlob.padStringR(profileNo, 5, '0') + "_" + ticketNoString + "_" + dateStr + "_" + seqNoString + "_" + messageType + ".eml";
   }
   
   public String getDateString()
   {
      return dateString;
   }

   /**
    * Returns the profile id if it is an integer; if the method fails for whatever reason
    * such as the internal value being not a number then 0 will be returned.
    *
    * @return Profile id
    */
   public int getProfileId()
   {
      try
      {
         return Integer.parseInt(profileId);
      }
      catch (NumberFormatException ex)
      {
         return 0;
      }
   }
   
   public String getProfileIdString()
   {
      return profileId;
   }
   
   public int getSerialNumber()
   {
      return serialNumber;
   }
   
   public int getTicketNo()
   {
      try
      {
         return Integer.parseInt(ticketNo);
      }
      catch (NumberFormatException ex)
      {
         return 0;
      }
   }

   public String getTicketNoString()
   {
	   return ticketNo;
   }
   
   public boolean isIncoming()
   {
      return incoming;
   }
      
   public boolean isValid()
   {
      return valid;
   }

   /**
    * Parses and validates the given file name to make it sure that it is a 
    * valid ticket file name. 
    *
    * @param fileName        Name of the file associated with this ticket. 
    *                        The file name has special formatting. Example:
    *
    * <code>00001_112233445566_20050927_0000000001_in</code>
    * <code>12345_112233445566_20050927_0000000005_out</code>
    * 
    * @return                True if the operation succeeds
    */
   public boolean parse(String fileName)
   {
      valid = false;
      
      // If fileName is null or blank string then code throws runtime exception if not checked
      if  ((fileName == null) || (fileName.trim().length() == 0)) return false;
      
      // Names without an extension are parsed as they are
      int dotIndex = fileName.indexOf(".");
      TokenHolder    tokens = new TokenHolder((dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName), "_" );
      
      if ( tokens.getTokenCount() != 5 ) return false;
      ticketNo = tokens.getTokenAt(1);
      
      // Following operation likely throws conversion exception if file name has been tampered with
      try
      {
         // This next line basically chops off leading zeroes: "0001234" ==> "1234". Do not change.
         // It is intentional. Do not return the value as it is.
         profileId = "" + Integer.parseInt( tokens.getTokenAt(0));
         dateString = tokens.getTokenAt(2);
         serialNumber = Integer.parseInt(tokens.getTokenAt(3));
         incoming = tokens.getTokenAt(4).equalsIgnoreCase("in");
      }
      catch (NumberFormatException ex)
      {
         LoggingFW.log(40000, this, "File name " + fileName + " is not a valid email file", ex);
         return false;
      }
            
      valid = true;
      return true;
   }
   
}
