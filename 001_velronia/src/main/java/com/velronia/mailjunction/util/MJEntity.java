package com.velronia.mailjunction.util;

/**
 * Holds the values that together identify a resource in Mail Junction: its type, build number,
 * version, resource name and destination.
 */
class MJEntity {
	String resourceName ;
	String destination;
	String version;
	int buildNumber;
	int entityType ;

	/**
	 * Constructor
	 * @param entityType Type of the entity
	 * @param buildNumber Build number of the resource
	 * @param version Version of the resource
	 * @param resourceName Name of the resource
	 * @param destination Destination of the resource
	 */
	MJEntity ( int entityType, int buildNumber, String version, String resourceName, String destination ) {
		this.entityType = entityType;
		this.buildNumber = buildNumber;
		this.version = version;
		this.resourceName = resourceName;
		this.destination = destination;
	}

	public String toString() {
		return "Entity Type = " + entityType
			+ ", build = " + buildNumber
			+ ", version = " + version
			+ ", resource = " + resourceName;
	}
}
