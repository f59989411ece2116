package com.velronia.commons.util.filemgr;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.exception.VelroniaException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.logging.LoggingFW;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages a collection of files stored together in one data file.
 * Each file is represented by an index record, so you can store many files in
 * one file for easy handling.
 * 
 * Here is how the file manager is composed:
 * <ul>
 * <li> An index file (name.idx) = A multi-line file representing the complete
 * index to the data.
 * <li> A data file (name.dat) = Contains the actual data of all files.
 * </ul>
 */
public class FileManager {

	private static final String DATA_FILE_EXT = ".dat", INDEX_FILE_EXT = ".idx",
			TEMP_FILE_EXT = ".tmp";

	protected long currentPos;

	/** Name of the data file without the extension .dat. */
	protected String dataFileName;

	protected long endPos;

	/**
	 * The index to the data along with position in the data file and its
	 * original name. It enables in-memory access to seek in the data
	 * efficiently.
	 */
	protected Hashtable index;

	/** Whether or not we are doing lazy reading. */
	protected boolean lazyRead;

	/** The directory that contains all data and index files. */
	protected File parentDirectory;

	/**
	 * We will create a file manager in the given directory. The name of the
	 * file manager will be with the given name.
	 * 
	 * @param directory
	 * @param fileName
	 * @throws VelroniaException
	 */
	public FileManager(File directory, String fileName)
			throws VelroniaException {

		if (directory == null || fileName == null) {
			throw new VelroniaException(
					"Either the directory or file name is null");
		}
		if (!directory.isDirectory() || !directory.exists()) {
			throw new VelroniaException(directory.getAbsolutePath()
					+ " not found. You must provide a valid directory name that"
					+ " MUST exist on the local drive.");
		}

		initialize(directory, fileName);
	}

	/**
	 * Attempts to open and initialize the given index file.
	 * 
	 * @param inputFile
	 * @throws VelroniaException
	 */
	public FileManager(File inputFile) throws VelroniaException {

		if (inputFile == null) {
			throw new VelroniaException("Input file is null.");
		} else if (!inputFile.exists()) {
			throw new VelroniaException(
					"Input file does not existing on the local disk");
		} else if (!inputFile.getName().endsWith(INDEX_FILE_EXT)
				&& !inputFile.getName().endsWith(DATA_FILE_EXT)) {
			throw new VelroniaException(
					"Input file must be either an index file or data file");
		}

		File candidateDirectory = inputFile.getAbsoluteFile().getParentFile();
		// Strips the four-character extension, so "Merged.idx" and "Merged.dat" both open the
		// store named "Merged".
		String candidateFileName = inputFile.getName().substring(0,
				inputFile.getName().length() - 4); // 4 = .idx or .dat

		initialize(candidateDirectory, candidateFileName);
	}

