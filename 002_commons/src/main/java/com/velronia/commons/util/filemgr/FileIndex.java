package com.velronia.commons.util.filemgr;

import com.velronia.commons.exception.InvalidInputException;
import com.velronia.commons.util.TGlob;
import com.velronia.commons.util.TokenHolder;

/**
 * One entry of the file manager's index. It records the name of a stored file,
 * the area (start and end position) it occupies in the data file, its state
 * and whether it is compressed.
 */
public class FileIndex implements Comparable {

  public static final int FS_VALID = 0, FS_DELETED = 1;

  private byte[] fileNameBytes; // File name

  private long startPos, endPos;

  private int state;

  private boolean compressed;

  /**
   * We need to sort the index by the start position before purging the data
   * file. startPos and endPos define an area in the data file that needs to be
   * maintained by the purge() operation. These areas need to be ordered
   * according to their start location in the file before we can process them.
   */
  public int compareTo(Object obj) {

    // Orders by startPos only. Equal starts and non-FileIndex arguments compare as 0, so name,
    // state and endPos play no part in the order.
    if (obj instanceof FileIndex) {
      FileIndex comparee = (FileIndex) obj;
      if (this.startPos < comparee.startPos) {
        return -1;
      } else if (this.startPos > comparee.startPos) {
        return 1;
      }
    }

    return 0;
  }

  /**
   * Creates the line that will be saved to the index file. The line starts
   * with the length of the file name padded to three characters, followed by
   * the file name and then the start position, end position, state and
   * compressed flag (1 or 0), separated by commas. The state is either
   * valid (0) or deleted (1).
   * 
   * @param fileName The name of the file
   * @param startPos Start position of the file in the data file
   * @param endPos End position of the file in the data file
   * @param state Valid or deleted
   * @param compressed True if the file is compressed
   * @return The index line
   */
  public String createLine(String fileName, long startPos, long endPos,
      int state, boolean compressed) {

    // Sets every field before building the line, so this instance then describes exactly the
    // record it returns.
    this.fileNameBytes = fileName.getBytes();
    this.startPos = startPos;
    this.endPos = endPos;
    this.state = state;
    this.compressed = compressed;
    return (createLine());
  }

  public String createLine() {

    StringBuffer answer = new StringBuffer(512);

    // The length field must stay exactly three characters wide, because parse reads it back with
    // substring(0, 3).
    answer.append(TGlob.padStringR("" + fileNameBytes.length, 3, '0'));
    answer.append(new String(fileNameBytes)).append(",").append(startPos)
        .append(",").append(endPos).append(",").append(state).append(",")
        .append(compressed ? 1 : 0);

    return (answer.toString());

  }

  public long getEndPos() {
    return endPos;
  }

  public String getFileNameStr() {
    return new String(fileNameBytes);
  }

  public long getStartPos() {
    return startPos;
  }

  public int getState() {
    return state;
  }

  public boolean isCompressed() {
    return compressed;
  }

  public static void mainXXX(String[] asg) {

    FileIndex index = new FileIndex();
    try {

      String oneLine = index.createLine("FileName.sql", 30, 60, FS_VALID, false);
      System.out.println(oneLine);
      index.parse(oneLine);

      if (index.createLine().equals(oneLine)) {
        System.out.println("It is valid");
      } else {
        System.out.println("Oops.");
      }
    } catch (InvalidInputException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Parses one line of index. See createLine() for the format.
   * 
   * @param oneLine The whole line in the index file representing one file
   * @throws InvalidInputException
   */
  public void parse(String oneLine) throws InvalidInputException {

    // The shortest acceptable line is 11 characters: three length digits, the comma after the
    // name, then "0,0,0,0".
    if (oneLine == null || oneLine.length() < 11) {
      throw new InvalidInputException("Input line is invalid. Line = " + oneLine);
    }

    // The length counts the bytes of the name, as createLine writes it, so the name and the
    // rest are cut from the bytes of the line.
    byte[] lineBytes = oneLine.getBytes();
    String remainingData;
    try {
      int fileNameLength = Integer.parseInt(oneLine.substring(0, 3));
      String fileName = new String(lineBytes, 3, fileNameLength);
      this.fileNameBytes = fileName.getBytes();

      // The + 4 skips the three length digits plus the comma that follows the name.
      remainingData = new String(lineBytes, fileNameLength + 4, lineBytes.length - fileNameLength - 4);
    } catch (RuntimeException ex) {
      throw new InvalidInputException("Input line is invalid. Line = " + oneLine);
    }
    TokenHolder token = new TokenHolder(remainingData, ",");
    if (token.getTokenCount() < 4) {
      throw new InvalidInputException("Input line is invalid. Line = " + oneLine);
    }
    try {
      startPos = Long.parseLong(token.getTokenAt(0));
      endPos = Long.parseLong(token.getTokenAt(1));
      state = Integer.parseInt(token.getTokenAt(2));
      // Any value other than "1" reads as not compressed. Tokens after the fourth are ignored.
      compressed = token.getTokenAt(3).equals("1");

    } catch (NumberFormatException ex) {
      throw new InvalidInputException("Input line is invalid. Line = " + oneLine);
    }

  }

  public void setState(int i) {
    this.state = i;
  }

  public String toString() {
    return new String(fileNameBytes);
  }
}
