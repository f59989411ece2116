package com.velronia.commons.util;

import com.velronia.commons.contract.CacheContract;
import com.velronia.commons.util.logging.LoggingFW;

import java.util.List;
import java.util.Vector;

/**
 * This class keeps track of all objects that require cache trimming.
 *
 */
public class CacheManager{

	/**
	 * Holds each registered cache; the same cache may be added more than once.
	 */
	private Vector cachedObjects = new Vector(29);

	private static CacheManager instance = null;

	/**
	 * Constructor									
	 */
	private CacheManager() {
		super();
	}

	/**
	 * Adds an cachec object to the list of already existing chaches
	 * 
	 * @param aCache
	 */
	public void add(CacheContract aCache) {
		cachedObjects.add(aCache);
	}

	/**
	 * Returns the cached object stored in position <tt>index</tt>.
	 * 
	 * @param index
	 * @return CacheContract If <tt>index</tt> is out-of-bound, this method
	 *         may throw <tt>ArrayIndexOutOfBound</tt>
	 */
	public CacheContract getCachedObject(int index) {
		// An index out of range throws ArrayIndexOutOfBoundsException from Vector.get.
		return (CacheContract) cachedObjects.get(index);
	}

	/**
	 * Returns a list of all cached objects that are monitored by this class.
	 * 
	 * @return
	 */
	public List getCachedObjects() {
		// Returns the live list, so changes made through it change which caches get trimmed.
		return cachedObjects;
	}

	/**
	 * Returns the instance of this class. This is a singlton.
	 * 
	 * @return CacheManager returns the cache obeject
	 * 
	 */
	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}

		return instance;
	}

	/**
	 * Removes a cached object from the list of already existing caches
	 * 
	 * @param aCache
	 */
	public void remove(CacheContract aCache) {
		// Removes only the first entry equal to aCache.
		cachedObjects.remove(aCache);
	}

	/**
	 * Traverse through each cached object and call its trim method
	 *  
	 */
	public void trimAll() {
		for(int i=0;i<cachedObjects.size(); i++){
		  try {
      	((CacheContract) cachedObjects.get(i)).trimCache();
      } catch (Exception e) { 
      	LoggingFW.log(40000, this, "Error occurred while triming cache. " + e.getMessage(), e);
      }
		}
	}


}
