package com.velronia.commons.util;

import com.velronia.commons.exception.InvalidInputException;

/**
 * Implementation of a circular array. 
 * 
 */
public class CircularArray
	{
	/** Index of next vacant position in the array */
	private int count;
	/** Object array where all objects are stored */
	private Object values[];
	/** Max length of the array */
	private int size;
	/** Indicated that the array list has filled up. At that point we need to start shifting elements*/
	private boolean full = false;
	
	
	/**
	 * Constructs a circular array of the specified length.
	 * 
	 * @param size
	 * @throws InvalidInputException
	 */
	public CircularArray(int size) throws InvalidInputException
		{
		if (size<1) 	throw new InvalidInputException("Size of a circular array must be greater than 0");
		this.size = size;
		values=new Object[size];
		count=0;
		}
		
	/**
	 * The index is logical, with 0 the oldest element. Slots not yet filled return null.
	 */
	public Object get(int index)
		{
		if (index>=size)	throw new ArrayIndexOutOfBoundsException("Index is greater than the array size");
		return values[toPhysicalIndex(index)];
		}
		
	/**
	 * Returns all objects in the list
	 * 
	 * @return
	 */
	public synchronized Object[] getAll() 
		{
		Object results[] = new Object[getArraySize()];
		for (int i=0; i<results.length; i++) results[i] = get(i); 
		return results;
		}
		
	/**
	 * Returns the number of elements currently stored
	 * 
	 * @return
	 */
	public int getArraySize()
		{
		if (full) return size;
		return count;
		}

	private int toPhysicalIndex(int index) 
		{
		/*
		 * The array is not full, internal index equals external index
		 */
		if (!full) return index;
		
		// Once the array is full, count points at the oldest element. Example with size 10 and
		// count 2: index 0 maps to 2, index 7 to 9, and index 8 wraps to 0.
		if (count+index<size)
			return count+index;
		else
			return count+index-size;
		}

	public static void main(String[] arg)
		{
		int max = 10;
		
		CircularArray array = null;
		Object allObjects[];
		try
			{
			array = new CircularArray(max);
			// Twelve pushes into ten slots overwrite "1" and "2", so the listing shows "3" to
			// "12".
			for (int i=1; i<=12; ++i) array.push(i+"");
			allObjects = array.getAll();
			for (int i=0; i<allObjects.length; ++i) System.out.println("Value at index "  + i + " is: " + (String)array.get(i));
			System.out.println("-----------------------------------------------------");
			// Growing to 12 keeps all ten elements, and two more pushes fill the array so it
			// wraps.
			array.setArraySize(12);
			for (int i=13; i<15; ++i) array.push(i+"");
			allObjects = array.getAll();
			for (int i=0; i<allObjects.length; ++i) System.out.println("Value at index "  + i + " is: " + (String)array.get(i));
			
			System.out.println("-----------------------------------------------------");
			// Shrinking to 5 keeps the newest five, "10" to "14"; the set call then replaces "11".
			array.setArraySize(5);
			array.set("Imran", 1);
			allObjects = array.getAll();
			for (int i=0; i<allObjects.length; ++i) System.out.println("Value at index "  + i + " is: " + (String)array.get(i));
			
			}
		catch (InvalidInputException ex)
			{
			System.out.println(ex.getMessage());
			}
		}
		

	/**
	 * Adds an object, overwriting the oldest one once the array is full
	 * 
	 * @param something
	 */
	public synchronized void push(Object something) 
		{
		// count is both the next slot to write and, once the array is full, the oldest element,
		// which this write overwrites.
		values[count] = something;
		++count;
		if (count>=size) 
			{
			count = 0;
			full = true;
			}
		}
		
	/**
	 * Sets the value id circular array at the particular index
	 * 
	 * @param obj
	 * @param index
	 */
	public synchronized void set(Object obj, int index) 
		{
		int offsetIndex = toPhysicalIndex(index);
		values[offsetIndex] = obj; 
		}
	
	/**
	 * Sets the new size of the circualr aray. Note that the size of this array must be greated than 0
	 * 
	 * @param newSize
	 */
	public synchronized void setArraySize(int newSize) 
		{
		if (newSize<1) throw new IndexOutOfBoundsException("Size of the new array must be greater than 0");
		Object objects[] = new Object[newSize];
		// Read in logical order, oldest first, before size and count change.
		Object old[] = getAll();
		
		int i=0;
		// When shrinking, the oldest elements are dropped. For example, 12 elements shrunk to size
		// 5 copies old[7] through old[11].
		for (i=0; i<objects.length && old.length>i; i++) 
			{ 
			/*
			 * If new size is smaller than old size, only the newest elements are kept
			 */
			if (newSize<old.length) 
				objects[i] = old[i+(old.length-objects.length)];
			else
				objects[i] = old[i];
			}
		count = i;
		size = newSize;
		values = objects;
		/*
		 * The copied elements start at index 0, so the array is full only if they fill it
		 */
		full = count>=size;
		if (full) count = 0;
		}
}
