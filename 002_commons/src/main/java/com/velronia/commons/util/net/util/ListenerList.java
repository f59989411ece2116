package com.velronia.commons.util.net.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * This object provides a mechanism to register listeners, unregister listeners and get the event listener list
 */
public class ListenerList implements Serializable {
	
	private Vector listeners = new Vector();
	
	public synchronized void addListener(EventListener listener){
		listeners.addElement(listener);
	}
	
	public int getListenerCount(){
		return listeners.size();
	}
	
	/**
	 * The enumeration walks a copy, so adding or removing listeners during iteration does not
	 * affect it.
	 */
	public synchronized Enumeration getListeners(){
		return ((Vector)listeners.clone()).elements();
	}
	
	public synchronized void removeListener(EventListener listener){
		listeners.removeElement(listener);
	}
	
	
}
