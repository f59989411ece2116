package com.velronia.commons.util;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.logging.LoggingFW;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

/**
 * Global helpers shared by all Velronia code: separators, date formats, padding, file and object
 * reading and writing, and small HTML and string utilities.
 */
public class TGlob {
	public static final String FILE_SEP = System.getProperty("file.separator");
	public static final String LINE_SEP = System.getProperty("line.separator");
	public static final String PATH_SEP = System.getProperty("path.separator");

	private static final Random random = new Random();
	private static BufferedReader console;

	private TGlob() {
	}

	/**
	 * The date part of the names of stored mails and reports: one string a day, yyyyMMdd.
	 */
	public static String calculateDateString() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Returns a 15 character code made from the two strings; the same strings give the same code.
	 */
	public static String createHashCode(String text, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text + "|" + key).getBytes("UTF-8"));
			return toHex(digest).substring(0, 15).toUpperCase();
		} catch (Exception ex) {
			throw new IllegalStateException(ex.getMessage());
		}
	}

	private static String toHex(byte[] data) {
		StringBuffer answer = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			answer.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
		}
		return answer.toString();
	}

	/**
	 * Scrambles a string into one that can travel in a URL; unGarber gives it back.
	 */
	public static String garber(String text) {
		try {
			return toHex(text.getBytes("UTF-8"));
		} catch (IOException ex) {
			return text;
		}
	}

	/**
	 * The inverse of garber. A string that garber did not make is returned as it is.
	 */
	public static String unGarber(String text) {
		if (text == null || text.length() % 2 != 0) return text;
		try {
			byte[] data = new byte[text.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(data, "UTF-8");
		} catch (Exception ex) {
			return text;
		}
	}

	/**
	 * Pads the string on the right to the given length.
	 */
	public static String padString(String text, int length, char pad) {
		StringBuffer answer = new StringBuffer(text);
		while (answer.length() < length) answer.append(pad);
		return answer.toString();
	}

	/**
	 * Pads the string on the left to the given length, so that it stands right-aligned.
	 */
	public static String padStringR(String text, int length, char pad) {
		StringBuffer answer = new StringBuffer();
		for (int i = text.length(); i < length; i++) answer.append(pad);
		return answer.append(text).toString();
	}

	public static InputStream strToInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	/**
	 * Breaks every line longer than width at its last blank before width (or at width when it has
	 * none), using lineSep for the new breaks.
	 */
	public static String wrapLongLines(String text, int width, String lineSep) {
		StringBuffer answer = new StringBuffer(text.length() + 64);
		String[] lines = text.split("\r\n|\n|\r", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			while (line.length() > width) {
				int cut = line.lastIndexOf(' ', width);
				if (cut <= 0) cut = width;
				answer.append(line.substring(0, cut)).append(lineSep);
				line = line.substring(cut).trim();
			}
			answer.append(line);
			if (i < lines.length - 1) answer.append(lineSep);
		}
		return answer.toString();
	}

	public static String getFileContents(File file) throws IOException {
		return new String(readFileToBytes(file));
	}

	public static String getFileContents(String fileName) throws IOException {
		return getFileContents(new File(fileName));
	}

	public static byte[] readFileToBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static byte[] readFileToBytes(String fileName) throws IOException {
		return readFileToBytes(new File(fileName));
	}

	/**
	 * Writes the bytes to the file, replacing it. A failure is logged, and gives false.
	 */
	public static boolean saveBytesToFile(File file, byte[] data) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException ex) {
			LoggingFW.log(40000, "TGlob", "Unable to write " + file + ": " + ex.getMessage(), ex);
			return false;
		}
	}

	public static boolean saveBytesToFile(String fileName, byte[] data) {
		return saveBytesToFile(new File(fileName), data);
	}

	public static void saveToFile(File file, String text) {
		saveBytesToFile(file, text.getBytes());
	}

	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	public static String formatDateOnly(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * Formats a span of time as hours:minutes:seconds.
	 */
	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		return (seconds / 3600) + ":" + padStringR("" + (seconds / 60) % 60, 2, '0') + ":" + padStringR("" + seconds % 60, 2, '0');
	}

	/**
	 * Formats a span of time with its units, e.g. "1 hr 5 min 3 sec".
	 */
	public static String formatTimeWithUnits(long millis) {
		long seconds = Math.max(0, millis / 1000);
		StringBuffer answer = new StringBuffer();
		if (seconds >= 3600) answer.append(seconds / 3600).append(" hr ");
		if (seconds >= 60) answer.append((seconds / 60) % 60).append(" min ");
		return answer.append(seconds % 60).append(" sec").toString();
	}

	/**
	 * Replaces every occurrence of find by replacement, literally.
	 */
	public static String replaceStr(String text, String find, String replacement) {
		if (text == null) return null;
		StringBuffer answer = new StringBuffer(text.length());
		int from = 0, at;
		while ((at = text.indexOf(find, from)) >= 0) {
			answer.append(text.substring(from, at)).append(replacement);
			from = at + find.length();
		}
		return answer.append(text.substring(from)).toString();
	}

	/**
	 * Fills a template: each key of the table, written between two delimiters in the text (e.g.
	 * ##SentDate## for the delimiter ##), is replaced by its value.
	 */
	public static String replaceToken(String text, Hashtable keywords, String delimiter) {
		Enumeration keys = keywords.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			text = replaceStr(text, delimiter + key + delimiter, String.valueOf(keywords.get(key)));
		}
		return text;
	}

	/**
	 * Escapes the characters that HTML gives a meaning to. Null stays null.
	 */
	public static String fixHtmlString(String text) {
		if (text == null) return null;
		StringBuffer answer = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': answer.append("&amp;"); break;
			case '<': answer.append("&lt;"); break;
			case '>': answer.append("&gt;"); break;
			case '"': answer.append("&quot;"); break;
			default: answer.append(c);
			}
		}
		return answer.toString();
	}

	/**
	 * Turns HTML into plain text: breaks for br, p, div, tr and li, no tags, the common entities decoded.
	 */
	public static String htmlToText(String html) {
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		text = text.replaceAll("(?i)<(br|p|div|tr|li)[^>]*>", "\n");
		text = text.replaceAll("<[^>]*>", "");
		text = text.replaceAll("&nbsp;", " ").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"");
		return text.replaceAll("&amp;", "&");
	}

	/**
	 * Collapses each run of white space into one blank and trims the ends.
	 */
	public static String removeExtraWhiteSpaces(String text) {
		return text.replaceAll("\\s+", " ").trim();
	}

	public static String getStackTrace(Throwable t) {
		StringWriter answer = new StringWriter();
		t.printStackTrace(new PrintWriter(answer));
		return answer.toString();
	}

	/**
	 * Writes the object with Java serialization, gzipped when compress is true.
	 */
	public static void serializeObjectToFile(boolean compress, Object object, String fileName) throws IOException {
		OutputStream out = new FileOutputStream(fileName);
		if (compress) out = new GZIPOutputStream(out);
		ObjectOutputStream oos = new ObjectOutputStream(out);
		try {
			oos.writeObject(object);
		} finally {
			oos.close();
		}
	}

	/**
	 * Reads an object written by serializeObjectToFile with the same compress flag.
	 */
	public static Object deserializeObjectFromFile(boolean compress, String fileName) throws IOException, ClassNotFoundException {
		InputStream in = new FileInputStream(fileName);
		if (compress) in = new GZIPInputStream(in);
		ObjectInputStream ois = new ObjectInputStream(in);
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * Returns a random number from min to max, both included.
	 */
	public static int getARandomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Returns true for a dotted IPv4 address such as 10.0.0.1.
	 */
	public static boolean isValidIP(String ip) {
		try {
			ip2long(ip);
			return true;
		} catch (InvalidInputException ex) {
			return false;
		}
	}

	/**
	 * Returns a dotted IPv4 address as a number.
	 */
	public static long ip2long(String ip) throws InvalidInputException {
		String[] parts = ip == null ? new String[0] : ip.trim().split("\\.", -1);
		if (parts.length != 4) throw new InvalidInputException("Invalid IP address: " + ip);
		long answer = 0;
		for (int i = 0; i < 4; i++) {
			int part;
			try {
				part = Integer.parseInt(parts[i]);
			} catch (NumberFormatException ex) {
				throw new InvalidInputException("Invalid IP address: " + ip);
			}
			if (part < 0 || part > 255) throw new InvalidInputException("Invalid IP address: " + ip);
			answer = answer * 256 + part;
		}
		return answer;
	}

	public static void printMemoryUsage(String label) {
		Runtime rt = Runtime.getRuntime();
		System.out.println(label + ": used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.totalMemory() / 1024 + " KB");
	}

	/**
	 * Asks a question on the console; an empty answer gives the default.
	 */
	public static String prompt(String question, String defaultAnswer) {
		System.out.print(question + " [" + defaultAnswer + "] ");
		try {
			if (console == null) console = new BufferedReader(new InputStreamReader(System.in));
			String answer = console.readLine();
			return (answer == null || answer.trim().length() == 0) ? defaultAnswer : answer.trim();
		} catch (IOException ex) {
			return defaultAnswer;
		}
	}

	public static void showErrorW(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
