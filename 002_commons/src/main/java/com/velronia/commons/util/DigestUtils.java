/*
 * Computes MD5 or SHA digests and writes digest bytes as hex text; getMD5ForAFile reads a whole
 * file, hashes it with md5 and formats the result with bytesToHexString. Each hash call builds a
 * fresh MessageDigest, so calls share no state.
 */
package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class for Message Digest conversion
 * 
 * */

public class DigestUtils {

	public static String bytesToHexString(byte[] a) {
		
		// Null and empty input both give an empty string.
		if (a == null || a.length == 0) return "";
		
		StringBuffer answer = new StringBuffer(a.length * 2);
		for (int i = 0; i < a.length; i++) {
			String hexNum = Integer.toHexString(unsignedByteToInt(a[i]));
			// Pads single hex digits so each byte takes exactly two characters: byte 10 gives "a",
			// written as "0a", and byte -1 gives "ff".
			if (hexNum.length() == 1) {
				answer.append("0" + hexNum);
			} else {
				answer.append(hexNum);
			}
		}
		return answer.toString();
	}

	static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name comes out as an unchecked exception.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public static String getMD5ForAFile(String fileToProcess) throws VelroniaException {

		byte[] fileBytes = null;

		try{
			
			File inputFile = new File(fileToProcess);
			// A missing path fails here, before any read; read errors below are wrapped in the
			// same exception type.
			if (inputFile.exists() == false) {
				throw new VelroniaException("File not found: " + fileToProcess );
			}
								
			fileBytes = TGlob.readFileToBytes(inputFile);		

			// MD5 of the file contents
			return bytesToHexString(DigestUtils.md5(fileBytes)); // 16 bytes	
	} catch (IOException ex) {
		throw new VelroniaException(ex.getMessage(), ex);
	}			
		
	}

	private static MessageDigest md5Digest() {
		return getDigest("MD5");
	}

	private static MessageDigest shaDigest() {
		return getDigest("SHA");
	}

	public static byte[] md5(String data) {
		// getBytes uses the platform default charset, so the digest of non-ASCII text can differ
		// between platforms.
		return md5(data.getBytes());
	}

	public static byte[] md5(byte[] data) {
		return md5Digest().digest(data);
	}

	public static byte[] sha(String data) {
		return sha(data.getBytes());
	}

	public static byte[] sha(byte[] data) {
		return shaDigest().digest(data);
	}

	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

}
