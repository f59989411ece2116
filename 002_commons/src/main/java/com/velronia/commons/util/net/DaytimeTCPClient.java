package com.velronia.commons.util.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.net.SocketClient;

public final class DaytimeTCPClient extends SocketClient {

  /**
   * The default DAYTIME port. Set to the well-known port of 13.
   */
  public static final int DEFAULT_PORT = 13;

  // ---------------------------------------------------------------------------
  private char[] buffer = new char[64];

  /**
   * The only constructor. Sets the default port to DEFAULT_PORT.
   */
  public DaytimeTCPClient() {
    setDefaultPort(DEFAULT_PORT);
  }

  // ---------------------------------------------------------------------------

  /**
   * Receives the Daytime string and returns it.
   * <p/>
   * Since you will in general not know the length of the message,
   * it is necessary to read the stream until it stops returning bytes.
   * This could be slow and so it is recommended that the user of this class
   * offload the queries to a separate thread.
   *
   * @return The time string
   * @throws IOException     On I/O error.
   */
  public String getTime() throws IOException {
    int read;
    StringBuffer result = new StringBuffer(buffer.length);
    // The reply is decoded with the platform default charset.
    BufferedReader reader = new BufferedReader(new InputStreamReader(_input_));

    // The loop ends only at end of stream, when the server closes the connection, so the whole
    // reply is collected whatever its length.
    while ((read = reader.read(buffer, 0, buffer.length)) > 0)
      result.append(buffer, 0, read);

    return result.toString();
  }
}
