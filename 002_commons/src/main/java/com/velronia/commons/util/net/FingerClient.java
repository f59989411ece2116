package com.velronia.commons.util.net;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.net.SocketClient;

/**
 * Sends one query line on the connected socket's streams from SocketClient and reads the reply
 * until the server closes the connection.
 */
public class FingerClient extends SocketClient {


  /**
   * The default Finger port.  Set to the well-known port of 79.
   */
  public static final int DEFAULT_PORT = 79;

  /**
   * Indicates a long output flag for a query by username.
   */
  private static final String LONG_OUTPUT_FLAG = "/W ";

  /**
   * Used in constructing the query string.
   */
  private transient StringBuffer commandBuffer = new StringBuffer(64);

  /**
   * Internal result buffer used by the query() methods.
   */
  private transient char[] buffer = new char[1024];

  /**
   * The default FingerClient constructor.  Sets the default port to
   * DEFAULT_PORT.
   */
  public FingerClient() {
    setDefaultPort(DEFAULT_PORT);
  }

  /**
   * Fingers the currently logged on users.
   * <p/>
   *
   * @param longOutput    Set to true if verbose output is desired.
   *                      Verbose output is often equivalent to the human-readible response, while
   *                      non-verbose is a machine-readible one-line response.  However, this is not
   *                      a rule.
   * @return An InputStream from which the results of the finger
   *         query may be read.
   * @throws java.io.IOException  On I/O error.
   */
  public InputStream getInputStream(boolean longOutput) throws
      IOException {
    return getInputStream(longOutput, "");
  }

  /**
   * Fingers the specified user.
   * <p/>
   *
   * @param longOutput    Set to true if verbose output is desired.
   *                      Verbose output is often equivalent to the human-readible response, while
   *                      non-verbose is a machine-readible one-line response.  However, this is not
   *                      a rule.
   * @param username      The name of the user to check, or the empty string
   *                      if you want to list all users currently logged on.
   * @return An InputStream from which the results of the finger query
   *         may be read.
   * @throws java.io.IOException  On I/O error.
   */
  public InputStream getInputStream(boolean longOutput, String username) throws
      IOException {

    // The buffer is reused across calls, so it is reset first. Because it is shared, one instance
    // must not run two queries at once.
    commandBuffer.setLength(0);
    if (longOutput) {
      // With the flag, the query line is "/W " followed by the user name and CRLF, or just "/W "
      // and CRLF to list all users.
      commandBuffer.append(LONG_OUTPUT_FLAG);
    }
    commandBuffer.append(username);
    // The finger protocol ends the query with CRLF.
    commandBuffer.append("\r\n");

    // Send a trigger to the server
    DataOutputStream output = new DataOutputStream(new BufferedOutputStream(_output_, 1024));
    output.writeBytes(commandBuffer.toString());
    output.flush();
    // Returns the socket's own input stream. The caller reads the reply and closes the stream.
    return _input_;
  }

  /**
   * Fingers the currently logged on users.
   * <p/>
   *
   * @return A string containing the finger response.
   * @throws java.io.IOException  On I/O error.
   */
  public String query(boolean longOutput) throws IOException {
    return query(longOutput, "");
  }

  /**
   * Fingers the specified user.
   * <p/>
   *
   * @param username The name of the user to check, or the empty string
   *                 if you want to list all users currently logged on.
   * @return A string containing the finger response.
   * @throws java.io.IOException  On I/O error.
   */
  public String query(boolean longOutput, String username) throws IOException {

    // Send a trigger to the server
    int read;
    StringBuffer result = new StringBuffer(buffer.length);
    BufferedReader input = new BufferedReader(new InputStreamReader(getInputStream(longOutput, username)));

    // Reads until the server closes the connection.
    while ((read = input.read(buffer, 0, buffer.length)) > 0) {
      result.append(buffer, 0, read);
    }
    // Closing the reader also closes the socket input stream.
    input.close();
    return result.toString();
  }
}
