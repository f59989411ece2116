package com.velronia.commons.util.net;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;

import java.util.StringTokenizer;

public class NetworkCalculator {
	public String binaryToIP ( String binary){
		if (binary == null || binary.length() != 32 ){
			return "0.0.0.0";
		}

		StringBuffer output = new StringBuffer(20);

        // Each 8-character slice is one octet in base 2, e.g. "11001011" gives 203.
        output.append(Integer.parseInt(binary.substring(0, 8), 2)   ).append(".").append(            
                Integer.parseInt(binary.substring(8, 16), 2)  ).append(".").append(            
              Integer.parseInt(binary.substring(16, 24), 2)  ).append(".").append(            
                Integer.parseInt(binary.substring(24, 32), 2) 
        );

        return output.toString();
	}

	private String bitwiseAnd( String ip1, String ip2) {
		try {
			long l1 = ip2long( ip1 );
			long l2 = ip2long( ip2 );
			return long2ip( bitwiseAnd( l1, l2 ) );
		} catch ( InvalidInputException ex ) {
			return "0.0.0.0";
		}
	}

	/**
	 * Returns the logical AND of l1 and l2
	 * @param l1
	 * @param l2
	 * @return
	 */
	private long bitwiseAnd( long l1, long l2 ) {
		return ( l1 & l2 );
	}

	/**
	 * Returns broadcast address of a net/host based on its IP address and Mask.
	 * The BroadCast Address is calculated as follows:
	 * 
	 * Generate a complement of the subnet mask and OR it with the IP address.
	 * The complemented mask has all host bits set, so the result is the network
	 * address with all host bits set to one.
	 * 
	 * Example: x.y.z.t = 203.0.113.45, mask=24
	 * Complemented mask = 00000000.00000000.00000000.11111111(binary) = 0.0.0.255
	 * BroadcastAddress = 203.0.113.45 OR 0.0.0.255 = 203.0.113.255
	 */
	
	public String getBroadCastAddress(String ip, int mask){
		try {
			long ipl = ip2long(ip);
			long subnet = getNetMaskAsLong(mask);
			subnet = complement(subnet);
			// A mask outside 1..32 becomes 0, its complement is all ones, and the result is always
			// 255.255.255.255.
			return long2ip(ipl | subnet);
		} catch (Exception ex) {
			return "0.0.0.0";
		}
	}

	/**
	 * Returns first host based on IP and Mask
	 * 
	 * LowestDeviceAddress = NetworkAddres + 1
	 * The network address is the bitwise AND of IP and netmask.
	 * 
	 * @param ip
	 * @param mask
	 * @return
	 */
	
	public String getFirstHost(String ip, int mask){
		// A /32 holds a single host, so the address is returned unchanged and unvalidated, without
		// the +1.
		if (mask == 32){
			return ip;
		}
		try {
			long ipl = ip2long(ip);
			long subnet = getNetMaskAsLong(mask);
			long answer = bitwiseAnd(ipl, subnet);
			++answer;
			return long2ip(answer);
		} catch (InvalidInputException ex) {
			return "0.0.0.0";
		}
	}
	private String complement(String ip) {
		try { 
			long ipl = ip2long(ip);
			return long2ip( complement(ipl));
		} catch (InvalidInputException ex) {
			// Unlike the other string helpers, this returns an empty string on bad input.
			return "";
		}
	}
	// Inverts the lower 32 bits and clears the upper ones
	private long complement(long ip) {
		ip ^= 0xFFFFFFFFFFFFFFFFL;
		// The XOR above also set the upper 32 bits. Clearing them turns 0xFFFFFF00 into 0xFF
		// rather than a negative value.
		ip &= 0x00000000FFFFFFFFL;
		return ip;
	}

	/**
	 * Returns last host based on IP and Mask
	 * To obtain the last IP of a host range, complement the netmask first. Complement mask is ORed with the IP address and 1 is substracted.
	 * 
	 * @param ip
	 * @param mask
	 * @return
	 */
	
	public String getLastHost(String ip, int mask) {
		if (mask == 32){
			return ip;
		}
		try {
			long ipl = ip2long(ip);
			long subnet = getNetMaskAsLong(mask);
			subnet =complement(subnet);
			long result = ipl | subnet;
			result--;
			return long2ip(result);
		} catch (InvalidInputException ex) {
			return "0.0.0.0";
		}
	}

	/**
	 * Returns the netmask in "x.y.z.a" format where the number of 1's are 
	 * depicted by the parameter. For example, if parameter is 27, then the 
	 * netmask returned will be "255.255.255.224"
	 * @param cidrNumber
	 * @return String
	 */
	public String getNetMask(int cidrNumber) {
		return long2ip (getNetMaskAsLong(cidrNumber));
	}

	/**
	 * Generates a SubnetMask which is a 32 bit number whose leading cidrNumber
	 * bits are ones and the rest zeros. For example, 29 gives 0xFFFFFFF8.
	 * Returns 0 if cidrNumber is not between 1 and 32.
	 * @param cidrNumber
	 * @return long
	 */
	public long getNetMaskAsLong(int cidrNumber) {

		// A mask of 0 also gives 0, the same as an out-of-range value.
		if ( cidrNumber > 32 || cidrNumber <= 0 ) {			
			return 0;
		}		

		// Subtraction binds tighter than the shift, so this is a shift by (32 - cidrNumber). For
		// 27 it shifts by 5, giving 0x1FFFFFFFE0.
		long answer = 0xFFFFFFFFL << 32 -cidrNumber;
		// Drops the bits shifted above bit 31, so 0x1FFFFFFFE0 becomes 0xFFFFFFE0.
		answer &= 0x00000000FFFFFFFFL;

		return answer;
	}

