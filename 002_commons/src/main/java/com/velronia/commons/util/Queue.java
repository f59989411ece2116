/*
 * First-in first-out queue over a LinkedList: push appends at the tail and returns the new size,
 * while pop and front read the head.
 */
package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaRuntimeException;

import java.util.LinkedList;

public class Queue {
	private LinkedList elements = new LinkedList();
	
	public synchronized void clear() {
		this.elements.clear();
	}
	
	public Object front() {
		// An empty queue throws VelroniaRuntimeException rather than returning null, so callers
		// check isEmpty first.
		if ( this.elements.size() == 0) throw new VelroniaRuntimeException("Queue is empty");
		return this.elements.getFirst();
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}
	
	/**
	 * Only clear, pop and push are synchronized; pop throws VelroniaRuntimeException when the
	 * queue is empty.
	 */
	public synchronized Object pop() {
		if ( this.elements.size() == 0) throw new VelroniaRuntimeException("Queue is empty");
		return this.elements.removeFirst();
	}
	
	public synchronized int push(Object element) {
		this.elements.add(element);
		return this.elements.size(); 
	}
	
	public int size() {
		return this.elements.size();
	}
}
