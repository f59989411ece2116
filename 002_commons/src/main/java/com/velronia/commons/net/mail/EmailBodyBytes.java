package com.velronia.commons.net.mail;

/**
 * Holds a raw RFC 822 email as bytes, as read from a mailbox or from disk, and hands out its
 * header block.
 */
public class EmailBodyBytes {

  /**
   * The raw email, headers and body
   */
  private byte[] rawEmail;

  /**
   * Constructor
   *
   * @param rawEmail the raw RFC 822 bytes
   */
  public EmailBodyBytes(byte[] rawEmail) {
    this.rawEmail = rawEmail;
  }

  /**
   * Returns the raw email bytes
   *
   * @return
   */
  public byte[] getRawEmail() {
    return rawEmail;
  }

  /**
   * Returns the header block of the email: every line before the first empty line, each with its
   * line end. A mail without an empty line is all header. Null when there are no bytes.
   *
   * @return
   */
  public String getMessageHeader() {
    if (rawEmail == null) return null;
    int end = rawEmail.length;
    for (int i = 0; i < rawEmail.length; i++) {
      if (rawEmail[i] != '\n') continue;
      // an empty line follows this line end when the next line is "\n" or "\r\n"
      if (i + 1 < rawEmail.length && rawEmail[i + 1] == '\n') {
        end = i + 1;
        break;
      }
      if (i + 2 < rawEmail.length && rawEmail[i + 1] == '\r' && rawEmail[i + 2] == '\n') {
        end = i + 1;
        break;
      }
    }
    try {
      return new String(rawEmail, 0, end, "ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException ex) {
      return new String(rawEmail, 0, end);
    }
  }
}
