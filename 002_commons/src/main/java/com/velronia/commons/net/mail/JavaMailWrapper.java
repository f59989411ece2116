package com.velronia.commons.net.mail;

import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Reads a mailbox (POP3 or IMAP) and sends mails (SMTP) through JavaMail, and takes MIME
 * messages apart for the callers.
 * <p>
 * Host names, users and passwords come from the callers. A port other than the protocol's
 * default is taken from JavaMail's own system properties mail.pop3.port, mail.imap.port and
 * mail.smtp.port.
 */
public class JavaMailWrapper {

  /** Raw mails are turned into strings and back byte for byte. */
  private static final String RAW_CHARSET = "ISO-8859-1";

  /** Charset of the text and HTML bodies sent */
  private static final String BODY_CHARSET = "UTF-8";

  /** Protocol of the mailbox: "pop3" or "imap" */
  private String serverType;
  private String host;
  private String uid;
  private String pwd;

  private String smtpServer;
  private String smtpUser;
  private String smtpPassword;
  private boolean smtpAuth;

  /** Sender's display name and address for the mails sent */
  private String actualName;
  private String email;

  /** Stays off: the programs using this class send no filter header. */
  private boolean spamMarshallHeader;

  private boolean saveRFCStringAfterMessageIsSent;
  private String rfcStringAfterMessageIsSent;

  private Session session;
  private Store store;
  private Folder folder;
  private Message[] messages;

  /** The raw bytes of the last message read, which is usually read twice in a row */
  private int cachedIndex = -1;
  private byte[] cachedBytes;

  /**
   * Constructs a wrapper that only parses messages.
   */
  public JavaMailWrapper() {
    session = createSession();
  }

  /**
   * Constructs a wrapper that sends through an SMTP server.
   *
   * @param smtpServer
   * @param smtpUser
   * @param smtpPassword
   * @param smtpAuth whether to log in to the SMTP server
   */
  public JavaMailWrapper(String smtpServer, String smtpUser, String smtpPassword, boolean smtpAuth) {
    this.smtpServer = smtpServer;
    this.smtpUser = smtpUser;
    this.smtpPassword = smtpPassword;
    this.smtpAuth = smtpAuth;
    session = createSession();
  }

  /**
   * Constructs a wrapper that reads a mailbox and can send through an SMTP server.
   *
   * @param serverType "POP3" or "IMAP" (any case)
   * @param host mailbox server
   * @param uid mailbox user
   * @param pwd mailbox password
   * @param smtpServer
   * @param actualName sender's display name
   * @param email sender's address
   * @param smtpUser
   * @param smtpPassword
   * @param smtpAuth whether to log in to the SMTP server
   */
  public JavaMailWrapper(String serverType, String host, String uid, String pwd, String smtpServer,
      String actualName, String email, String smtpUser, String smtpPassword, boolean smtpAuth) {
    this(smtpServer, smtpUser, smtpPassword, smtpAuth);
    String type = (serverType == null) ? "" : serverType.trim().toLowerCase();
    this.serverType = type.startsWith("imap") ? "imap" : "pop3";
    this.host = host;
    this.uid = uid;
    this.pwd = pwd;
    this.actualName = actualName;
    this.email = email;
  }

  private Session createSession() {
    Properties props = new Properties(System.getProperties());
    if (smtpServer != null) props.setProperty("mail.smtp.host", smtpServer);
    props.setProperty("mail.smtp.auth", String.valueOf(smtpAuth));
    return Session.getInstance(props);
  }

  /**
   * Connects to the mailbox and opens its INBOX.
   *
   * @return true when connected
   * @throws VelroniaException when the server cannot be reached or refuses the login
   */
  public boolean connect() throws VelroniaException {
    try {
      store = session.getStore(serverType);
      store.connect(host, uid, pwd);
      folder = store.getFolder("INBOX");
      folder.open(Folder.READ_WRITE);
      return store.isConnected();
    } catch (MessagingException ex) {
      close();
      throw new VelroniaException("Unable to connect to " + serverType + " server " + host + " as " + uid + ". "
          + ex.getMessage(), ex);
    }
  }