	/**
	 * Returns network address based on the given IP and Mask.
	 * To find the network address, perform a bitwise logical AND between the IP address and the netmask.
	 * In other words, a 1 bit is placed into the result where the corresponding bits in both input 
	 * operands are also ones; otherwise, the resulting bit is 0.
	 * 
	 * @param ip
	 * @param mask
	 * @return
	 */
	public String getNetworkAddress(String ip, int mask){
		return bitwiseAnd(ip, getNetMask(mask));
	}	

	/**
	 * Returns the total number of hosts that a subnet would hold based on its IP and Mask
	 * To find this, take the last and subtract from the first and return the difference
	 * 
	 * For a network address subnet with mask 32, this algorithm returns 1.
	 * 
	 * @param ip
	 * @param mask
	 * @return
	 */
	
	public long getTotalHostCount(String ip, int mask) {
		String firstIP = getFirstHost(ip, mask);
		String lastIP = getLastHost(ip, mask);
		
		try {
			long firstL = ip2long(firstIP);
			long lastL = ip2long(lastIP);
			// The +1 counts both ends, e.g. .254 - .1 + 1 = 254 hosts for a /24.
			return lastL - firstL +1;
		} catch (InvalidInputException ex){
			return 0;
		}
	}

	/**
	 * Returns a "Wild Card Number" based on the given integer that represents
	 * the number of ones in the net mask. Note that bits that are set to one in 
	 * netmask are shown as zeroes in this "Wild Card" number
	 * 
	 * @param cidrNumber
	 * @return
	 */
	public String getWildcard(int cidrNumber) {
		if (cidrNumber > 32 || cidrNumber <= 0) {
			// An invalid mask yields this message instead of an address, so callers can only tell
			// it apart by its text.
			return cidrNumber + " is an invalid Netmask";
		}
		return complement(getNetMask(cidrNumber));
	}

	/**
	 * Converts an IP to Binary string in which the octets are separated by the pad
	 * @param ip
	 * @param pad
	 * @return
	 * @throws InvalidInputException
	 */
	public String ip2BinaryString (String ip, String pad) throws InvalidInputException {
		if (ip == null || ip.length() == 0 ){
			throw new InvalidInputException("Input is not a valid IP address");
		}

		StringTokenizer st = null;
		st = new StringTokenizer (ip, ".");
		if ( st.countTokens() != 4 ){
			throw new InvalidInputException("Input is not a valid IP address");
		}

		String _token = "";		// token being processed
		String answer = "";

		try {
			for ( int i=0; i<4; i++ ){
				_token = st.nextToken();
				int value = Integer.parseInt(_token);
				if (i == 3){
					answer = answer + TGlob.padStringR(Integer.toBinaryString(value), 8, '0');
				} else {
					// The separator goes between octets only, never after the last one.
					answer = answer + TGlob.padStringR(Integer.toBinaryString(value), 8, '0') + pad;					
				}
			}
		} catch (Exception ex) {
			throw new InvalidInputException("Input is not a valid IP address");					
		}
		return answer;
	}
	/**
	 * Converts an IP given in "x.y.z.a" form to its equivalent numeric representation
	 * @param ip
	 * @return
	 * @throws InvalidInputException
	 */
	public long ip2long (String ip) throws InvalidInputException  {
		if (ip == null || ip.length() == 0 ){
			throw new InvalidInputException("Input is not a valid IP address");
		}
		
		StringTokenizer st = null;
		st = new StringTokenizer (ip, ".");
		if ( st.countTokens() != 4 ){
			throw new InvalidInputException("Input is not a valid IP address");
		}
		
		String _token = "";		// token being processed
		long answer = 0;
		
		try {
			for ( int i=3; i>=0; i--){
				_token = st.nextToken();
				// Math.pow returns a double, and the compound assignment narrows the sum back to long.
				answer+= Long.parseLong(_token) * Math.pow(256, i);
			}
		} catch (NumberFormatException ex) {
			throw new InvalidInputException("Input is not a valid IP address");
		}
		
		return answer;
	}
	
	/**
	 * Converts an IP that is given in numeric form, to string form
	 * @param ip
	 * @return
	 */
	public static String long2ip( long ip) {
		if ( ip  == 0 ) {
			return "0.0.0.0";
		}
		
		String hexString =  TGlob.padStringR(Long.toHexString( ip ), 8, '0');
		// Only an exactly 8-digit hex string, two digits per octet, is accepted.
		if ( hexString.length() != 8) {
			return "0.0.0.0";
		}
		
		StringBuffer result = new StringBuffer(20);
		// Each hex pair is one octet, e.g. "cb00712d" gives 203.0.113.45.
		result.append(
				Integer.parseInt(hexString.substring(0, 2), 16)	
		).append(".").
				append(Integer.parseInt(hexString.substring(2, 4), 16)  
		).append(".").
				append(Integer.parseInt(hexString.substring(4, 6), 16)  
		).append(".").
				append(Integer.parseInt(hexString.substring(6, 8), 16)
		);
		
		return result.toString();
	}
}
