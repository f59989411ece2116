package com.velronia.commons.net.httpclient.methods.multipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * A PartSource that reads from a {@link File}.
 */
public class FilePartSource implements PartSource {

	private File file = null;
	private String fileName = null;

	/**
	 * Create a new FilePartSource with the given file and file name.
	 * 
	 * @param fileName
	 *          the name to use instead of the file's own name, if not null
	 * @param file
	 *          java.io.File
	 */
	public FilePartSource(String fileName, File file) throws FileNotFoundException {
		// The file is validated and its own name taken first; a non-null fileName then replaces
		// that name.
		this(file);
		if (fileName != null)
			this.fileName = fileName;
	}

	/**
	 * Create a new FilePartSource with the given file.
	 * 
	 * @param file
	 *          the File the data will come from.
	 * @throws FileNotFoundException
	 *           if the file is not a normal file or cannot be read
	 */
	public FilePartSource(File file) throws FileNotFoundException {

		this.file = file;

		// A null file is accepted and yields an empty part of length 0 named "noname".
		if (file != null) {
			// Directories and paths that do not exist fail this check.
			if (!file.isFile()) {
				throw new FileNotFoundException("File is not a normal file.");
			}
			if (!file.canRead()) {
				throw new FileNotFoundException("File is not readable.");
			}

			this.fileName = file.getName();
		}
	}

	/**
	 * Creates a new input stream reading the file, or an empty stream if there is no file
	 * 
	 * @return
	 * @throws IOException
	 */
	public InputStream createInputStream() throws IOException {
		if (file != null) {
			// A new stream is opened on every call; the caller must close it.
			return new FileInputStream(file);
		} else {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	/**
	 * Returns the file name, or "noname" if none is set
	 * 
	 * @return String filename
	 */
	public String getFileName() {
		return fileName == null ? "noname" : fileName;
	}

	/**
	 * Returns the number of bytes in the file.
	 * 
	 * @see org.apache.commons.httpclient.methods.multipart.PartSource#getLength()
	 */
	public long getLength() {
		if (file != null) {
			// Read at call time, so this is the file's current size rather than its size at
			// construction.
			return file.length();
		} else {
			return 0;
		}
	}
}
