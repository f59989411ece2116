package com.velronia.commons.util;

import com.velronia.commons.exception.VelroniaException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive and extracts archives, over java.util.zip.
 */
public class Zipper {

	private String zipFileName;

	/** Whether add(...) also takes the matching files of the sub folders */
	private boolean recursive;

	/** Whether the entries keep their path below the folder given to add(...) */
	private boolean preserveDirectories = true;

	/** Pairs of {File, entry name} to be written by save() */
	private ArrayList entries = new ArrayList(20);

	/**
	 * @param zipFileName the archive that save() writes
	 * @param recursive   true to take the matching files of sub folders too
	 */
	public Zipper(String zipFileName, boolean recursive) {
		this.zipFileName = zipFileName;
		this.recursive = recursive;
	}

	public void setPreserveDirectories(boolean preserveDirectories) {
		this.preserveDirectories = preserveDirectories;
	}

	/**
	 * Adds the files of a folder whose names match a wildcard pattern (* and ?), e.g. "*.sdf".
	 */
	public void add(String folder, String pattern) {
		String regex = "\\Q" + pattern.replaceAll("\\*", "\\\\E.*\\\\Q").replaceAll("\\?", "\\\\E.\\\\Q") + "\\E";
		addFolder(new File(folder), "", regex);
	}

	private void addFolder(File folder, String prefix, String regex) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (recursive) {
					addFolder(files[i], prefix + files[i].getName() + "/", regex);
				}
			} else if (files[i].getName().matches(regex)) {
				String name = preserveDirectories ? prefix + files[i].getName() : files[i].getName();
				entries.add(new Object[] { files[i], name });
			}
		}
	}

	/**
	 * Writes the added files into the archive.
	 */
	public void save() throws VelroniaException {
		try {
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
			try {
				for (int i = 0; i < entries.size(); i++) {
					Object[] entry = (Object[]) entries.get(i);
					zos.putNextEntry(new ZipEntry((String) entry[1]));
					InputStream is = new BufferedInputStream(new FileInputStream((File) entry[0]));
					copy(is, zos);
					is.close();
					zos.closeEntry();
				}
			} finally {
				zos.close();
			}
		} catch (IOException ex) {
			throw new VelroniaException("Could not write " + zipFileName + ". " + ex.getMessage(), ex);
		}
	}

	/**
	 * Extracts every entry of the archive below the target folder ("" for the working folder).
	 * 
	 * @return the number of files extracted
	 */
	public static int extractZipFile(String zipFileName, String targetFolder) throws VelroniaException {
		return extractZipFile(zipFileName, targetFolder, null);
	}

	/**
	 * Extracts the entries of the archive whose name, or name without its folders, equals
	 * fileName (all entries when fileName is null) below the target folder.
	 * 
	 * @return the number of files extracted
	 */
	public static int extractZipFile(String zipFileName, String targetFolder, String fileName) throws VelroniaException {
		int count = 0;
		try {
			ZipFile zip = new ZipFile(zipFileName);
			try {
				Enumeration e = zip.entries();
				while (e.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					String name = entry.getName();
					if (fileName != null && !name.equals(fileName) && !name.substring(name.lastIndexOf('/') + 1).equals(fileName)) {
						continue;
					}
					File target = targetFolder.length() == 0 ? new File(name) : new File(targetFolder, name);
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					InputStream is = zip.getInputStream(entry);
					OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
					copy(is, os);
					os.close();
					is.close();
					count++;
				}
			} finally {
				zip.close();
			}
		} catch (IOException ex) {
			throw new VelroniaException("Could not extract " + zipFileName + ". " + ex.getMessage(), ex);
		}
		return count;
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] data = new byte[4096];
		int bytesRead;
		while ((bytesRead = is.read(data)) != -1) {
			os.write(data, 0, bytesRead);
		}
	}
}
