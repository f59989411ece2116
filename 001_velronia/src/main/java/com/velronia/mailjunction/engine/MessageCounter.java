package com.velronia.mailjunction.engine;

import java.util.Hashtable;

/**
 * This is a counter manager that tracks message tickets.
 * For each profile it keeps counts indexed by tier and by status.
 * Each status bit (1, 2, 4, 8, 16, 32) is mapped to its own index from zero.
 */
public class MessageCounter {

		private Hashtable profiles;
		static private MessageCounter singleton = null;
		
		/**
		 * Creates a new instance
		 */
		private MessageCounter()
		{
			profiles = new Hashtable(7);
		}
				
		/**
		 * Maps the consolidated status value into an array of indexes. Since
		 * ticket status and permit-to incoming status are stored in an array,
		 * this utility function returns the index values that correspond to
		 * a given status.
		 * 
		 * @param status (MessageStatusManager)
		 * @return array of indexes; unused entries are -1
		 */
		private int[] convertStatusToIndex(int status){
		
			int[] indexes = new int[MessagingEngine.TOTAL_STATUS];
			int totalIndex = 0;
			// mark every slot as unused
			for ( int i = 0; i < indexes.length; i++){
				indexes[i] = -1;
			}
			
			// Do not change any of the order as they are assigned
			// to array index values.
			if ( (status & MessagingEngine.MS_OPEN) == MessagingEngine.MS_OPEN){
				indexes[totalIndex++] = 0;
			}
			if ( (status & MessagingEngine.MS_CLOSED) == MessagingEngine.MS_CLOSED){
				indexes[totalIndex++] = 1;
			}
			if ( (status & MessagingEngine.MS_OUTGOING) == MessagingEngine.MS_OUTGOING){
				indexes[totalIndex++] = 2;
			}
			if ( (status & MessagingEngine.MS_FEATURE_REQUEST) == MessagingEngine.MS_FEATURE_REQUEST){
				indexes[totalIndex++] = 3;
			}
			if ( (status & MessagingEngine.MS_BUG) == MessagingEngine.MS_BUG){
				indexes[totalIndex++] = 4;
			}
			if ( (status & MessagingEngine.MS_WAITING_FOR_REPLY) == MessagingEngine.MS_WAITING_FOR_REPLY){
				indexes[totalIndex++] = 5;
			}
			
			return indexes;
			}
		
		public void debugPrint(String profileId)
		{
			System.out.println("Open tickets for profile " + profileId + ": " + getCount(profileId, 1, MessagingEngine.MS_OPEN));
			System.out.println("Closed tickets for profile " + profileId + ": " + getCount(profileId, 1, MessagingEngine.MS_CLOSED));
			System.out.println("Closed tickets for profile " + profileId + ": " + getCount(profileId, 1, 16));
		}
		
		/**
		  * Decrements the counter by 1
		  * @param profileId
		  * @param tier
		  * @param status
		  */
		 public void decrementCount(String profileId, int tier, int status){
				int[][][] counter = getCounter(profileId);
				int[] statusArray = convertStatusToIndex(status);
				for ( int i = 0; i < statusArray.length; i++){
						if ( statusArray[i] >= 0)
							counter[tier-1][statusArray[i]][0]--; // note tier is 1 based
				}			
			}
		
		/**
		 * Fetches the total number of messages for a given profileId, tier, and status
		 * Note: status can be a combination of several status bits
		 *
		 * @param profileId
		 * @param tier
		 * @param status
		 * @return counter value
		 */
		public int getCount(String profileId, int tier, int status){
			int answer = 0;
			int[][][] counter = getCounter(profileId);
			int[] statusArray = convertStatusToIndex(status);
			for ( int i = 0; i < statusArray.length; i++){
					if ( statusArray[i] >= 0)
						answer = answer + counter[tier-1][statusArray[i]][0]; // note tier is 1 based					
			}
			
			return answer;
		}
		
		/**
		 * Gets total count for every tier for a given profile id and status
		 * @param profileId Profile id
		 * @param status May be consolidated status
		 * @return Integer count
		 */
		public int getCountForEveryTiers(String profileId, int status){
			int answer = 0;
			for ( int i = 1; i <= MessageStatusManager.TOTAL_TIER; i++)
				answer = answer + getCount(profileId, i, status);
			
			return answer;
		}
		
		public int getCountForOneProfile(String profileId){
			return getCountForEveryTiers(profileId,Integer.MAX_VALUE); // integerMax guarantees all status are tracked
		}

		/**
		 * Returns a counter object for a given profile
		 * @param profileId Profile Id
		 * @return Counter array
		 */
		private int[][][] getCounter( String profileId){
			int[][][] counter = (int[][][])profiles.get(profileId);
			if ((counter == null) ) {
				counter = new int[MessageStatusManager.TOTAL_TIER][MessagingEngine.TOTAL_STATUS][1];
				
				profiles.put(profileId, counter);
			}
			return counter;
		}
		
		/**
		 * Returns the one and only instance
		 * @return Singleton instance 
		 */
		public static MessageCounter getInstance()
		{
			if (singleton == null)
				singleton = new MessageCounter();

			return singleton;
		}
		
		/**
		 * Increments the counter by 1
		 * @param profileId
		 * @param tier
		 * @param status
		 */
		public void incrementCount(String profileId, int tier, int status){
			
			int[][][] counter = getCounter(profileId);
			int[] statusArray = convertStatusToIndex(status);
			for ( int i = 0; i < statusArray.length; i++){
					if ( statusArray[i] >= 0)					
						counter[tier-1][statusArray[i]][0]++; // note tier is 1 based
			}
		}

		public void moveCount(String profileId, int fromTier, int toTier, int fromStatus, int toStatus){

			if ((fromTier == toTier) && (fromStatus == toStatus))
				return;
			
			decrementCount(profileId, fromTier, fromStatus);
			incrementCount(profileId, toTier, toStatus);
		}
}