	/**
	 * Add a new file inside the instance of the file manager. If the file
	 * exists, its contents are overwriting. If the name is different, a new
	 * record is added.
	 * 
	 * @param fileName
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public synchronized FileIndex addFile(String fileName, byte[] data)
			throws IOException {

		long fileLength = data.length;

		// File already exists, simply rewrite it.
		FileIndex newIndex = (FileIndex) index.get(fileName);
		// An existing entry is reused and overwritten. New data always goes to the end of the data
		// file, so the old bytes stay there unreferenced until purge().
		if (newIndex == null) {
			newIndex = new FileIndex();
		}

		RandomAccessFile dataFile = openDataFile();
		// The record and its index entry both start at the current end of the data file.
		long startPos = dataFile.length();
		dataFile.seek(dataFile.length());
		writeRecord(fileName, data, fileLength, newIndex, dataFile, startPos);
		index.put(newIndex.getFileNameStr(), newIndex);
		dataFile.close();

		// Append to the index file only
		dataFile = new RandomAccessFile(getIndexFile(), "rwd");
		// The index file is only appended to here, so one name can appear on several lines.
		// loadIndex keeps the last one read, which is the newest.
		dataFile.seek(dataFile.length());
		dataFile.write((newIndex.createLine() + "\r\n").getBytes());
		dataFile.close();

		return newIndex;
	}

	/**
	 * Add a new file inside the instance of the file manager. If the file
	 * exists, its contents are overwriting. If the name is different, a new
	 * record is added.
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public synchronized FileIndex addFile(File fileName) throws IOException {

		// A null or missing file is logged and yields null instead of an exception.
		if (fileName != null && fileName.exists()) {
			return (addFile(fileName.getName(), TGlob.readFileToBytes(fileName)));
		} else {
			LoggingFW.log(30000, this, "Cannot add the given file "
					+ (fileName == null ? "null" : fileName.getAbsolutePath())
					+ ". It does not exist");
			return (null);
		}

	}

	/**
	 * Returns 0 if the name is unknown, 1 if it is valid and 2 if it is marked deleted.
	 */
	public int contains(String fileName) {
		FileIndex fIndex = (FileIndex) index.get(fileName);
		if (fIndex == null) {
			return 0;
		} else if (fIndex.getState() == FileIndex.FS_VALID) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Mark a file as deleted. Nothing is actually removed since we are in an
	 * index-based system. For example, say you decide you want to remove a file
	 * named "MyPicture.jpg". Here is the structure of the index file before and
	 * after:
	 * 
	 * <pre>
	 * Before:
	 *  123/MyPicture.jpg,23,63,VALID
	 *  123/Others.txt,23,63,VALID
	 * After:
	 *  123/MyPicture.jpg,23,63,DELETED
	 *  123/Others.txt,23,63,VALID
	 * </pre>
	 */
	public synchronized boolean deleteFile(String fileName) {

		FileIndex fIndex = (FileIndex) index.get(fileName);
		if (fIndex != null) {
			// Change the state to deleted
			fIndex.setState(FileIndex.FS_DELETED);
			// Only the in-memory entry changes. The deletion reaches the index file on the next
			// save(), and the bytes stay in the data file until purge().
			return true;
		}
		return false;
	}

	private RandomAccessFile openDataFile() {
		RandomAccessFile dataFile = null;
		try {
			// Mode "rwd" makes every write to the file content go synchronously to the storage
			// device.
			dataFile = new RandomAccessFile(getDataFile(), "rwd");
		} catch (FileNotFoundException ex) {
			// Returns null if the data file cannot be opened
		}

		return dataFile;
	}

	/**
	 * Returns the name of data file with the full path.
	 * 
	 * @return
	 */
	private File getDataFile() {
		return new File(parentDirectory.getAbsolutePath() + TGlob.FILE_SEP
				+ dataFileName + DATA_FILE_EXT);
	}

	/**
	 * Returns the number of files marked as deleted.
	 * 
	 * @return
	 */
	public int getDeletedFileCount() {

		Iterator indices = index.values().iterator();
		int total = 0;
		while (indices.hasNext()) {
			FileIndex oneIndex = (FileIndex) indices.next();
			if (oneIndex.getState() == FileIndex.FS_DELETED) {
				total++;
			}
		}

		return (total);
	}

	/**
	 * Retrieve the actual contents of a file.
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public synchronized byte[] getFileContents(String fileName)
			throws IOException {

		FileIndex anIndex = (FileIndex) index.get(fileName);
		if (anIndex == null) {
			return null;
		}

		long startPos = anIndex.getStartPos();
		// The length excludes the end marker written after the data, so only the stored bytes are
		// returned.
		int length = (int) (anIndex.getEndPos() - startPos);
		byte[] results = new byte[length];

		RandomAccessFile dataFile = openDataFile();

		dataFile.seek(anIndex.getStartPos());
		int totalBytes = dataFile.read(results);
		// A short read is only logged, and the unread tail of the returned array stays zero.
		if (totalBytes != length) {
			LoggingFW.log(30000, this, "Length was not expected");
		}

		dataFile.close();
		return (results);
	}

	private File getIndexFile() {
		return new File(parentDirectory.getAbsolutePath() + "//" + dataFileName
				+ INDEX_FILE_EXT);
	}

	/**
	 * Returns the number of files in the data file, both the deleted and
	 * otherwise
	 * 
	 * @return
	 */
	public int getTotalFileCount() {
		return index.size();
	}

	/**
	 * Given a name filter, returns a list of all files that are valid, but did
	 * not get deleted. This function is not thread safe.
	 */
	public List getValidFileNames(FilenameFilter filter) {

		Iterator names = index.values().iterator();
		ArrayList answer = new ArrayList(index.size());

		while (names.hasNext()) {

			// The filter's File argument is the parent directory joined with the stored name. No
			// such file needs to exist on disk. Either branch returns only valid entries.
			FileIndex fIndex = (FileIndex) names.next();
			// Files that are deleted must be skipped
			if (filter == null) {
				if (fIndex.getState() == FileIndex.FS_VALID) {
					answer.add(fIndex.getFileNameStr());
				}
			} else {
				// Filter and must be valid
				if (filter.accept(
						new File(parentDirectory.getAbsolutePath() + "/"
								+ fIndex.getFileNameStr()),
						fIndex.getFileNameStr())) {
					if (fIndex.getState() == FileIndex.FS_VALID) {
						answer.add(fIndex.getFileNameStr());
					}
				}
			}
		}

		return (answer);
	}

	/**
	 * Returns all valid file names. Handy if you want to get the contents of
	 * each file or meta data about each file.
	 * 
	 * @return
	 */
	public List getValidFileNames() {
		return (getValidFileNames(null));
	}

	/**
	 * Intializes the file manager and prepares it for work. The index file is
	 * loaded into memory if it exists.
	 */
	private void initialize(File directory, String fileName) {

		lazyRead = false;
		parentDirectory = directory;
		dataFileName = fileName;

		index = new Hashtable(5987); // Prime number for best distribution
		// lazyRead has just been set to false, so the index is always loaded here. A missing index
		// file leaves it empty.
		if (!lazyRead) {
			loadIndex(fileName, index);

			LoggingFW.log(10000, this, "Total index entries = "
					+ index.size());

		}

	}

	/**
	 * Determines whether or not read/writes are executed in lazy mode. In
	 * modern terms, lazy means don't bring into memory if you can help it.. In
	 * traditional Java terms, it means, don't load/read something until you
	 * really have to and again, only the next small piece of it.
	 * 
	 * @return
	 */
	public boolean isLazyRead() {
		return lazyRead;
	}

	public static void main(String[] agr) {

		try {

			FileManager fman = new FileManager(new File("c:/data"),
					"MergedFiles");
			File f1 = new File("c:/data/FILE0000.TXT");
			File f2 = new File("c:/data/FILE2.TXT");
			File f3 = new File("c:/data/Unicode.txt");
			fman.addFile(f1);
			fman.addFile(f2);
			fman.addFile(f3);

			fman.save();
			byte[] original = TGlob.readFileToBytes(f2);
			byte[] read = fman.getFileContents(f2.getName());
			if (read.length != original.length) {
				System.out.println("It is NOT same");
				return;
			}

			for (int i = 0; i < read.length; i++) {
				if (read[i] != original[i]) {
					System.out.println("Not same. Index = " + i);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rewrites the data file so that it no longer contains deleted files,
	 * thus saving disk space. This operation takes place in these steps:
	 * <ul>
	 * <li> Sort indices based on their starting position in the data file.
	 * <li> Open the data file and a new temp file. Read each FileIndex in order
	 * and if it is valid, update its start and end location and write in the
	 * temp file.
	 * <li> Rebuild the index from the valid entries only.
	 * <li> Replace the data file with the temp file.
	 * <li> Put the rebuilt index in place and save the index file.
	 * </ul>
	 */
	public synchronized void purge() {

		long startTime = System.currentTimeMillis();

		ArrayList allIndices = new ArrayList(index.values());
		// Sorting by start position lets the copy below read the data file front to back and write
		// records to the temp file in the same order.
		Collections.sort(allIndices);

		try {

			RandomAccessFile dataFile = openDataFile();
			File tmpFileObj = new File(parentDirectory.getAbsolutePath()
					+ TGlob.FILE_SEP + dataFileName + TEMP_FILE_EXT);
			if (tmpFileObj.exists()) {
				tmpFileObj.delete();
			}

			RandomAccessFile tmpRandomFile = new RandomAccessFile(tmpFileObj,
					"rw");
			LoggingFW.log(10000, this,
					"Index size before purging is " + index.size()
							+ " and file size is " + dataFile.length());

			// The index is rebuilt apart and takes the place of the current one only once the data
			// file is replaced. Only entries copied successfully are put in it, so deleted entries
			// vanish from memory and, after save(), from the index file.
			Hashtable purgedIndex = new Hashtable(5987);
			int initialSize = allIndices.size();
			// Read the whole file and write all the valid files
			// to the temp file, update index along the way.
			for (int i = 0; i < allIndices.size(); i++) {

				FileIndex anIndex = (FileIndex) allIndices.get(i);
				if (anIndex.getState() == FileIndex.FS_VALID) {

					long startPos = anIndex.getStartPos();
					int length = (int) (anIndex.getEndPos() - startPos);

					byte[] results = new byte[length];

					dataFile.seek(startPos);
					int totalBytes = dataFile.read(results);
					if (totalBytes != length) {
						LoggingFW.log(30000, this,
								"Number of bytes read from the original file"
										+ " was not same during purge. Will skip this record."
										+ "Byte count should be " + length + ", but it is "
										+ totalBytes);
						// An entry whose bytes cannot be read in full is dropped rather than
						// copied.
						anIndex.setState(FileIndex.FS_DELETED);
					} else {

						// Records are packed back to back, each starting where the previous end
						// marker finished.
						long fPointer = tmpRandomFile.getFilePointer();
						FileIndex purgedEntry = new FileIndex();
						writeRecord(anIndex.getFileNameStr(), results, results.length, purgedEntry,
								tmpRandomFile, fPointer);
						purgedIndex.put(purgedEntry.getFileNameStr(), purgedEntry);

						if (allIndices.size() != initialSize) {
							LoggingFW.log(40000, this,
									"What is going on???");
						}

					}

				} // if it is valid
			} // each saved file in the data file

			// The temp file is closed before the data file is swapped and the index saved, so its
			// contents are complete when it is renamed.
			tmpRandomFile.close();

			// Done writing the temp file, let's replace the original with
			// the temp and voila, the file is purged!!
			long fLengthAfterPurge = dataFile.length();
			dataFile.close();

			if (!replaceDataFile(tmpFileObj)) {
				// The old data file stays, and so do the index and index file that describe it.
				LoggingFW.log(40000, this,
						"Unable to rename temp file to data file.");
			} else {
				// Now write the index file. Since the index is fairly complete,
				// let's not load from index file but rather from in-memory 
				// structure.
				index = purgedIndex;
				save();
			}
			LoggingFW.log(10000, this,
					"Index size after purging is " + index.size()
							+ " and file size is " + fLengthAfterPurge
							+ " and it took " + (System.currentTimeMillis() - startTime)
							+ " ms.");
		} catch (IOException ex) {
			LoggingFW.log(40000, this,
					"Unable to purge the data file. " + ex.getMessage(), ex);
		}

	}

	/**
	 * Load the index file in memory.
	 * 
	 * @param fileName
	 *            Name of the data file.
	 * @param indexRecords
	 *            Where to read the index into.
	 */
	private void loadIndex(String fileName, Hashtable indexRecords) {

		File iFile = getIndexFile();
		if (!iFile.exists()) {
			return;
		}

		String oneLine = null;
		FileIndex oneIndex;
		LineNumberReader reader;
		try {
			reader = new LineNumberReader(new FileReader(iFile));
			while ((oneLine = reader.readLine()) != null) {
				oneIndex = new FileIndex();
				try {
					// Lines that fail to parse are logged and skipped. A later line for the same
					// name replaces an earlier one.
					oneIndex.parse(oneLine);
					indexRecords.put(oneIndex.getFileNameStr(), oneIndex);

				} catch (InvalidInputException ex1) {
					LoggingFW.log(30000, this,
							"Unable to parse an index line."
									+ ex1.getMessage());
				}
			}
			reader.close();
		} catch (IOException ex) {
			LoggingFW.log(40000, this,
					"Unable to read the index file. " + ex.getMessage(), ex);
		}
	}

	private boolean replaceDataFile(File tempFileName) {

		File dataFile = getDataFile();
		// The data file is deleted before the rename. False means either the delete or the rename
		// did not happen.
		if (dataFile.delete()) {
			return (tempFileName.renameTo(dataFile));
		}

		return false;
	}

	/**
	 * Save the entire index in memory structure to the index file. The index is
	 * what defines the contents of the data file. Hence it is important that
	 * have the same view of the index as the original file manager that had
	 * before it got saved.
	 * 
	 * @throws IOException
	 */
	public synchronized void save() throws IOException {

		// Saving is not supported in lazy reading mode
		if (lazyRead) {
			throw new RuntimeException("Not implemented yet");
		}

		// Truncates the index file and rewrites every in-memory entry, deleted ones included, so
		// their state is kept on disk. Hashtable order is arbitrary, which is harmless because
		// loadIndex keys entries by name.
		Iterator holders = index.values().iterator();
		OutputStream output = new BufferedOutputStream(new FileOutputStream(
				getIndexFile()));
		while (holders.hasNext()) {
			String dataline = ((FileIndex) holders.next()).createLine() + "\r\n";
			output.write(dataline.getBytes());
		}

		output.flush();
		output.close();

	}

	/**
	 * Writes the file contents to the data file, followed by an end marker
	 * line holding the length of the file name and the file name, and updates
	 * the index record with the new start and end positions.
	 * 
	 * @param fileName
	 * @param data
	 * @param fileLength
	 * @param newIndex
	 * @param dataFile
	 * @param startPos
	 * @throws IOException
	 */
	private void writeRecord(String fileName, byte[] data, long fileLength,
			FileIndex newIndex, RandomAccessFile dataFile, long startPos)
			throws IOException {

		/*
		 * Update the index record with the new start and end positions.
		 */
		newIndex.createLine(fileName, startPos, startPos + fileLength,
				FileIndex.FS_VALID, false);

		// endPos, set above, is startPos + fileLength, so the end marker written next lies outside
		// the range that is read back.
		dataFile.write(data);

		StringBuffer endLine = new StringBuffer(300);
		endLine.append("\r\n");
		// Marker layout is CRLF, 49 '^' characters, the name length, a comma, the name, then CRLF.
		// Example: a 10-byte "a.txt" at 0 spans 0 to 10, its 60-byte marker follows, and the next
		// record starts at 70.
		endLine.append(TGlob.padString("", 49, '^')).append(fileName.length())
				.append(",").append(fileName).append("\r\n");
		dataFile.write(endLine.toString().getBytes());

	}
}
