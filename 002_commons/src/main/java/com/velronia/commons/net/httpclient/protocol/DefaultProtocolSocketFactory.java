package com.velronia.commons.net.httpclient.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * <p>
 * Default factory for creating new sockets.
 * </p>
 * <p>
 * A single shared instance is available through <code>getSocketFactory()</code>.
 * </p>
 */
public class DefaultProtocolSocketFactory implements ProtocolSocketFactory {

  /**
   * Returned by getSocketFactory. Other instances can still be created with new, and equals treats
   * them all as equal.
   */
  private static final DefaultProtocolSocketFactory instance = 
    new DefaultProtocolSocketFactory();
  

  /**
   * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int)
   */
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
	  return new Socket(host, port);
  }

  /**
   * 
   * @see org.apache.commons.httpclient.protocol.ProtocolSocketFactory#createSocket(java.lang.String, int,
   *      java.net.InetAddress, int)
   */
  public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException,
      UnknownHostException {
	  // clientHost and clientPort choose the local address and port the socket binds to before
	  // connecting.
	  return new Socket(host,port, clientHost, clientPort);
  }

  public boolean equals(Object obj){
    // Only instances of exactly this class are equal; subclasses never are.
    return ((obj != null) && obj.getClass().equals(DefaultProtocolSocketFactory.class));
  }


  /**
   * Gets an singleton instance of the DefaultProtocolSocketFactory.
   * 
   * @return DefaultProtocolSocketFactory
   */
  static DefaultProtocolSocketFactory getSocketFactory() {
    return instance;
  }

  public int hashCode() {
    // Uses the hash of the class object, so equal instances share one hash code as equals
    // requires.
    return DefaultProtocolSocketFactory.class.hashCode();
  }
}