  /**
   * Fetches the list of messages in the INBOX.
   *
   * @return the number of messages
   * @throws VelroniaException
   */
  public int fetchAll() throws VelroniaException {
    if (folder == null) throw new VelroniaException("Not connected to the mail server");
    try {
      messages = folder.getMessages();
      cachedIndex = -1;
      return messages.length;
    } catch (MessagingException ex) {
      throw new VelroniaException("Unable to fetch the messages from " + host + ". " + ex.getMessage(), ex);
    }
  }

  /**
   * @param index 0 based
   * @return the raw RFC 822 text of a fetched message
   * @throws VelroniaException
   */
  public String getRawEmail(int index) throws VelroniaException {
    return bytesToString(getRawEmailBytes(index));
  }

  /**
   * @param index 0 based
   * @return the raw RFC 822 bytes of a fetched message
   * @throws VelroniaException
   */
  public byte[] getRawEmailBytes(int index) throws VelroniaException {
    if (index == cachedIndex) return cachedBytes;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
      fetchedMessage(index).writeTo(out);
      cachedBytes = out.toByteArray();
      cachedIndex = index;
      return cachedBytes;
    } catch (Exception ex) {
      throw new VelroniaException("Unable to read message " + (index + 1) + " from " + host + ". " + ex.getMessage(), ex);
    }
  }

  /**
   * Marks a fetched message deleted. It is removed from the server by close().
   *
   * @param index 0 based
   * @throws VelroniaException
   */
  public void deleteMsg(int index) throws VelroniaException {
    try {
      fetchedMessage(index).setFlag(Flags.Flag.DELETED, true);
    } catch (MessagingException ex) {
      throw new VelroniaException("Unable to delete message " + (index + 1) + " from " + host + ". " + ex.getMessage(), ex);
    }
  }

  private Message fetchedMessage(int index) throws VelroniaException {
    if (messages == null || index < 0 || index >= messages.length)
      throw new VelroniaException("No fetched message " + (index + 1));
    return messages[index];
  }

  /**
   * Closes the mailbox, removing the messages marked deleted, and the connection.
   */
  public void close() {
    try {
      if (folder != null && folder.isOpen()) folder.close(true);
    } catch (MessagingException ex) {
      LoggingFW.log(40000, this, "Unable to close the mailbox on " + host + ". " + ex.getMessage(), ex);
    }
    try {
      if (store != null) store.close();
    } catch (MessagingException ex) {
      LoggingFW.log(30000, this, "Unable to close the connection to " + host + ". " + ex.getMessage());
    }
    folder = null;
    store = null;
    messages = null;
    cachedIndex = -1;
    cachedBytes = null;
  }

  /**
   * Parses a raw RFC 822 mail.
   *
   * @param rawEmail
   * @return the message; an empty message when the bytes cannot be read
   */
  public MimeMessage createMimeMessage(byte[] rawEmail) {
    try {
      return new MimeMessage(session, new ByteArrayInputStream(rawEmail));
    } catch (MessagingException ex) {
      LoggingFW.log(40000, this, "Unable to parse an email. " + ex.getMessage(), ex);
      return new MimeMessage(session);
    }
  }

  /**
   * Parses a raw RFC 822 mail held in a string (one char a byte).
   *
   * @param rawEmail
   * @return the message
   */
  public MimeMessage createMimeMessage(String rawEmail) {
    return createMimeMessage(stringToBytes(rawEmail));
  }

  /**
   * Sends a plain text or HTML mail.
   */
  public void sendMessage(String to, String cc, String bcc, String subject, String body, boolean html)
      throws VelroniaException {
    sendMessage(to, cc, bcc, subject, body, html, null);
  }

  /**
   * Sends a plain text or HTML mail with attachments.
   *
   * @param to comma separated addresses; so are cc and bcc, which may be empty
   * @param attachments File objects or file paths; may be null
   * @throws VelroniaException (a JavaMailWrapperSendException) when the mail is not sent
   */
  public void sendMessage(String to, String cc, String bcc, String subject, String body, boolean html,
      ArrayList attachments) throws VelroniaException {
    MimeMessage msg = new MimeMessage(session);
    try {
      if (email != null && email.trim().length() > 0) {
        msg.setFrom(new InternetAddress(email.trim(), actualName, BODY_CHARSET));
      } else {
        msg.setFrom();
      }
      msg.setRecipients(Message.RecipientType.TO, strToAddress(splitAddresses(to)));
      msg.setRecipients(Message.RecipientType.CC, strToAddress(splitAddresses(cc)));
      msg.setRecipients(Message.RecipientType.BCC, strToAddress(splitAddresses(bcc)));
      msg.setSubject(subject, BODY_CHARSET);
      msg.setSentDate(new java.util.Date());
      String type = (html ? "text/html" : "text/plain") + "; charset=" + BODY_CHARSET;
      if (attachments == null || attachments.isEmpty()) {
        msg.setContent(body, type);
      } else {
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(body, type);
        multipart.addBodyPart(text);
        for (int i = 0; i < attachments.size(); i++) {
          Object one = attachments.get(i);
          File file = (one instanceof File) ? (File) one : new File(String.valueOf(one));
          MimeBodyPart filePart = new MimeBodyPart();
          filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
          filePart.setFileName(file.getName());
          multipart.addBodyPart(filePart);
        }
        msg.setContent(multipart);
      }
      msg.saveChanges();
    } catch (MessagingException ex) {
      throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_FATAL, 0, "Unable to prepare the email. " + ex.getMessage(), ex);
    } catch (UnsupportedEncodingException ex) {
      throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_FATAL, 0, "Unable to prepare the email. " + ex.getMessage(), ex);
    }
    sendMessage(msg);
    if (saveRFCStringAfterMessageIsSent) {
      rfcStringAfterMessageIsSent = getRfc822String(msg);
    }
  }

  /**
   * Sends a message as it is to all its recipients.
   *
   * @param msg
   * @throws VelroniaException (a JavaMailWrapperSendException) when the mail is not sent
   */
  public void sendMessage(MimeMessage msg) throws VelroniaException {
    Transport transport = null;
    try {
      Address[] recipients = msg.getAllRecipients();
      if (recipients == null || recipients.length == 0)
        throw new JavaMailWrapperSendException(JavaMailWrapperSendException.SL_FATAL, "The email has no valid recipient");
      transport = session.getTransport("smtp");
      if (smtpAuth) {
        transport.connect(smtpServer, smtpUser, smtpPassword);
      } else {
        transport.connect(smtpServer, null, null);
      }
      transport.sendMessage(msg, recipients);
    } catch (MessagingException ex) {
      int code = smtpReturnCode(ex);
      int severity = (code / 100 == 4) ? JavaMailWrapperSendException.SL_TEMPORARY_ERROR
          : (code / 100 == 5) ? JavaMailWrapperSendException.SL_FATAL : JavaMailWrapperSendException.SL_UNKNOWN;
      throw new JavaMailWrapperSendException(severity, code, "Unable to send the email through " + smtpServer + ". " + ex.getMessage(), ex);
    } finally {
      try {
        if (transport != null) transport.close();
      } catch (MessagingException ex) {
        LoggingFW.log(30000, this, "Unable to close the connection to " + smtpServer + ". " + ex.getMessage());
      }
    }
  }

  /** The SMTP reply code carried by the exception or one it chains, else 0 */
  private static int smtpReturnCode(Exception ex) {
    while (ex != null) {
      if (ex instanceof com.sun.mail.smtp.SMTPSendFailedException)
        return ((com.sun.mail.smtp.SMTPSendFailedException) ex).getReturnCode();
      if (ex instanceof com.sun.mail.smtp.SMTPAddressFailedException)
        return ((com.sun.mail.smtp.SMTPAddressFailedException) ex).getReturnCode();
      ex = (ex instanceof MessagingException) ? ((MessagingException) ex).getNextException() : null;
    }
    return 0;
  }

  private static String[] splitAddresses(String list) {
    if (list == null) return new String[0];
    StringTokenizer tk = new StringTokenizer(list, ",;");
    String[] result = new String[tk.countTokens()];
    for (int i = 0; i < result.length; i++) {
      result[i] = tk.nextToken().trim();
    }
    return result;
  }

  /**
   * Turns address strings into addresses, leaving out those that are not valid.
   *
   * @param addresses
   * @return null for null
   */
  public static Address[] strToAddress(String[] addresses) {
    if (addresses == null) return null;
    ArrayList result = new ArrayList(addresses.length);
    for (int i = 0; i < addresses.length; i++) {
      if (addresses[i] == null || addresses[i].trim().length() == 0) continue;
      try {
        InternetAddress one = new InternetAddress(addresses[i].trim());
        one.validate();
        result.add(one);
      } catch (AddressException ex) {
        LoggingFW.log(30000, "JavaMailWrapper", "Invalid email address left out: " + addresses[i]);
      }
    }
    return (Address[]) result.toArray(new Address[result.size()]);
  }

  /**
   * Collects the leaf parts of a message, in order. Text parts that are no attachment are
   * INLINE or INLINEHTML with their text as body; all other parts are ATTACHEDFILE with their
   * decoded bytes. The content type of a part is its sub type ("plain", "gif", ...). A child of
   * a multipart/alternative is marked MA_CHILD.
   *
   * @param aMimeMessage
   * @param parts receives the MailBodyPart objects
   * @return the number of parts found
   * @throws VelroniaException when the message cannot be read
   */
  public static int getContents(MimeMessage aMimeMessage, Vector parts) throws VelroniaException {
    int before = parts.size();
    try {
      addContents(aMimeMessage, parts, false);
    } catch (MessagingException ex) {
      throw new VelroniaException("Unable to read the parts of the email. " + ex.getMessage(), ex);
    } catch (IOException ex) {
      throw new VelroniaException("Unable to read the parts of the email. " + ex.getMessage(), ex);
    }
    return parts.size() - before;
  }

  private static void addContents(Part part, List parts, boolean alternativeChild) throws MessagingException, IOException {
    ContentType type = contentType(part);
    if (type.match("multipart/*")) {
      Multipart multipart = (Multipart) part.getContent();
      boolean alternative = type.match("multipart/alternative");
      for (int i = 0; i < multipart.getCount(); i++) {
        addContents(multipart.getBodyPart(i), parts, alternative);
      }
      return;
    }
    String fileName = part.getFileName();
    if (fileName != null) {
      try {
        fileName = MimeUtility.decodeText(fileName);
      } catch (UnsupportedEncodingException ex) {
        // kept as it is
      }
    }
    boolean attached = fileName != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
    MailBodyPart mbp;
    if (!attached && type.match("text/*")) {
      mbp = new MailBodyPart(type.match("text/html") ? MailBodyPart.INLINEHTML : MailBodyPart.INLINE, readText(part));
    } else {
      mbp = new MailBodyPart(MailBodyPart.ATTACHEDFILE, null);
      mbp.setFileName(fileName);
      byte[] data = readBytes(part.getInputStream());
      System.arraycopy(data, 0, mbp.createRawByteHolder(data.length), 0, data.length);
    }
    mbp.setContentType(type.getSubType());
    if (part instanceof MimeBodyPart) mbp.setContentID(((MimeBodyPart) part).getContentID());
    if (alternativeChild) mbp.setMultipartAlternativeValue(MailBodyPart.MA_CHILD);
    parts.add(mbp);
  }

  private static ContentType contentType(Part part) throws MessagingException {
    try {
      return new ContentType(part.getContentType());
    } catch (Exception ex) {
      // a broken or missing Content-Type is read as plain text
      return new ContentType("text", "plain", null);
    }
  }

  private static String readText(Part part) throws MessagingException, IOException {
    try {
      Object content = part.getContent();
      if (content instanceof String) return (String) content;
    } catch (UnsupportedEncodingException ex) {
      // an unknown charset: read the bytes one char a byte below
    }
    return bytesToString(readBytes(part.getInputStream()));
  }

  private static byte[] readBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
    byte[] buffer = new byte[4096];
    int count;
    while ((count = in.read(buffer)) > 0) {
      out.write(buffer, 0, count);
    }
    in.close();
    return out.toByteArray();
  }

  /**
   * @param aMimeMessage
   * @return the file names of the attachments
   * @throws VelroniaException when the message cannot be read
   */
  public static ArrayList getAttachmentList(MimeMessage aMimeMessage) throws VelroniaException {
    Vector parts = new Vector(10);
    getContents(aMimeMessage, parts);
    ArrayList names = new ArrayList(parts.size());
    for (int i = 0; i < parts.size(); i++) {
      MailBodyPart mbp = (MailBodyPart) parts.get(i);
      if (mbp.getType() == MailBodyPart.ATTACHEDFILE && mbp.getFileName() != null) names.add(mbp.getFileName());
    }
    return names;
  }

  /**
   * @param aMimeMessage
   * @param fileName the attachment's file name
   * @return the attachment's bytes; null when the message has no such attachment
   * @throws VelroniaException when the message cannot be read
   */
  public static byte[] extractFileFromEmail(MimeMessage aMimeMessage, String fileName) throws VelroniaException {
    Vector parts = new Vector(10);
    getContents(aMimeMessage, parts);
    for (int i = 0; i < parts.size(); i++) {
      MailBodyPart mbp = (MailBodyPart) parts.get(i);
      if (mbp.getType() == MailBodyPart.ATTACHEDFILE && fileName != null && fileName.equals(mbp.getFileName()))
        return mbp.getRawBytes();
    }
    return null;
  }

  /**
   * Gives the body as text, leaving out the attachments: all plain text parts joined by the
   * separator or, when there is none, the HTML parts.
   *
   * @param aMimeMessage
   * @param result receives the body
   * @param separator put between two parts
   * @return true for plain text, false for HTML (or no body)
   */
  public static boolean getBodyAsTextCleaned(MimeMessage aMimeMessage, StringBuffer result, String separator) {
    return collectBody(aMimeMessage, result, separator, false);
  }

  /**
   * Gives the first plain text part of the body or, when there is none, the first HTML part.
   *
   * @param aMimeMessage
   * @param result receives the body
   * @return true for plain text, false for HTML (or no body)
   */
  public static boolean getBodyAsTextOnlyIfPossible(MimeMessage aMimeMessage, StringBuffer result) {
    return collectBody(aMimeMessage, result, "", true);
  }

  private static boolean collectBody(MimeMessage aMimeMessage, StringBuffer result, String separator, boolean firstOnly) {
    Vector parts = new Vector(10);
    try {
      getContents(aMimeMessage, parts);
    } catch (VelroniaException ex) {
      LoggingFW.log(40000, "JavaMailWrapper", ex.getMessage(), ex);
    }
    boolean text = appendParts(parts, MailBodyPart.INLINE, result, separator, firstOnly);
    if (!text) appendParts(parts, MailBodyPart.INLINEHTML, result, separator, firstOnly);
    return text;
  }

  private static boolean appendParts(Vector parts, int type, StringBuffer result, String separator, boolean firstOnly) {
    boolean found = false;
    for (int i = 0; i < parts.size(); i++) {
      MailBodyPart mbp = (MailBodyPart) parts.get(i);
      if (mbp.getType() != type) continue;
      if (found) result.append(separator);
      result.append(mbp.getBody());
      found = true;
      if (firstOnly) break;
    }
    return found;
  }

  /**
   * @param aMimeMessage
   * @return the message in RFC 822 form; "" when it cannot be written
   */
  public static String getRfc822String(MimeMessage aMimeMessage) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
      aMimeMessage.writeTo(out);
      return bytesToString(out.toByteArray());
    } catch (Exception ex) {
      LoggingFW.log(40000, "JavaMailWrapper", "Unable to write the email as text. " + ex.getMessage(), ex);
      return "";
    }
  }

  private static String bytesToString(byte[] data) {
    try {
      return new String(data, RAW_CHARSET);
    } catch (UnsupportedEncodingException ex) {
      return new String(data);
    }
  }

  private static byte[] stringToBytes(String data) {
    try {
      return data.getBytes(RAW_CHARSET);
    } catch (UnsupportedEncodingException ex) {
      return data.getBytes();
    }
  }

  public void setActualName(String actualName) {
    this.actualName = actualName;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setSpamMarshallHeader(boolean spamMarshallHeader) {
    this.spamMarshallHeader = spamMarshallHeader;
  }

  public void setSaveRFCStringAfterMessageIsSent(boolean save) {
    this.saveRFCStringAfterMessageIsSent = save;
  }

  /**
   * @return the RFC 822 text of the last mail sent, when setSaveRFCStringAfterMessageIsSent(true)
   */
  public String getRfcStringAfterMessageIsSent() {
    return rfcStringAfterMessageIsSent;
  }
}
