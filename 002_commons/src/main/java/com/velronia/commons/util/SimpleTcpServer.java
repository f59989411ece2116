package com.velronia.commons.util;

import com.velronia.commons.util.logging.LoggingFW;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * A simple TCP server that accepts one client at a time on the given port and
 * writes every line the client sends to the server's standard output.
 */
public class SimpleTcpServer{

  /**
   * With no argument the port is 80. A non-numeric argument throws NumberFormatException.
   */
  public static void main(String[] args){

    SimpleTcpServer simpleServer = new SimpleTcpServer();
    int port;
    
    // Make sure the user has specified the port.
    if ( args.length < 1) {
      System.out.println("USAGE: SimpleTcpServer <port>");
      System.out.println("Port 80 will be used.");
      port = 80;
    } else {
		port = Integer.parseInt(args[0]);
   	}
	simpleServer.startServer(port);
    }

	/**
	* Starts the server.
	*/
  private void startServer(int port) {
    try{
		ServerSocket server = new ServerSocket(port);
		// Clients are served one at a time. The next accept happens only after the current client
		// ends its stream and readLine returns null.
		while(true) {
			// Wait for a socket connection
			Socket client = server.accept();
			
			// Get the client's input stream.
			InputStream in = client.getInputStream();
			
			BufferedReader input=new BufferedReader(new InputStreamReader(in));
			String line;
			
			while((line=input.readLine()) != null) {
				System.out.println(line);
			}
			// close the connection
			in.close();
			
		// go back and wait for the next client
		}
    }catch(IOException ex){
		// Any IOException, including failure to bind the port, ends the server loop.
		LoggingFW.log(40000, this, ex.getMessage(), ex);
    }
  }

}
