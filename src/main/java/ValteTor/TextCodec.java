/*
 * Converts bytes between plain and encoded text forms (UUencode, Base64, Quoted-Printable, URL,
 * ISO-2022-JP, yEnc, hex, XML entities, UTF-7) and computes MD5, SHA1 and HMAC values, streaming
 * from one input to one output. A caller sets the data or file names, the format code and options,
 * then calls encode or decode. Both go through runOperation, which claims a busy flag under a
 * lock, picks source and sink streams (memory arrays or files), dispatches on the format code,
 * copies an in-memory result back into inputData or outputData, and finally closes the streams it
 * opened. The codec routines share the input and output fields, the progress counters and the line
 * buffers, so an instance runs one operation at a time. The static hex helpers need no instance.
 */
package ValteTor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Converts data between binary and text representations: UUencode, Base64,
 * Quoted-Printable, URL encoding, ISO-2022-JP, yEnc, hex, XML entities and
 * UTF-7, and computes MD5, SHA1 and HMAC digests. Supports file input/output
 * and progress notification.
 */
public class TextCodec extends CodecBase {

  /**
   * Raw HMAC key bytes; setHmacKey fills it and hex-decodes the value when it starts with "0x",
   * and computeHmac hands it to the HMAC object.
   */
  private byte[] hmacKey = EMPTY_BYTES;
  /**
   * The part before the first '-' selects SHA1 or MD5 in computeHmac; an optional second part
   * gives an output length in bits.
   */
  private String hmacAlgorithm = "SHA1";

  /**
   * 0 while idle, otherwise the mode (1 decode, 2 encode) of the running call; runOperation sets
   * it under the lock and resets it in its finally block.
   */
  private int operation = 0;
  /**
   * Stream the current codec routine reads from; runOperation sets it for each call and
   * closeStreams sets it back to null.
   */
  InputStream input = null;
  /**
   * Caller-supplied source; when non-null it is used as is and closeInput stays false, so
   * runOperation does not close it.
   */
  private InputStream initialInput = null;
  /**
   * Stream the current codec routine writes to; set per call like input.
   */
  OutputStream output = null;
  /**
   * Caller-supplied sink; when non-null it is used as is, neither closed nor flushed by
   * runOperation.
   */
  private OutputStream initialOutput = null;

  /**
   * Percentage step between progress notifications; 0 turns off the starting notification, the
   * available() lookup and every updateProgress call.
   */
  private int progressInterval = 1;
  /**
   * Multiplier for the next progress threshold, so the next notification is due at
   * progressInterval * progressStep percent.
   */
  private int progressStep = 1;
  /**
   * Input size taken from available() at the start of an operation; 0 turns off updateProgress.
   */
  private int totalBytes = 0;
  /**
   * When false, updateProgress sends nothing; the starting 0% notification in runOperation is
   * still sent.
   */
  private boolean reportProgress = true;
  /**
   * When false, openOutputFile refuses an existing file; the value is also passed to
   * LimitedFileOutputStream.
   */
  private boolean overwrite = false;
  /**
   * Format code chosen by setFormat; runOperation dispatches on it.
   */
  protected int format = 0;
  /**
   * Name written into the UU "begin" line and the yEnc header; decoding UU or yEnc sets it from
   * the data.
   */
  private String fileName = "";
  /**
   * Mode text written after "begin " by encodeUu; readUuBegin overwrites it with the mode found in
   * decoded data.
   */
  private String fileMode = "755";

  /**
   * Encoded side of the data: the in-memory source for decoding and the in-memory result of
   * encoding.
   */
  private byte[] outputData = EMPTY_BYTES;
  /**
   * Plain side of the data: the in-memory source for encoding and the in-memory result of
   * decoding.
   */
  private byte[] inputData = EMPTY_BYTES;

  /**
   * A non-empty name makes decoding read this file and makes encoding write a size-limited file of
   * this name.
   */
  private String inputFileName = "";
  /**
   * A non-empty name makes decoding write this file and makes encoding read it when it exists.
   */
  private String outputFileName = "";

  /**
   * True only for a stream runOperation opened itself, so closeStreams leaves caller streams open.
   */
  private boolean closeInput = false;
  /**
   * True only for a stream runOperation opened itself; it also decides whether the output is
   * flushed at the end.
   */
  private boolean closeOutput = false;

  /**
   * True while the running operation writes to a file it opened; encodeUu's name fallback and the
   * "No FileName" check depend on it.
   */
  private boolean fileCreated = false;
  /**
   * Maximum characters per Base64 output line when lineBreak is true.
   */
  private int lineLength = 76;
  private boolean lineBreak = true;

  /**
   * Maximum size of an output file.
   */
  private long maxFileSize = 0;

  /**
   * Which of the two lineBuffers is current during Quoted-Printable encoding; writeQpSoftBreak
   * switches it between 0 and 1.
   */
  int bufferIndex = 0;
  /**
   * Read cursor inside lineBuffer for the UU routines; kept as a field and shared by them.
   */
  int position = -1;
  /**
   * Fill count of currentBuffer; being a field it carries the leftover part of a Quoted-Printable
   * line from writeQpSoftBreak into the next line.
   */
  int length = -1;
  /**
   * Two 100-byte line buffers used in turn, so writeQpSoftBreak can move the tail of an over-long
   * line into the other one.
   */
  byte[][] lineBuffers = null;
  /**
   * Raw 63-byte input window shared by readUuBegin, encodeUu and decodeUu; readUuBegin leaves the
   * first encoded line at its start.
   */
  byte[] lineBuffer = null;
  /**
   * Line being assembled for output; always one of lineBuffers.
   */
  byte[] currentBuffer = null;
  // YENC
  private long partSize = 0;
  /**
   * Encoded yEnc bytes per output line before CRLF.
   */
  private int yencLineSize = 128;
  // 0: no CRC, 1: verify CRC when present, 2: CRC required
  private int crcMode = 2;
  /**
   * Sequence index reported by SequentialFileInputStream or LimitedFileOutputStream after the last
   * operation.
   */
  private int sequenceIndex = 0;

  // UTF7
  private boolean modifiedUtf7 = false;

  /**
   * Receives progress percentages; null when the constructor got something that is not a
   * ProgressListener.
   */
  private ProgressListener listener = null;

  /**
   * Maps a 6-bit value (0..63) to its Base64 character; filled by initTables.
   */
  private static final char[] BASE64_ALPHABET = new char[64];
  /**
   * Maps an ASCII code (0..127) to its 6-bit Base64 value, -1 for characters outside the alphabet
   * and 99 for '='.
   */
  private static final byte BASE64_DECODE_TABLE[] = new byte[128];
  /**
   * Upper bound checked before each lookup, since bytes above 127 arrive as negative values or out
   * of range.
   */
  private static final int BASE64_TABLE_LENGTH = BASE64_DECODE_TABLE.length;

  // Characters 32..127 left as is by URL encoding: true=safe
  boolean[] safeChars = new boolean[] {
      // space ! " # $ % & ' ( ) * + , - . /
      false, false, false, false, false, false, false, false, false, false,
      true, false, false, true, true, false,
      // 0..9
      true, true, true, true, true, true, true, true, true, true,
      // :;<=>?
      false, false, false, false, false, false,
      // @ A..Z
      true,
      true, true, true, true, true, true, true, true, true, true, true, true, true,
      true, true, true, true, true, true, true, true, true, true, true, true, true,
      // [\]^_`
      false, false, false, false, true, false,
      // a..z
      true, true, true, true, true, true, true, true, true, true, true, true, true,
      true, true, true, true, true, true, true, true, true, true, true, true, true,
      // {|}~ DEL
      false, false, false, false, false };
 
  /**
   * Selects upper-case hex digits for URL encoding, hex encoding and yEnc CRC text;
   * Quoted-Printable always uses HEX_UPPER.
   */
  private boolean uppercaseHex = false;
 
  /**
   * Digit table indexed by a 4-bit nibble, lower-case letters.
   */
  private static final char[] HEX_LOWER = new char[]{
    '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };
  /**
   * Digit table indexed by a 4-bit nibble, upper-case letters; also used for Quoted-Printable
   * escapes.
   */
  private static final char[] HEX_UPPER = new char[]{
    '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };

  /**
   * Creates a new TextCodec object.
   * @param intrListener ProgressListener object used to notify its
   *  subscribers when the progress of an operation changes.
   * @param acAttributes Attributes object used to access the properties
   *  of this component.
   */
  public TextCodec( Object intrListener, Object acAttributes ) {
    super( acAttributes );
    // A listener of any other type is ignored, so notifyProgress then does nothing.
    if ( intrListener instanceof ProgressListener )
      listener = (ProgressListener) intrListener;
    
    // 100 bytes hold the longest Quoted-Printable line: up to 76 characters plus one 3-character
    // escape, a soft-break '=' and CRLF.
    lineBuffers = new byte[2][];
    lineBuffers[0] = new byte[100];
    lineBuffers[1] = new byte[100];
    // 63 bytes fit one UU line: a length character, 60 encoded characters and CRLF, and also 45
    // input bytes plus two zero pad bytes.
    lineBuffer = new byte[63];
    // Starts with lineBuffers[0]; writeQpSoftBreak switches it later.
    currentBuffer = lineBuffers[bufferIndex];

    // Fills the static Base64 tables; every construction writes the same values into them.
    initTables();
  }

  /**
   * Returns or sets the value for a specified property.
   */
  @Override
  protected String getProperty( Attributes attributes ) {
    // For a get the value is returned as text; for a set the setter is applied and "" is returned.
    // Names not handled here go to the base class.
    if ( attributes.hasName("MaxFileSize") ){
      if ( attributes.isGet())
        return "" + getMaxFileSize();
      setMaxFileSize( attributes.longValue() );
    }
    else if ( attributes.hasName("HMACKey")){
      if ( attributes.isGet())
        return getHmacKey();
      // setHmacKey decides whether the text is a literal key or a "0x"-prefixed hex key.
      setHmacKey( attributes.stringValue() );
    }
    else if ( attributes.hasName("HMACAlgorithm")){
      if ( attributes.isGet())
        return getHmacAlgorithm();
      setHmacAlgorithm( attributes.stringValue() );
    }
    else if ( attributes.hasName("Base64LineLength")){
      if ( attributes.isGet())
        return "" + getLineLength();
      setLineLength( attributes.intValue() );
    }
    else if ( attributes.hasName("Base64LineBreak")){
      if ( attributes.isGet())
        return "" + getLineBreak();
      setLineBreak( attributes.booleanValue() );
    }
    else if ( attributes.hasName("UseModifiedUTF7")){
      if ( attributes.isGet())
        return "" + getModifiedUtf7();
      setModifiedUtf7( attributes.booleanValue() );
    }
    else
      return super.getProperty( attributes );
    return "";
  }

  /**
   * Decodes the data set by setOutputData (or the input file) in the
   * current format. The result is available from getInputData.
   */
  public void decode() {
    // Mode 1 reads encoded data and writes plain data.
    process(1);
  }

  /**
   * Encodes the data set by setInputData (or the input file) in the
   * current format. The result is available from getOutputData.
   */
  public void encode() {
    // Mode 2 reads plain data and writes encoded or digest data.
    process(2);
  }

  /**
   * Enables or disables progress notifications.
   */
  public void setReportProgress(boolean newReportProgress) {
    reportProgress = newReportProgress;
  }

  /**
   * Sets the plain data for conversion.
   * @param newInputData Byte array.
   */
  public void setInputBytes(byte[] newInputData) {
    byte[] tmpData = CertUtils.copyBytes(newInputData);
    // The whole array is passed on as the range from 0 to its length.
    setInputData(tmpData, 0, tmpData.length);
  }

  /**
   * Sets the plain data for conversion.
   * @param newInputData Byte array.
   * @param length Size of array to be used.
   */
  public void setInputData(byte[] newInputData, int offset, int length) {
    inputData = CertUtils.copyRange(newInputData, offset, length);
  }

  /**
   * Gets the plain data, also the result of decoding.
   */
  public byte[] getInputData() {
    return inputData;
  }

  /**
   * Sets the encoded data, used as the source of decoding.
   * @param length Size of array to be used.
   */
  public void setOutputData(byte[] newOutputData, int offset, int length) {
    outputData = CertUtils.copyRange(newOutputData, offset, length);
  }

  /**
   * Gets the encoded data, also the result of encoding.
   */
  public byte[] getOutputData() {
    return outputData;
  }

  /**
   * Specifies the data format for encoding/decoding:
   * 0 - UUencode, 1 - Base64, 2 - Quoted-Printable, 3 - URL encoding,
   * 4 - ISO-2022-JP, 5 - yEnc, 6 - MD5 (encoding only), 7 - SHA1 (encoding
   * only), 8 - hex, 9 - XML entities, 10 - HMAC (encoding only, uses
   * HMACAlgorithm and HMACKey), 12 - UTF-7.
   */
  public void setFormat(int newFormat) {
    format = newFormat;
  }

  /**
   * Obtains the maximum base64-encoded line length. Default is 76.
   */
  public int getLineLength() {
    return lineLength;
  }

  /**
   * Specifies the maximum length of base64-encoded line.
   * @param newLineLength
   */
  public void setLineLength(int newLineLength) {
    this.lineLength = newLineLength;
  }

  /**
   * Obtain the maximum file size
   */
  public long getMaxFileSize() {
    return maxFileSize;
  }

  /**
   * Sets the maximum file size
   * @param newMaxFileSize
   */
  public void setMaxFileSize(long newMaxFileSize) {
    this.maxFileSize = newMaxFileSize;
  }

  public String getHmacKey() {
    // Returns the stored key bytes as text; after a hex key was set this is the decoded bytes, not
    // the "0x" string.
    return CertUtils.toText(hmacKey);
  }

  public void setHmacKey(String newHmacKey) {
    // A null or empty value clears the key to EMPTY_BYTES.
    if ( newHmacKey == null || newHmacKey.length() == 0 ) {
      hmacKey = EMPTY_BYTES;
      return;
    }

    hmacKey = CertUtils.toBytes(newHmacKey);
    // a "0x" prefix marks a hex-encoded key
    if ( hmacKey.length > 2 ) {
      // Needs more than two bytes, so "0x" alone is kept as a literal two-byte key; "0x0A0B"
      // becomes the two bytes 0x0A and 0x0B.
      if (hmacKey[0] == '0' && (hmacKey[1] == 'x' || hmacKey[1] == 'X')) {
        // An odd number of hex digits makes hexDecodeStream throw a ClientException.
        hmacKey = hexDecode(hmacKey, 2, hmacKey.length-2);
      }
    }
  }

  public String getHmacAlgorithm() {
    return hmacAlgorithm;
  }

  public void setHmacAlgorithm(String newHmacAlgorithm) {
    hmacAlgorithm = newHmacAlgorithm;
  }

  public boolean getModifiedUtf7() {
    return modifiedUtf7;
  }

  public void setModifiedUtf7(boolean newModifiedUtf7) {
    modifiedUtf7 = newModifiedUtf7;
  }

  /**
   * Keeps the last remaining bytes of the line buffer, fills the rest
   * from the input stream and returns the buffer as text.
   */
  private String readChunk(int offset, int remaining) throws IOException {
    // Moves the last remaining bytes to the front so a pattern split across reads stays intact,
    // then one read fills the rest. With remaining 5 and a 63-byte buffer, up to 58 new bytes are
    // read.
    System.arraycopy(lineBuffer, offset, lineBuffer, 0, remaining);
    int s = input.read(lineBuffer, remaining, lineBuffer.length-remaining);
    // End of stream counts as zero bytes, so the returned text holds just the carried bytes;
    // callers detect the end from that length.
    if (s == -1)
      s = 0;
    return CertUtils.rangeToString(lineBuffer, 0, s+remaining);
  }

  /**
   * Reads the "begin" line of UUencoded data and returns the file name.
   */
  String readUuBegin() throws IOException {
    // Scans the stream for "begin ", then the mode up to the next space, then the file name up to
    // LF, keeping a small tail between reads.
    String chunk = null;
    int index = -1;
    StringBuffer fileNameBuffer = null;

    final int FIND_BEGIN = 1;
    final int FIND_MODE = 2;
    final int FIND_FILENAME = 3;

    int state = FIND_BEGIN;

    // First fill of lineBuffer with nothing carried over.
    chunk = readChunk(0, 0);

    while (true) {
      switch (state) {
      case FIND_BEGIN:
        // Found: the text after "begin " is carried into the next chunk, which starts at the mode.
        if ((index = chunk.indexOf("begin ")) != -1) {
          state = FIND_MODE;
          chunk = readChunk(index + 6, chunk.length() - (index + 6));
        }
        else {
          // Not found: keeps the last 5 characters, one less than the length of "begin ", so a
          // keyword split across two reads still matches.
          chunk = readChunk(chunk.length() - 5, 5);
          // Only the 5 carried characters came back, so the stream ended without a "begin " line.
          if (chunk.length() == 5)
            throw new ClientException(1, "Protocol error.");
        }
        break;
      case FIND_MODE:
        // The mode ends at the first space; without a space the search starts again for a new
        // "begin ".
        if ((index = chunk.indexOf(" ")) != -1) {
          fileMode = chunk.substring(0, index);
          state = FIND_FILENAME;
          int remaining = chunk.length() - (index + 1);
          fileNameBuffer = new StringBuffer();
          // The chunk now starts with the file name.
          chunk = readChunk(index + 1, remaining);
        }
        else {
          state = FIND_BEGIN;
        }
        break;
      case FIND_FILENAME:
        // The name ends at the first LF in the chunk.
        if ((index = chunk.indexOf("\n")) != -1) {
          // Shifts the bytes after the LF to the front of lineBuffer so decodeUu finds the first
          // encoded line at index 0; the returned text is not needed.
          readChunk(index + 1, chunk.length() - (index + 1));
          // If the first CRLF's LF is the one found, the name ends before the CR, so "a.txt\r\n"
          // yields "a.txt".
          if (chunk.indexOf("\r\n") + 1 == index) {
            index--;
          }
          String currentFileName = fileNameBuffer.toString() +
              chunk.substring(0, index);
          // A fileName ending in PATH_SEPARATOR is used as a target folder prefix; otherwise the
          // name from the data stands alone.
          String baseDir = fileName.endsWith(PATH_SEPARATOR) ? fileName : "";
          String candidate = baseDir + currentFileName;
          // Rejects a name that resolves outside the base folder or to the folder itself, such as
          // "../x".
          if (!isInsideFolder(baseDir, candidate))
            throw new ClientException(1, "Protocol error.");
          fileName = candidate;
          return fileName;
        }
        else {
          // No LF yet: all but the last character go into the name buffer and the last one is
          // carried into the next read.
          int length = chunk.length();
          fileNameBuffer.append(chunk.substring(0, length - 1));
          chunk = readChunk(length - 1, 1);
          // Only the carried character came back, so the stream ended inside the begin line.
          if (chunk.length() == 1)
            throw new ClientException(1, "Protocol error.");
        }
        break;
      }
    }
  }

  private static boolean isInsideFolder(String baseDir, String path)
      throws IOException {
    // An empty base means the current directory; canonical forms resolve ".." and links before the
    // comparison.
    File base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalFile();
    File target = new File(path).getCanonicalFile();
    // The target must lie strictly below base; Path.startsWith compares whole name elements, so
    // "/a/bc" is not inside "/a/b".
    return !target.equals(base) && target.toPath().startsWith(base.toPath());
  }

  private void openOutputFile(String fileName) {
    File f = new File(fileName);
    // Error 8 when the file exists and overwrite is false.
    if (!overwrite && f.exists()) {
      throw new ClientException(8,
          "File \"" + fileName +
          "\" exists and Overwrite is set to false.");
    }

    // Creates missing parent folders first; if that fails, the open below fails and reports the
    // error.
    if (!f.exists()) {
      File parent = f.getAbsoluteFile().getParentFile();
      if (parent != null)
        parent.mkdirs();
    }

    try {
      output = new BufferedOutputStream(new FileOutputStream(fileName));
    }
    catch (IOException e) {
      // After a failed open, an existing file gives error 4 (cannot open), a missing one error 3
      // (cannot create).
      if (f.exists()) {
        throw new ClientException(4,
            "Cannot open file \"" + fileName + "\".");
      }
      else {
        throw new ClientException(3,
          "Cannot create file \"" + fileName + "\".");
      }
    }
  }

  private void openLimitedOutput(String fileName) {
    // Size limiting and overwrite checks are left to LimitedFileOutputStream; runOperation reads
    // its sequence index afterwards.
    output = new LimitedFileOutputStream(fileName, maxFileSize, overwrite);
  }

  private void closeStreams() {
    try {
      // Closes only streams runOperation opened; a failure while closing is ignored so the other
      // stream still gets closed.
      if (closeInput && input != null)
        input.close();      
    }
    catch (IOException e) {
      
    }
    
    try {
        if (closeOutput && output != null)
          output.close();      
      }
      catch (IOException e) {
            
      }
    
    // Clearing both fields makes the next operation start again from initialInput and
    // initialOutput.
    input = null;
    output = null;

  }

  /**
   * Runs an operation: 1 decodes, 2 encodes.
   */
  public void process(int newMode) {
    runOperation(newMode);
  }

  private void runOperation(int newMode) {
    // Check and set under one lock, so a second concurrent call fails with error 9 instead of
    // sharing the stream and buffer fields.
    synchronized(lock) {
      if (operation != 0)
        throw new ClientException(9, "Control is busy.");
      operation = newMode;
    }
    
    // Sends 0% at the start whether or not reportProgress is set, because notifyProgress does not
    // check it.
    if (progressInterval != 0)
      notifyProgress(0);

    // Thresholds restart at progressInterval for each operation.
    progressStep = 1;

    try {
      input = initialInput;
      output = initialOutput;
      // The flags start false and are set only when a stream is opened here.
      closeOutput = false;
  
      closeInput = false;
      switch (newMode) {
      // decoding
      case 1:
        // Decoding source order: the caller's stream, then the file named inputFileName, then the
        // outputData array.
        if (input == null) {
          if (inputFileName.length() > 0) {
            input = new SequentialFileInputStream(inputFileName);
          }
          else {
            input = new ByteArrayInputStream(outputData);
          }
          closeInput = true;
        }
  
        if (output == null) {
          // For UU without a caller stream the begin line is consumed first, which sets fileName
          // and leaves the first data line in lineBuffer for decodeUu.
          if (format == 0)
            fileName = readUuBegin();
  
          // Decoding sink order: the file named outputFileName, then for UU the name from the
          // begin line, then memory.
          if (outputFileName.length() > 0) {
            openOutputFile(outputFileName);
            fileCreated = true;
          }
          else if (format == 0 && fileName.length() > 0) {
            openOutputFile(fileName);
            fileCreated = true;
          }
          else {
            output = new ByteArrayOutputStream();
          }
          closeOutput = true;
        }
  
        if (progressInterval != 0) {
          try {
            // The size comes from available(); if that fails, error 20 is reported through
            // fireError and progress is turned off by a total of 0.
            totalBytes = input.available();
          }
          catch (Exception e) {
            fireError(20,
                "The specified stream does not support Available().");
            totalBytes = 0;
          }
        }
  
        // Formats 6, 7, 10 and any other unlisted code have no decoder and end with error 19.
        switch (format) {
        case 0:
          decodeUu();
          break;
        case 1:
          decodeBase64();
          break;
        case 2:
          decodeQuotedPrintable();
          break;
        case 3:
          decodeUrl();
          break;
        case 4:
          decodeIso2022Jp();
          break;
        case 5:
          decodeYenc();
          break;
        case 8:
          decodeHex();
          break;
        case 9:
          decodeXmlEntities();
          break;
        case 12:
          // A null argument makes decodeUtf7 read input and write output instead of working on a
          // string.
          decodeUtf7(null);
          break;
        default:
          throw new ClientException(19,
              "The current format does not support decoding.");
        }
  
        // Keeps the sequence index of a multi-file source after decoding.
        if (input instanceof SequentialFileInputStream)
          sequenceIndex = ((SequentialFileInputStream)input).getSequenceIndex();
  
        // Only an in-memory sink updates inputData; after writing a file or a caller stream
        // inputData keeps its old value.
        if (output instanceof ByteArrayOutputStream)
          inputData = ((ByteArrayOutputStream) output).toByteArray();
  
        break;
      // encoding
      case 2:
        if (input == null) {
          // Without a caller stream, encoding reads the file named outputFileName if it exists,
          // otherwise the inputData array.
          File inputFile = new File(outputFileName);
          if (inputFile.exists()) {
            try {
              input = new BufferedInputStream(new FileInputStream(outputFileName));
            }
            catch (FileNotFoundException e) {
              throw new ClientException(4,
                  "Cannot open file \"" + outputFileName + "\".");
            }
          }
          else {
            input = new ByteArrayInputStream(inputData);
          }
          closeInput = true;
        }
  
        if (output == null) {
          // With a non-empty inputFileName the result goes to a size-limited file, and the
          // sequence index restarts at 0.
          if (inputFileName.length() > 0) {
            sequenceIndex = 0;
            openLimitedOutput(inputFileName);
            fileCreated = true;
          }
          else {
            output = new ByteArrayOutputStream();
          }
          closeOutput = true;
        }
  
        if (progressInterval != 0) {
          try {
            totalBytes = input.available();
          }
          catch (Exception e) {
            fireError(20,
                "The specified stream does not support Available().");
            totalBytes = 0;
          }
        }
  
        switch (format) {
        case 0:
          // The begin line needs a name: writing a file with no name set falls back to
          // inputFileName; writing to memory or a caller stream with no name fails with error 7.
          if (fileCreated && fileName.length() == 0) {
            fileName = inputFileName;
          }
          else if (!fileCreated && fileName.length() == 0) {
            throw new ClientException(7,
                "No FileName is provided.");
          }
          encodeUu();
          break;
        case 1:
          encodeBase64();
          break;
        case 2:
          encodeQuotedPrintable();
          break;
        case 3:
          encodeUrl();
          break;
        case 4:
          encodeIso2022Jp();
          break;
        case 5:
          encodeYenc();
          break;
        case 6:
          // Writes the raw 16-byte digest, not hex text.
          computeDigest("MD5");
          break;
        case 7:
          // Writes the raw 20-byte digest, not hex text.
          computeDigest("SHA1");
          break;
        case 8:
          encodeHex();
          break;
        case 9:
          encodeXmlEntities();
          break;
        case 10:
          computeHmac();
          break;
        case 12:
          encodeUtf7(null);
          break;
        default:
          throw new ClientException(19,
              "The current format does not support encoding.");
        }
  
        // Keeps how many output files the limited stream used.
        if (output instanceof LimitedFileOutputStream)
          sequenceIndex = ((LimitedFileOutputStream)output).getSequenceIndex();
  
        // Only an in-memory sink updates outputData.
        if (output instanceof ByteArrayOutputStream)
          outputData = ((ByteArrayOutputStream) output).toByteArray();
  
        break;
      default:
        break;
      }

      // Flushes only a sink opened here; a caller stream is left as is.
      if (closeOutput && output != null)
        output.flush();
    }
    catch (IOException e) {
      // I/O failures from any codec leave as ClientException.
      throw new ClientException(e);
    }
    finally {
      // Runs on success and failure alike, so the busy flag and file flag are cleared and the next
      // call can start.
      closeStreams();
      operation = 0;
      fileCreated = false;
    }
  }

  private void updateProgress() {
    // Returns at once when progress is off, the total is unknown or reporting is disabled.
    if (progressInterval == 0 || totalBytes == 0 || reportProgress == false)
      return;

    try {
      // Percent done is bytes consumed times 100 over the total, computed in long so large inputs
      // do not overflow; a total of 1000 with 250 still available gives 75.
      int complete = (int) (((totalBytes - input.available()) * 100L) / totalBytes);
      // Sends every threshold passed since the last call: interval 10 at step 1 with 35% done
      // sends 10, 20 and 30 and leaves the step at 4.
      while (complete >= progressInterval * progressStep) {
        notifyProgress(progressInterval * progressStep);
        progressStep++;
      }
    }
    catch (IOException e) {
      // available() failing during progress becomes error 5.
      throw new ClientException(5,
          "Cannot read from input stream.");
    }
  }

  void initTables() {
    // Standard Base64 alphabet: A-Z are 0..25, a-z 26..51, digits 52..61, '+' 62 and '/' 63.
    int index = 0;
    BASE64_ALPHABET[index++] = 'A'; //  0 
    BASE64_ALPHABET[index++] = 'B'; //  1 
    BASE64_ALPHABET[index++] = 'C'; //  2 
    BASE64_ALPHABET[index++] = 'D'; //  3 
    BASE64_ALPHABET[index++] = 'E'; //  4 
    BASE64_ALPHABET[index++] = 'F'; //  5 
    BASE64_ALPHABET[index++] = 'G'; //  6 
    BASE64_ALPHABET[index++] = 'H'; //  7 
    BASE64_ALPHABET[index++] = 'I'; //  8 
    BASE64_ALPHABET[index++] = 'J'; //  9 
    BASE64_ALPHABET[index++] = 'K'; // 10 
    BASE64_ALPHABET[index++] = 'L'; // 11 
    BASE64_ALPHABET[index++] = 'M'; // 12 
    BASE64_ALPHABET[index++] = 'N'; // 13 
    BASE64_ALPHABET[index++] = 'O'; // 14 
    BASE64_ALPHABET[index++] = 'P'; // 15 
    BASE64_ALPHABET[index++] = 'Q'; // 16 
    BASE64_ALPHABET[index++] = 'R'; // 17 
    BASE64_ALPHABET[index++] = 'S'; // 18 
    BASE64_ALPHABET[index++] = 'T'; // 19 
    BASE64_ALPHABET[index++] = 'U'; // 20 
    BASE64_ALPHABET[index++] = 'V'; // 21 
    BASE64_ALPHABET[index++] = 'W'; // 22 
    BASE64_ALPHABET[index++] = 'X'; // 23 
    BASE64_ALPHABET[index++] = 'Y'; // 24 
    BASE64_ALPHABET[index++] = 'Z'; // 25 
    BASE64_ALPHABET[index++] = 'a'; // 26 
    BASE64_ALPHABET[index++] = 'b'; // 27 
    BASE64_ALPHABET[index++] = 'c'; // 28 
    BASE64_ALPHABET[index++] = 'd'; // 29 
    BASE64_ALPHABET[index++] = 'e'; // 30 
    BASE64_ALPHABET[index++] = 'f'; // 31 
    BASE64_ALPHABET[index++] = 'g'; // 32 
    BASE64_ALPHABET[index++] = 'h'; // 33 
    BASE64_ALPHABET[index++] = 'i'; // 34 
    BASE64_ALPHABET[index++] = 'j'; // 35 
    BASE64_ALPHABET[index++] = 'k'; // 36 
    BASE64_ALPHABET[index++] = 'l'; // 37 
    BASE64_ALPHABET[index++] = 'm'; // 38 
    BASE64_ALPHABET[index++] = 'n'; // 39 
    BASE64_ALPHABET[index++] = 'o'; // 40 
    BASE64_ALPHABET[index++] = 'p'; // 41 
    BASE64_ALPHABET[index++] = 'q'; // 42 
    BASE64_ALPHABET[index++] = 'r'; // 43 
    BASE64_ALPHABET[index++] = 's'; // 44 
    BASE64_ALPHABET[index++] = 't'; // 45 
    BASE64_ALPHABET[index++] = 'u'; // 46 
    BASE64_ALPHABET[index++] = 'v'; // 47 
    BASE64_ALPHABET[index++] = 'w'; // 48 
    BASE64_ALPHABET[index++] = 'x'; // 49 
    BASE64_ALPHABET[index++] = 'y'; // 50 
    BASE64_ALPHABET[index++] = 'z'; // 51 
    BASE64_ALPHABET[index++] = '0'; // 52 
    BASE64_ALPHABET[index++] = '1'; // 53 
    BASE64_ALPHABET[index++] = '2'; // 54 
    BASE64_ALPHABET[index++] = '3'; // 55 
    BASE64_ALPHABET[index++] = '4'; // 56 
    BASE64_ALPHABET[index++] = '5'; // 57 
    BASE64_ALPHABET[index++] = '6'; // 58 
    BASE64_ALPHABET[index++] = '7'; // 59 
    BASE64_ALPHABET[index++] = '8'; // 60 
    BASE64_ALPHABET[index++] = '9'; // 61 
    BASE64_ALPHABET[index++] = '+'; // 62 
    BASE64_ALPHABET[index++] = '/'; // 63 

    index = 0;
    // Inverse table: alphabet characters give their value, '=' gives the marker 99 and every other
    // code -1.
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  0 - 0x00
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  1 - 0x01
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  2 - 0x02
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  3 - 0x03
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  4 - 0x04
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  5 - 0x05
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  6 - 0x06
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  7 - 0x07
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  8 - 0x08
    BASE64_DECODE_TABLE[index++] = (byte)-1;  //  9 - 0x09
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 10 - 0x0A
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 11 - 0x0B
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 12 - 0x0C
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 13 - 0x0D
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 14 - 0x0E
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 15 - 0x0F
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 16 - 0x10
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 17 - 0x11
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 18 - 0x12
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 19 - 0x13
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 20 - 0x14
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 21 - 0x15
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 22 - 0x16
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 23 - 0x17
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 24 - 0x18
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 25 - 0x19
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 26 - 0x1A
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 27 - 0x1B
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 28 - 0x1C
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 29 - 0x1D
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 30 - 0x1E
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 31 - 0x1F
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 32 - 0x20
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 33 - 0x21
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 34 - 0x22
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 35 - 0x23
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 36 - 0x24
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 37 - 0x25
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 38 - 0x26
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 39 - 0x27
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 40 - 0x28
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 41 - 0x29
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 42 - 0x2A
    BASE64_DECODE_TABLE[index++] = (byte)62;  // 43 - 0x2B
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 44 - 0x2C
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 45 - 0x2D
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 46 - 0x2E
    BASE64_DECODE_TABLE[index++] = (byte)63;  // 47 - 0x2F
    BASE64_DECODE_TABLE[index++] = (byte)52;  // 48 - 0x30
    BASE64_DECODE_TABLE[index++] = (byte)53;  // 49 - 0x31
    BASE64_DECODE_TABLE[index++] = (byte)54;  // 50 - 0x32
    BASE64_DECODE_TABLE[index++] = (byte)55;  // 51 - 0x33
    BASE64_DECODE_TABLE[index++] = (byte)56;  // 52 - 0x34
    BASE64_DECODE_TABLE[index++] = (byte)57;  // 53 - 0x35
    BASE64_DECODE_TABLE[index++] = (byte)58;  // 54 - 0x36
    BASE64_DECODE_TABLE[index++] = (byte)59;  // 55 - 0x37
    BASE64_DECODE_TABLE[index++] = (byte)60;  // 56 - 0x38
    BASE64_DECODE_TABLE[index++] = (byte)61;  // 57 - 0x39
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 58 - 0x3A
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 59 - 0x3B
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 60 - 0x3C
    BASE64_DECODE_TABLE[index++] = (byte)99;  // 61 - 0x3D
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 62 - 0x3E
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 63 - 0x3F
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 64 - 0x40
    BASE64_DECODE_TABLE[index++] = (byte)0;   // 65 - 0x41 A
    BASE64_DECODE_TABLE[index++] = (byte)1;   // 66 - 0x42 B
    BASE64_DECODE_TABLE[index++] = (byte)2;   // 67 - 0x43 C
    BASE64_DECODE_TABLE[index++] = (byte)3;   // 68 - 0x44 D
    BASE64_DECODE_TABLE[index++] = (byte)4;   // 69 - 0x45 E
    BASE64_DECODE_TABLE[index++] = (byte)5;   // 70 - 0x46 F
    BASE64_DECODE_TABLE[index++] = (byte)6;   // 71 - 0x47 G
    BASE64_DECODE_TABLE[index++] = (byte)7;   // 72 - 0x48 H
    BASE64_DECODE_TABLE[index++] = (byte)8;   // 73 - 0x49 I
    BASE64_DECODE_TABLE[index++] = (byte)9;   // 74 - 0x4A J
    BASE64_DECODE_TABLE[index++] = (byte)10;  // 75 - 0x4B K
    BASE64_DECODE_TABLE[index++] = (byte)11;  // 76 - 0x4C L
    BASE64_DECODE_TABLE[index++] = (byte)12;  // 77 - 0x4D M
    BASE64_DECODE_TABLE[index++] = (byte)13;  // 78 - 0x4E N
    BASE64_DECODE_TABLE[index++] = (byte)14;  // 79 - 0x4F O
    BASE64_DECODE_TABLE[index++] = (byte)15;  // 80 - 0x50 P
    BASE64_DECODE_TABLE[index++] = (byte)16;  // 81 - 0x51 Q
    BASE64_DECODE_TABLE[index++] = (byte)17;  // 82 - 0x52 R
    BASE64_DECODE_TABLE[index++] = (byte)18;  // 83 - 0x53 S
    BASE64_DECODE_TABLE[index++] = (byte)19;  // 84 - 0x54 T
    BASE64_DECODE_TABLE[index++] = (byte)20;  // 85 - 0x55 U
    BASE64_DECODE_TABLE[index++] = (byte)21;  // 86 - 0x56 V
    BASE64_DECODE_TABLE[index++] = (byte)22;  // 87 - 0x57 W
    BASE64_DECODE_TABLE[index++] = (byte)23;  // 88 - 0x58 X
    BASE64_DECODE_TABLE[index++] = (byte)24;  // 89 - 0x59 Y
    BASE64_DECODE_TABLE[index++] = (byte)25;  // 90 - 0x5A Z
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 91 - 0x5B 
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 92 - 0x5C 
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 93 - 0x5D 
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 94 - 0x5E 
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 95 - 0x5F 
    BASE64_DECODE_TABLE[index++] = (byte)-1;  // 96 - 0x60 
    BASE64_DECODE_TABLE[index++] = (byte)26;  // 97 - 0x61 a
    BASE64_DECODE_TABLE[index++] = (byte)27;  // 98 - 0x62 b
    BASE64_DECODE_TABLE[index++] = (byte)28;  // 99 - 0x63 c
    BASE64_DECODE_TABLE[index++] = (byte)29;  //100 - 0x64 d
    BASE64_DECODE_TABLE[index++] = (byte)30;  //101 - 0x65 e
    BASE64_DECODE_TABLE[index++] = (byte)31;  //102 - 0x66 f
    BASE64_DECODE_TABLE[index++] = (byte)32;  //103 - 0x67 g
    BASE64_DECODE_TABLE[index++] = (byte)33;  //104 - 0x68 h
    BASE64_DECODE_TABLE[index++] = (byte)34;  //105 - 0x69 i
    BASE64_DECODE_TABLE[index++] = (byte)35;  //106 - 0x6A j
    BASE64_DECODE_TABLE[index++] = (byte)36;  //107 - 0x6B k
    BASE64_DECODE_TABLE[index++] = (byte)37;  //108 - 0x6C l
    BASE64_DECODE_TABLE[index++] = (byte)38;  //109 - 0x6D m
    BASE64_DECODE_TABLE[index++] = (byte)39;  //110 - 0x6E n
    BASE64_DECODE_TABLE[index++] = (byte)40;  //111 - 0x6F o
    BASE64_DECODE_TABLE[index++] = (byte)41;  //112 - 0x70 p
    BASE64_DECODE_TABLE[index++] = (byte)42;  //113 - 0x71 q
    BASE64_DECODE_TABLE[index++] = (byte)43;  //114 - 0x72 r
    BASE64_DECODE_TABLE[index++] = (byte)44;  //115 - 0x73 s
    BASE64_DECODE_TABLE[index++] = (byte)45;  //116 - 0x74 t
    BASE64_DECODE_TABLE[index++] = (byte)46;  //117 - 0x75 u
    BASE64_DECODE_TABLE[index++] = (byte)47;  //118 - 0x76 v
    BASE64_DECODE_TABLE[index++] = (byte)48;  //119 - 0x77 w
    BASE64_DECODE_TABLE[index++] = (byte)49;  //120 - 0x78 x
    BASE64_DECODE_TABLE[index++] = (byte)50;  //121 - 0x79 y
    BASE64_DECODE_TABLE[index++] = (byte)51;  //122 - 0x7A z
  }

  /**
   * @return Boolean flag that specifies if base64 output is broken into
   *   lines of getLineLength() characters. Default value is true.
   */
  public boolean getLineBreak() {
    return lineBreak;
  }

  /**
   * @param newLineBreak Boolean flag that specifies if base64 output is
   *   broken into lines.
   */
  public void setLineBreak(boolean newLineBreak) {
    lineBreak = newLineBreak;
  }

  void encodeBase64()
      throws IOException {
    // Padding is always on for this format; line breaks follow the lineBreak property.
    encodeBase64Stream(input, output, lineBreak, true);
  }

  private void encodeBase64Stream(
      InputStream in, OutputStream out, boolean lineBreak, boolean padding)
      throws IOException {
    byte[] inputBuffer = new byte[3];
    int bytesRead;
    int breaks = 0;
    // Progress is counted only on the instance streams, so UTF-7 calls on in-memory streams send
    // no notifications.
    boolean countProgress = (in == input) && (out == output);

    while (true) {
      // The number of bytes read into the 3-byte group chooses how many characters and how much
      // padding follow.
      bytesRead = in.read(inputBuffer);
      if (countProgress)
        updateProgress();

      switch (bytesRead) {
      case -1:
        return;
      case 3:
        // Three bytes give four 6-bit values; "Man" (0x4D 0x61 0x6E) gives 19, 22, 5, 46, which is
        // "TWFu". The masks clear the sign bits a negative byte brings in.
        out.write(BASE64_ALPHABET[(inputBuffer[0] >>>  2) & 0x3f]);
        out.write(BASE64_ALPHABET[((inputBuffer[0] << 4)&0x30) + ((inputBuffer[1] >>> 4) & 0xf)]);
        out.write(BASE64_ALPHABET[((inputBuffer[1] << 2)&0x3c) + ((inputBuffer[2] >>> 6) & 0x3)]);
        out.write(BASE64_ALPHABET[inputBuffer[2] & 0x3f]);
        break;
      // Two bytes give three characters, plus one '=' when padding is on.
      case 2:
        out.write(BASE64_ALPHABET[(inputBuffer[0] >>>  2) & 0x3f]);
        out.write(BASE64_ALPHABET[((inputBuffer[0] << 4)&0x30) + ((inputBuffer[1] >>> 4) & 0xf)]);
        out.write(BASE64_ALPHABET[(inputBuffer[1] << 2)&0x3c]);
        if (padding) {
          out.write('=');
        }
        break;
      // One byte gives two characters, plus "==" when padding is on.
      case 1:
        out.write(BASE64_ALPHABET[(inputBuffer[0] >>>  2) & 0x3f]);
        out.write(BASE64_ALPHABET[(inputBuffer[0] << 4)&0x30]);
        if (padding) {
          out.write('=');
          out.write('=');
        }
        break;
      default:
        break;
      }

      // breaks counts characters on the current line; CRLF goes out once another group would pass
      // lineLength, so 76 gives lines of 76 characters. A CRLF can also follow the last group when
      // it fills a line.
      if (lineBreak) {
        // each group yields 4 symbols; break the line before it passes lineLength
        breaks += 4;
        if (breaks + 4 > lineLength) {
          out.write(CR);
          out.write(LF);
          breaks = 0;
        }
      }
    }
  }

  void decodeBase64()
      throws IOException {
    decodeBase64Stream(input, output);
  }

  private void decodeBase64Stream(InputStream in, OutputStream out)
      throws IOException {

    byte[] base64Quad = new byte[4];
    // Reads in blocks of up to 64 KB; decodePos and decodeLength mark the unread part of the
    // block.
    byte[] decodeBuffer = new byte[65536];
    int decodePos = 0;
    int decodeLength = 0;

    decoderLoop:
    while (true) {
      // read 4 symbols, skipping characters outside the alphabet
      int index = 0;
      while (index < 4) {
        // Refills the block when it is used up.
        if (decodePos >= decodeLength) {
          decodePos = 0;
          decodeLength = in.read(decodeBuffer);
        }

        if (in == input && out == output)
          updateProgress();

        // End of input ends the whole decode; a group of one to three symbols collected before the
        // end writes nothing.
        if (decodeLength <= 0)
          break decoderLoop;

        byte ch = decodeBuffer[decodePos++];

        // CR, LF, spaces, bytes above 127 and other characters outside the table are skipped; '='
        // is kept as 99.
        if ( ch >= 0 && ch < BASE64_TABLE_LENGTH && BASE64_DECODE_TABLE[ch] >= 0 ) {
          base64Quad[index++] = BASE64_DECODE_TABLE[ch];
        }
      }

      // 99 marks the '=' padding
      int length = 3;

      // Padding is seen only in the last two positions: "TQ==" gives one byte 'M' and "TWE=" two
      // bytes "Ma".
      if (base64Quad[3] == (byte)99) {
        length--;

        if (base64Quad[2] == (byte)99) {
          length--;
        }
      }

      switch (length) {
      // Four 6-bit values rebuild three bytes; & 0xff keeps each to 8 bits.
      case 3: // 4 symbols, 3 bytes of data
        out.write(((base64Quad[0] << 2 |
                     base64Quad[1] >>> 4) & 0xff));
        out.write(((base64Quad[1] << 4 |
                     base64Quad[2] >>> 2) & 0xff));
        out.write(((base64Quad[2] << 6 |
                     base64Quad[3]) & 0xff));
        break;
      case 2: // 3 symbols, 2 bytes of data
        out.write(((base64Quad[0] << 2 |
                     base64Quad[1] >>> 4) & 0xff));
        out.write(((base64Quad[1] << 4 |
                     base64Quad[2] >>> 2) & 0xff));
        break;
      case 1: // 2 symbols, 1 byte of data
        out.write(((base64Quad[0] << 2 |
                     base64Quad[1] >>> 4) & 0xff));
        break;
      default:
        break;
      }
    }
  }

  void setSafeChar(char chr, boolean isSafe) {
    // Codes outside 32..127 are ignored; the change affects only this instance's table.
    if ((chr >= 32) && (chr < 128)) {
      safeChars[chr - 32] = isSafe;
    }
  }

  void encodeUrl()
      throws IOException {

    // Case of the hex digits after '%'.
    char[] hex = uppercaseHex ? HEX_UPPER : HEX_LOWER;

    byte[] readBuffer = new byte[4096];
    byte[] writeBuffer = new byte[3];
    // The '%' stays in place; only the two digits change for each escaped byte.
    writeBuffer[0] = (byte)'%';

    while (true) {
      int length = input.read(readBuffer, 0, readBuffer.length);

      if (length <= 0) {
        break;
      }

      for (int i = 0; i < length; i++) {
        byte ch = readBuffer[i];
        // Bytes are signed, so any byte from 0x80 up is negative and always escaped.
        if ((ch >= 32) && (ch < 128) && safeChars[ch - 32]) {
          output.write(ch);
        }
        else {
          // Two hex digits of the byte: a space (32, not marked safe) becomes "%20", byte 0xE9
          // becomes "%e9" or "%E9".
          writeBuffer[1] = (byte)hex[(ch >> 4) & 0x0f];
          writeBuffer[2] = (byte)hex[ch & 0x0f];

          output.write(writeBuffer, 0, 3);
        }
      }

      // Progress is checked once per 4096-byte block.
      updateProgress();
    }
  }

  void decodeUrl()
      throws IOException {
    // The whole input is gathered before decoding so a "%xx" sequence is never split between
    // reads.
    ByteAccumulator byteBuffer = new ByteAccumulator();
    byte[] buffer = new byte[1000];

    int length;
    while ((length = input.read(buffer)) != -1) {
      updateProgress();
      byteBuffer.appendRange(buffer, 0, length);
    }

    String content = CertUtils.bytesToString(byteBuffer.toByteArray());

    for (int i = 0; i < content.length(); i++) {
      int ch = content.charAt(i);
      // '%' with two hex digits becomes that byte: "%41" gives 'A'. Too few characters or non-hex
      // digits throw, the '%' is written as is and the following characters are handled normally.
      if (ch == '%') {
        try {
          String hexChar = content.substring(i + 1, i + 3);
          ch = Integer.parseInt(hexChar, 16);
          i += 2;
        }
        catch (Exception e) {
          // Invalid hex number: ignore.
        }
      }
      else if (ch == '+') {
        // '+' stands for a space.
        ch = ' ';
      }

      // write(int) keeps the low 8 bits of the character.
      output.write(ch);
    }
  }

  void encodeIso2022Jp()
      throws IOException {
    // The whole input is gathered, turned into text and re-encoded in one call.
    ByteAccumulator byteBuffer = new ByteAccumulator();
    byte[] buffer = new byte[1000];
    int length;
    while ((length = input.read(buffer)) != -1) {
      updateProgress();
      byteBuffer.appendRange(buffer, 0, length);
    }

    output.write(CertUtils.encodeCharset(
        CertUtils.toText(byteBuffer.toByteArray()), "ISO-2022-JP"));
  }

  void decodeIso2022Jp()
      throws IOException {
    // The whole input is gathered and decoded in one call, then the text is turned back into
    // bytes.
    ByteAccumulator byteBuffer = new ByteAccumulator();
    byte[] buffer = new byte[1000];

    int length;
    while ((length = input.read(buffer)) != -1) {
      updateProgress();
      byteBuffer.appendRange(buffer, 0, length);
    }

    output.write(CertUtils.toBytes(
        CertUtils.decodeCharset(byteBuffer.toByteArray(), "ISO-2022-JP")));
  }

  void encodeUu()
      throws IOException {
    // Header line with the mode and name, ended by CRLF.
    output.write(CertUtils.toBytes("begin " + fileMode + " " + fileName + "\r\n"));

    int size = 0;
    // Up to 45 bytes per line, which encode to 60 characters.
    while ((size = input.read(lineBuffer, 0, 45)) != -1) {
      updateProgress();

      // Two zero bytes after the data let a last group of one or two bytes read defined values.
      lineBuffer[size] = lineBuffer[size+1] = 0;

      // The length character is the byte count plus 32: 45 gives 'M'.
      currentBuffer[0] = (byte)(size + 32);

      length = 1;
      position = 0;
      while (position < size) {

        // Each 3-byte group splits into four 6-bit values.
        int char0 = (lineBuffer[position] & 0xFF) >>> 2;
        // A zero value is written as '`' instead of a space.
        currentBuffer[length++] = (byte)(char0 == 0 ? '`' : char0 + 32);

        int char1 = ((lineBuffer[position] & 3) << 4) |
                    ((lineBuffer[position + 1] & 0xFF) >>> 4);

        currentBuffer[length++] = (byte)(char1 == 0 ? '`' : char1 + 32);

        int char2 = ((lineBuffer[position + 1] & 15) << 2) |
                    ((lineBuffer[position + 2] & 0xFF) >>> 6);

        currentBuffer[length++] = (byte)(char2 == 0 ? '`' : char2 + 32);

        int char3 = (lineBuffer[position + 2] & 63);

        currentBuffer[length++] = (byte)(char3 == 0 ? '`' : char3 + 32);

        // A final partial group still writes four characters, taken from the zero padding.
        position += 3;
      }

      currentBuffer[length++] = CR;
      currentBuffer[length++] = LF;

      output.write(currentBuffer, 0, length);
    }

    // A "`" line (zero length) and "end" close the data.
    output.write(CertUtils.toBytes("`\r\nend\r\n"));
  }

  void decodeUu()
      throws IOException {
    // Short.MAX_VALUE marks that no line length has been seen yet.
    int minimumBytes = Short.MAX_VALUE;
    boolean leftEmptyLine = false;

    // Index errors from malformed lengths or lines are turned into protocol error 1 by the catch
    // below.
    try {
      while (true) {
        // A line starting with '`' has length zero and ends the data.
        if (lineBuffer[0] == '`') {
          break;
        }

        // Bytes in this line: the length character minus 32, so 'M' gives 45.
        int bytesRequired = lineBuffer[0] - 32;

        // The first line sets the reference length; any later shorter line is taken as the last
        // line, so the next empty read ends decoding.
        if (bytesRequired < minimumBytes) {
          if (minimumBytes == Short.MAX_VALUE) {
            minimumBytes = bytesRequired;
          }
          else
            leftEmptyLine = true;
        }

        position = 1;
        length = 0;

        // Each four characters give three bytes, so up to two extra bytes may be built; only
        // bytesRequired of them are written.
        while (length < bytesRequired) {
          // '`' (96) stands for the value 0; other characters give their code minus 32.
          int first = lineBuffer[position++] == 96 ? 0 :
                      lineBuffer[position - 1] - 32;
          int second = lineBuffer[position++];
          second = (second == 96) ? 0 : second - 32;

          currentBuffer[length++] = (byte)((first << 2) + (second >>> 4));

          int third = lineBuffer[position++];
          third = (third == 96) ? 0 : third - 32 ;

          currentBuffer[length++] = (byte)((second << 4) + (third >>> 2));

          int fourth = lineBuffer[position++];
          fourth = (fourth == 96) ? 0 : fourth - 32 ;

          currentBuffer[length++] = (byte)((third << 6) + fourth);
        }

        output.write(currentBuffer, 0, bytesRequired);

        // Steps over the LF or CRLF that ends the line.
        if (lineBuffer[position] == LF)
          position++;
        else if (lineBuffer[position] == CR &&
                 lineBuffer[position + 1] == LF) {
          position += 2;
        }

        // Moves the unread bytes to the front of the 63-byte window.
        if (position < 63) {
          System.arraycopy(lineBuffer, position, lineBuffer, 0, 63 - position);
        }

        // Refills the freed tail; the unread data now ends at 63 - position.
        int bytesRead = input.read(lineBuffer, 63 - position, position);

        updateProgress();

        // The first empty read sets leftEmptyLine and allows one more pass over bytes still in the
        // window; the next empty read ends the loop.
        if (bytesRead <= 0) {
          if (leftEmptyLine)
            break;
          leftEmptyLine = true;
        }

      }
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // UUdecode buffer is out of bounds.
      throw new ClientException(1,
          "Protocol error.");
    }
  }

  private static boolean isQpSafe(int c) {
    // Printable ASCII 32..126 except '=' (61), plus tab; everything else is escaped.
    return ( ((c >= 32) && (c <= 60)) || ((c >= 62) && (c <= 126)) || (c == 9) );
  }

  /**
   * Ends the current Quoted-Printable line and makes the other buffer current. It handles both
   * CRLF from the input and a line that has grown past 76 characters.
   */
  private void writeQpSoftBreak() throws IOException {
    // If the line is too long then the last specialchar crosses the
    // 76 char border. Then the special char must be moved to the next line.
    final int WRITEQPSOFTBREAK_SOFT_LIMIT = 76 - 3;
    // Break position used when no escape is found near the end of the line.
    final int WRITEQPSOFTBREAK_FIRST_DELAY = 75;

    // Switches to the other buffer, which receives any tail moved off this line.
    bufferIndex = 1 - bufferIndex;
    byte[] newBuffer = lineBuffers[bufferIndex];
    int start = WRITEQPSOFTBREAK_FIRST_DELAY;

    // Over-long line: looks from index 73 for an '=' that starts an escape so the three characters
    // stay together; without one the break is at 75.
    if (length > 76) {
      for (int i = WRITEQPSOFTBREAK_SOFT_LIMIT; i < (length - 2); i++) {
        if (currentBuffer[i] == '=') {
          start = i;
          break;
        }
      }
      // move the rest of the line to the next buffer

      length -= start;
      // With length 78 and an escape at 74, four characters move to the other buffer and the line
      // ends with a soft-break '=' and CRLF, 75 characters before the CRLF.
      System.arraycopy(currentBuffer, start, newBuffer, 0, length);

      // soft line break marker
      currentBuffer[start++] = '=';
    }
    else {
      // Hard line end: the next line starts empty, and a space or tab at the end is escaped so it
      // is not lost.
      if (length > 0) {
        // encode a space or tab at line end
        start = length;
        length = 0;
        byte code = currentBuffer[start-1];
        // A trailing space becomes "=20", a trailing tab "=09".
        if (code == 32 || code == 9) {
          currentBuffer[start - 1] = '=';
          currentBuffer[start++] = (byte)HEX_UPPER[(code >> 4) & 0x0f];
          currentBuffer[start++] = (byte)HEX_UPPER[code & 0x0f];
        }
      }
      else {
        // An empty line writes only CRLF.
        start = 0;
      }
    }
    // Terminate a line with CR/LF.
    currentBuffer[start++] = CR;
    currentBuffer[start++] = LF;

    // write lineBuffer in a single write
    output.write(currentBuffer, 0, start);
    // The other buffer, holding any moved tail, becomes the current line.
    currentBuffer = newBuffer;
  }

  void encodeQuotedPrintable()
      throws IOException {
    // c is the byte being encoded; d holds one byte of lookahead after a CR.
    int c = input.read();
    // '\n' in d means no lookahead is pending.
    int d = '\n';

    // Each run starts with an empty line.
    length = 0;

    while (c != -1) {

      // CR followed by LF is a hard line end; any other CR is escaped and the byte read after it
      // is handled next.
      if (c == CR) {
        // CR LF ends a line
        d = input.read();
        if (d == '\n') {
          updateProgress();
          writeQpSoftBreak();
          c = input.read();
          updateProgress();
          continue;
        }
      }

      // A lone LF is not safe and becomes "=0A".
      if (isQpSafe(c)) {
        currentBuffer[length++] = (byte)c;
      }
      else {
        // Escape with upper-case hex: '=' becomes "=3D", byte 0xE9 becomes "=E9".
        currentBuffer[length++] = '=';
        currentBuffer[length++] = (byte)HEX_UPPER[(c >> 4) & 0x0f];
        currentBuffer[length++] = (byte)HEX_UPPER[c & 0x0f];
      }

      // More than 76 characters forces a soft break.
      if (length > 76) {
        writeQpSoftBreak();
      }

      if (d == '\n') {
        c = input.read();
      }
      else {
        // Uses the byte already read after a lone CR instead of reading a new one.
        c = d;
      }

      updateProgress();
      d = '\n';
    }

    // The last line is written without a CRLF.
    if (length > 0) {
      output.write(currentBuffer, 0, length);
    }
  }

  void decodeQuotedPrintable()
      throws IOException {
    decodeQpStream(false);
  }

  /**
   * When failSafe is true, malformed escapes are copied through as read instead of failing;
   * decodeQuotedPrintable passes false.
   */
  void decodeQpStream(boolean failSafe)
      throws IOException {

    int ch, d;
    byte[] twoBytes = new byte[2];

    while (true) {
      if ((ch = input.read()) == -1)
        return;

      updateProgress();

      // Anything but '=' is copied as is.
      if (ch != (int)'=') {
        output.write(ch);
        continue;
      }

      // A '=' at the very end of the input is dropped.
      if ((d = input.read()) == -1)
        return;

      updateProgress();

      int rest = 0;

      // An escape '=' followed by a soft break "=\r\n": the break is skipped and the two
      // characters after it are the hex pair, so "==\r\n41" gives 'A'.
      if (d == (int)'=') {
        rest = input.read(twoBytes);

        updateProgress();

        try {
          if (rest != 2)
            throw new ClientException(1, "Protocol error.");
  
          if (twoBytes[0] != CR || twoBytes[1] != LF) {
            throw new ClientException(1, "Protocol error.");
          }
  
          if ((d = input.read()) == -1)
            throw new ClientException(1, "Protocol error.");
  
          updateProgress();
        }
        catch (ClientException ce) {
          // In fail-safe mode the bytes read for this sequence are written back and decoding goes
          // on.
          if (failSafe && ce.getCode() == 1) {
            // write all saved data in it's original form and continue
            output.write(ch);
            output.write(d);
            output.write(twoBytes, 0, rest);
            continue;
          }
          throw ce;
        }
      }

      twoBytes[0] = (byte)d;
      // A missing second hex character is always a protocol error, even in fail-safe mode.
      if ((d = input.read()) == -1)
        throw new ClientException(1, "Protocol error.");
      twoBytes[1] = (byte)d;

      updateProgress();

      // "=\r\n" is a soft line break and writes nothing.
      if (twoBytes[0] == CR && twoBytes[1] == LF)
        continue;

      try {
        // Both upper- and lower-case hex digits are accepted: "3D" gives 61 ('=').
        int code = Integer.parseInt(CertUtils.bytesToString(twoBytes), 16);
        output.write(code);
      }
      catch (NumberFormatException e) {
        // Invalid hex: fail-safe mode writes "=" and the two characters, otherwise protocol error
        // 1.
        if (failSafe) {
          output.write(CertUtils.asciiBytes("="));
          output.write(twoBytes);
        }
        else {
          throw new ClientException(1, "Protocol error.");
        }
      }
    }
  }

  void computeDigest(String algorithm) {
    // Any failure, including an unknown algorithm name, becomes a ClientException.
    try {
      // build the checksum
      MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

      byte[] buffer = new byte[2048];
      int length;
      while ((length = input.read(buffer)) != -1) {
        updateProgress();
        messageDigest.update(buffer, 0, length);
      }

      // write the digest bytes
      output.write(messageDigest.digest());

    }
    catch (Exception e) {
      throw new ClientException(e);
    }
  }

  /**
   * Selects whether to use lowercase or uppercase letters in output.
   * Default is false (lowercase letters are used in output).
   * 
   * @param newUppercaseHex
   */
  public void setUppercaseHex(boolean newUppercaseHex) {
    uppercaseHex = newUppercaseHex;
  }

  private void encodeHex() {
    try {
      byte[] inputBuffer = new byte[4096];
      // Twice the input size, since each byte becomes two characters.
      byte[] outputBuffer = new byte[2*inputBuffer.length];

      int length;
      while ((length = input.read(inputBuffer, 0, inputBuffer.length)) > 0) {
        updateProgress();
        // 0xAB becomes "ab" or "AB".
        int resultCount = hexEncodeInto(
            inputBuffer, 0, outputBuffer, 0, length, uppercaseHex);
        output.write(outputBuffer, 0, resultCount);
      }

    }
    catch (Exception e) {
      throw new ClientException(e);
    }
  }

  /**
   * Returns HEX-encoded {@code data}, all given bytes are used 
   * for HEX encoding.
   */
  public static byte[] hexEncode(byte data[], boolean uppercase) {
    // Encodes the whole array.
    return hexEncode(data, 0, data.length, uppercase);
  }

  /**
   * Returns HEX-encoded {@code inputBytesCount} bytes starting with
   * {@code inputOffset} from input {@code data}.
   */
  public static byte[] hexEncode(byte data[], int inputOffset,
      int inputBytesCount, boolean uppercase) {
    // A count running past the end is cut to the bytes available.
    if (inputOffset + inputBytesCount > data.length) {
      inputBytesCount = data.length - inputOffset;
    }
    byte result[] = new byte[2*inputBytesCount];
    hexEncodeInto(data, inputOffset, result, 0, inputBytesCount, uppercase);
    return result;
  }
  
  /**
   * Puts HEX-encoded data into output buffer.
   * 
   * @param input
   * @param inputOffset position of first data byte in input buffer
   * @param output
   * @param outputOffset position of first byte for output data
   * @param inputBytesCount how many input bytes should be encoded
   * @param uppercase whether to use uppercase or lowercase A-F letters
   * 
   * @return number of bytes put to output buffer
   */
  public static int hexEncodeInto(
      byte[] input, int inputOffset, byte[] output, int outputOffset,
      int inputBytesCount, boolean uppercase) {
    // The count is cut first to the input available and then to half the free output room: output
    // length 5 at offset 0 with count 4 encodes 2 bytes.
    if (inputOffset + inputBytesCount > input.length) {
      inputBytesCount = input.length - inputOffset;
    }
    if (outputOffset + 2*inputBytesCount > output.length) {
      inputBytesCount = (output.length - outputOffset)/2;
    }
    
    char[] hex = uppercase ? HEX_UPPER : HEX_LOWER;
    int inputBound = inputOffset + inputBytesCount;
    for ( ; inputOffset < inputBound; inputOffset++) {
      // Shift and mask give the right nibbles for negative bytes too: -1 becomes "ff".
      int ch = input[inputOffset];
      output[outputOffset++] = (byte)hex[(ch >> 4) & 0x0f];
      output[outputOffset++] = (byte)hex[ch & 0x0f];
    }

    // Characters written, twice the bytes encoded.
    return inputBytesCount*2;
  }

  private void decodeHex() {
    // Passes this instance so each block updates progress.
    hexDecodeStream(input, output, this);
  }

  /**
   * Returns result of HEX-decoding {@code count} bytes
   * starting with {@code offset} position from {@code data}. 
   */
  public static byte[] hexDecode(byte data[], int offset, int count) {
    // Runs the stream decoder over in-memory streams.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    ByteArrayInputStream inputStream = new ByteArrayInputStream(
        data, offset, count);
    try {
      hexDecodeStream(inputStream, outputStream, null);
      return outputStream.toByteArray();
    }
    finally {
      // Closing an in-memory stream cannot fail, so the exception is ignored.
      try {
        outputStream.close();
      }
      catch (IOException e) {
        // Does not really throw.
      }
    }
  }

  /**
   * Decodes data from hex format reading bytes from {@code inputStream}
   * and writing resulting bytes to {@code outputStream}.
   * {@code codec} is used for progress notification, may be <code>null</code>. 
   */
  public static void hexDecodeStream(
      InputStream inputStream, OutputStream outputStream, TextCodec codec) {

    try {
      byte[] inputBuffer = new byte[4096];
      byte[] outputBuffer = new byte[inputBuffer.length / 2];
      int length;
      while ((length = inputStream.read(inputBuffer)) > 0) {
        // Each block returned by a read must hold an even number of characters, otherwise error 1.
        if (length % 2 != 0) {
          throw new ClientException(1, "Invalid HEX-encoded data.");
        }
        if (codec != null)
          codec.updateProgress();

        int resultCount = hexDecodeInto(
            inputBuffer, 0, outputBuffer, 0, length);
        outputStream.write(outputBuffer, 0, resultCount);
      }
      
    } catch (Exception e) {
      // Any failure, including the ClientException above, is passed through the
      // ClientException(Exception) constructor.
      throw new ClientException(e);
    }
  }

  /**
   * Turns pairs of hex characters into bytes and returns the number of bytes produced.
   */
  private static int hexDecodeInto(
      byte[] inputBuffer, int inputOffset, byte[] outputBuffer,
      int outputOffset, int inputBytesCount) {
    int outputIndex = 0;
    for (int index = 0; index < inputBytesCount; index += 2) {
      // Characters are not checked; each falls into one of three ranges and is masked to 4 bits.
      int first = inputBuffer[inputOffset + index];
      int second = inputBuffer[inputOffset + index + 1];

      // convert hexadecimal characters to binary
      int shift = (first > (int)'`')
          ? 87 // 'a' - 10
          : ((first > (int)'@') ? 55 : 48); // 'A' - 10 or '0'
      // Above '`' subtracts 87 so 'a' is 10, above '@' subtracts 55 so 'A' is 10, otherwise 48 so
      // '0' is 0; "4f" gives 0x4F.
      first -= shift;
      outputBuffer[outputOffset + outputIndex] = (byte)(first << 4 & 0xf0);
      shift = (second > (int)'`')
          ? 87 // 'a' - 10
          : ((second > (int)'@') ? 55 : 48); // 'A' - 10 or '0'
      second -= shift;
      outputBuffer[outputOffset + outputIndex] |= (byte)(second & 0xf); 

      outputIndex++;
    }
    return outputIndex;
  }

  /**
   * Decodes the two hex characters at {@code startIndex} into a byte.
   */
  public static byte hexDecodeByte(byte[] input, int startIndex) {
    // Reads exactly the two characters at startIndex.
    byte[] out = new byte[1];
    hexDecodeInto(input, startIndex, out, 0, 2);
    return out[0];
  }

  private void decodeXmlEntities()
      throws IOException {
    ByteAccumulator byteBuffer = new ByteAccumulator();
    byte[] buffer = new byte[1000];
    int length;
    while ((length = input.read(buffer)) != -1) {
      updateProgress();
      byteBuffer.appendRange(buffer, 0, length);
    }

    // The whole input is gathered first so an entity is never split between reads.
    String source = CertUtils.bytesToString(byteBuffer.toByteArray());
    StringBuffer result = new StringBuffer();

    // inside is true after '&' until ';'; entity collects the text between them.
    boolean inside = false;
    StringBuffer entity = new StringBuffer();

    for (int i = 0; i < source.length(); i++) {
      char chr = source.charAt(i);

      if (inside) {

        if (chr == ';') {
          // process the end entity or xml hex
          String entityStr = entity.toString();
          // "#x41" and "#65" both give 'A'; the cast to char keeps the low 16 bits. A malformed
          // number throws NumberFormatException, which runOperation does not catch, so it leaves
          // the call unchanged after the finally block runs.
          if (entityStr.startsWith("#x") || entityStr.startsWith("#X")) {
            result.append((char) Integer.parseInt(entityStr.substring(2), 16));
          }
          else if (entityStr.startsWith("#")) {
            char xmlDec = (char) Integer.parseInt(entityStr.substring(1));
            result.append(xmlDec);
          }
          else if (entityStr.equalsIgnoreCase("lt"))
            result.append('<');
          else if (entityStr.equalsIgnoreCase("gt"))
            result.append('>');
          else if (entityStr.equalsIgnoreCase("apos"))
            result.append('\'');
          else if (entityStr.equalsIgnoreCase("quot"))
            result.append('\"');
          else if (entityStr.equalsIgnoreCase("amp"))
            result.append('&');
          else if (entityStr.equalsIgnoreCase("gt"))
            result.append('>');
          else
            result.append('&').append(entityStr).append(';');

          inside = false;
          entity.setLength(0);
        }
        else {
          // Any character before ';', including another '&', becomes part of the entity name.
          entity.append(chr);
        }
        continue;
      }

      // '&' starts an entity and is not copied yet.
      if (chr == '&') {
        // start of &
        inside = true;
        continue;
      }

      result.append(chr);
    }

    // An entity left open at the end is written back as '&' plus its text.
    if (inside)
      result.append('&').append(entity.toString());

    output.write(CertUtils.toBytes(result.toString()));
  }

  private void encodeXmlEntities()
      throws IOException {
    ByteAccumulator byteBuffer = new ByteAccumulator();
    byte[] buffer = new byte[1000];

    int length;
    while ((length = input.read(buffer)) != -1) {
      updateProgress();
      byteBuffer.appendRange(buffer, 0, length);
    }

    // A null result writes nothing.
    String value = CertUtils.toText(byteBuffer.toByteArray());

    if (value == null)
      return;

    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {

      char nextChar = value.charAt(i);
      // Characters above 127 become decimal references: 'é' (233) becomes "&#233;".
      if (nextChar > 127) {
        sb.append("&#" + (int) nextChar + ";");
      }
      else if (nextChar < 32 &&
               (nextChar == 9 || nextChar == LF || nextChar == CR)) {
        // Tab, LF and CR are kept; other control characters reach the switch and are kept by its
        // default branch.
        sb.append(nextChar);
      }
      else {
        // The five markup characters become named entities.
        switch (nextChar) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '\"':
          sb.append("&quot;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '\'':
          sb.append("&apos;");
          break;
        default:
          sb.append(nextChar);
        }
      }
    }

    output.write(CertUtils.toBytes(sb.toString()));
  }

  /**
   * With a null argument it reads input, writes output and returns ""; with a string it decodes
   * that string into the returned value and writes nothing.
   */
  String decodeUtf7(String utf7input)
    throws IOException {
    final int TEXT_STATE = 0;
    final int BASE64_STATE = 1;
    // quotes[0] opens a base64 run and quotes[1] closes it.
    byte[] quotes = new byte[]{ '+', '-' };

    if (modifiedUtf7)
      quotes[0] = '&';

    StringBuffer result = new StringBuffer();
    ByteAccumulator byteBuffer = new ByteAccumulator();

    int nextChar;
    int nextAscii;
    int myState = TEXT_STATE;
    ByteArrayOutputStream base64Buffer = new ByteArrayOutputStream();
    InputStream fileStream = input;

    boolean writeToOutput = true;
    if (utf7input != null) {
      writeToOutput = false;
      fileStream = new ByteArrayInputStream(CertUtils.toBytes(utf7input));
    }

    while (true) {

      if (writeToOutput)
        updateProgress();

      nextChar = (fileStream.read());
      // End of input in text state ends the loop; in a run the loop goes once more so the run end
      // below flushes the pending characters.
      if (nextChar < 0 && myState == TEXT_STATE) {
        break;
      }

      // Keeps the low 7 bits so the decode table lookup stays in range; '=' has an entry in that
      // table, so it does not end a run.
      nextAscii = (byte) ((0x7F) & (nextChar));

      // A run ends at '-', at any other char outside the base64 alphabet, or at the end of the data.
      boolean runEnd = nextChar < 0 || nextAscii == quotes[1] ||
          (BASE64_DECODE_TABLE[nextAscii] < 0 && !(modifiedUtf7 && nextAscii == ','));

      // The opening quote starts a new run and clears any collected characters.
      if (myState == TEXT_STATE && nextAscii == quotes[0]) {
        myState = BASE64_STATE;
        byteBuffer.reset();
      }
      else if (myState != TEXT_STATE && runEnd) {
        myState = TEXT_STATE;

        // An empty run "+-" (or "&-") stands for the quote character itself.
        if (byteBuffer.size() == 0 && nextAscii == quotes[1]) {
          if (writeToOutput)
            output.write(quotes[0]);
          else
            result.append((char) (quotes[0] & 0xFF));
          continue;
        }

        // Add the padding needed to decode a block of base64.
        while ((byteBuffer.size() % 4) != 0) {
          // Pads to a multiple of four so decodeBase64Stream handles the last group: "AGE" becomes
          // "AGE=", giving bytes 00 61, the character 'a'.
          byteBuffer.appendByte('=');
        }

        ByteArrayInputStream base64BufferStream =
            new ByteArrayInputStream(byteBuffer.toByteArray());

        base64Buffer.reset();
        decodeBase64Stream(base64BufferStream, base64Buffer);

        // The decoded bytes are read as UTF-16 big-endian.
        byte[] unicodeBytes = base64Buffer.toByteArray();
        StringBuffer middle = new StringBuffer();
        // Each pair of decoded bytes is one UTF-16 big-endian character.
        for (int n = 0; n < unicodeBytes.length; n += 2) {
          char utf7Char = (char) (((0xFF) & unicodeBytes[n]) << 8 |
            ((0xFF) & unicodeBytes[n + 1]));
          middle.append(utf7Char);
        }

        if (writeToOutput)
          output.write(CertUtils.toBytes(middle.toString()));
        else
          result.append(middle.toString());

        // A char that ends the run implicitly is text.
        if (nextChar >= 0 && nextAscii != quotes[1]) {
          // A character that ended the run without '-' is ordinary text and is written after the
          // run.
          if (writeToOutput)
            output.write(nextAscii);
          else
            result.append((char) (nextAscii & 0xFF));
        }
      }
      else if (myState == TEXT_STATE) {

        // Outside an encoded run the char is copied as is.
        if (writeToOutput)
          output.write(nextAscii);
        else
          result.append((char) (nextAscii & 0xFF));
      }
      else {

        // Modified UTF-7 uses ',' in place of '/'.
        if (modifiedUtf7 && nextAscii == ',') {
          nextAscii = '/';
        }

        byteBuffer.appendByte(nextAscii);
      }
    }

    // Empty when decoding went to output.
    return result.toString();
  }

  /**
   * With a null argument it reads input, writes output and returns ""; with a string it returns
   * the encoded text and writes nothing.
   */
  String encodeUtf7(String utf7input)
    throws IOException {
    ByteAccumulator result = new ByteAccumulator();

    String unicodeInput;
    boolean writeToOutput = true;

    if (utf7input != null) {
      unicodeInput = utf7input;
      writeToOutput = false;

    }
    else {
      ByteAccumulator inputBytes = new ByteAccumulator();
      byte[] chunk = new byte[1000];
      int chunkLength;
      while ((chunkLength = input.read(chunk)) != -1) {
        updateProgress();
        inputBytes.appendRange(chunk, 0, chunkLength);
      }
      // Input bytes become text through Attributes.fromBytes.
      unicodeInput = Attributes.fromBytes(inputBytes.toByteArray());
    }

    // No text yields an empty result.
    if (unicodeInput == null) {
      return result.toString();
    }

    byte[] quotes = new byte[]{ '+', '-' };

    if (modifiedUtf7)
      quotes[0] = '&';

    byte[] charBytes = new byte[2];
    ByteAccumulator byteBuffer = new ByteAccumulator();
    for (int i = 0; i < unicodeInput.length(); i++) {

      // Splits the character into high and low bytes; a non-zero high byte always goes into the
      // base64 run.
      charBytes[0] = (byte) (unicodeInput.charAt(i) >> 8);
      charBytes[1] = (byte) unicodeInput.charAt(i);

      if (charBytes[0] != 0) {
        byteBuffer.appendAll(charBytes);
        continue;
      }

      // A literal quote character closes any pending run and is written as "+-" (or "&-").
      if (charBytes[1] == quotes[0]) {

        if (writeToOutput) {
          output.write(encodeBase64Run(byteBuffer, quotes));
          output.write(quotes);
        }
        else {
          result.appendAll(encodeBase64Run(byteBuffer, quotes));
          result.appendAll(quotes);
        }

        continue;
      }

      if (modifiedUtf7) {

        // In modified UTF-7 only printable ASCII 0x20..0x7E is written directly and ends a run;
        // other bytes, including those from 0x80 up that are negative here, are collected.
        if (charBytes[1] < 0x20 || charBytes[1] > 0x7E) {
          byteBuffer.appendAll(charBytes);
        }
        else {
          if (writeToOutput) {
            output.write(encodeBase64Run(byteBuffer, quotes));
            output.write(charBytes[1]);
          }
          else {
            result.appendAll(encodeBase64Run(byteBuffer, quotes));
            result.appendChar((char) (charBytes[1] & 0xFF));
          }
        }

      }
      else {

        // Characters written directly: ' ( ) , - . / 0-9 : ? A-Z a-z.
        if ( charBytes[1] == 0x27 || charBytes[1] == 0x28 || charBytes[1] == 0x29 ||
             charBytes[1] >= 0x2C && charBytes[1] <= 0x3A ||
             charBytes[1] == 0x3F || 
             charBytes[1] == 0x41 || charBytes[1] == 0x42 || charBytes[1] ==  0x43 ||
             charBytes[1] == 0x44 || charBytes[1] == 0x45 || charBytes[1] ==  0x46 ||
             charBytes[1] == 0x47 || charBytes[1] == 0x48 || charBytes[1] ==  0x49 ||
             charBytes[1] == 0x4A || charBytes[1] == 0x4B || charBytes[1] ==  0x4C ||
             charBytes[1] == 0x4D || charBytes[1] == 0x4E || charBytes[1] ==  0x4F ||
             charBytes[1] == 0x50 || charBytes[1] == 0x51 || charBytes[1] ==  0x52 ||
             charBytes[1] == 0x53 || charBytes[1] == 0x54 || charBytes[1] ==  0x55 ||
             charBytes[1] == 0x56 || charBytes[1] == 0x57 || charBytes[1] ==  0x58 ||
             charBytes[1] == 0x59 || charBytes[1] == 0x5A ||
             charBytes[1] == 0x61 || charBytes[1] == 0x62 || charBytes[1] ==  0x63 ||
             charBytes[1] == 0x64 || charBytes[1] == 0x65 || charBytes[1] ==  0x66 ||
             charBytes[1] == 0x67 || charBytes[1] == 0x68 || charBytes[1] ==  0x69 ||
             charBytes[1] == 0x6A || charBytes[1] == 0x6B || charBytes[1] ==  0x6C ||
             charBytes[1] == 0x6D || charBytes[1] == 0x6E || charBytes[1] ==  0x6F ||
             charBytes[1] == 0x70 || charBytes[1] == 0x71 || charBytes[1] ==  0x72 ||
             charBytes[1] == 0x73 || charBytes[1] == 0x74 || charBytes[1] ==  0x75 ||
             charBytes[1] == 0x76 || charBytes[1] == 0x77 || charBytes[1] ==  0x78 ||
             charBytes[1] == 0x79 || charBytes[1] == 0x7A ) {
          if (writeToOutput) {
            output.write(encodeBase64Run(byteBuffer, quotes));
            output.write(charBytes[1]);
          }
          else {
            result.appendAll(encodeBase64Run(byteBuffer, quotes));
            result.appendChar((char)(charBytes[1] & 0xFF));
          }
        }
        else if ( charBytes[1] == 0x20/* Space */ || charBytes[1] == 0x09 /* Tab */ ||
                  charBytes[1] == 0x0d /* CR */ || charBytes[1] == 0x0a /* LF */ ) {
          // Space, tab, CR and LF are also written directly.
          if (writeToOutput) {
              output.write(encodeBase64Run(byteBuffer, quotes));
              output.write(charBytes[1]);  
          }
          else{
              result.appendAll(encodeBase64Run(byteBuffer, quotes));
              result.appendChar((char)(charBytes[1] & 0xFF));
          }
        }
        else {
          // Everything else, such as '!' or '#', goes into the base64 run.
          byteBuffer.appendAll(charBytes);
        }
      }
    }

    // Flushes a run still open at the end.
    if (writeToOutput)
      output.write(encodeBase64Run(byteBuffer, quotes));
    else
      result.appendAll(encodeBase64Run(byteBuffer, quotes));
    return result.toString();
  }

  /**
   * Turns the collected UTF-16 bytes into one quoted run and empties the buffer; 'a' (00 61)
   * becomes "+AGE-".
   */
  private byte[] encodeBase64Run(ByteAccumulator byteBuffer, byte[] quotes)
    throws IOException {
    // Nothing collected gives no output, not even the quotes.
    if (byteBuffer == null || byteBuffer.size() <= 0) {
      // nothing to process.
      return EMPTY_BYTES;
    }

    ByteArrayInputStream base64BufferStream =
        new ByteArrayInputStream(byteBuffer.toByteArray());
    ByteArrayOutputStream base64Content = new ByteArrayOutputStream();
    base64Content.write(quotes[0]);

    // No padding and no line breaks inside a run.
    encodeBase64Stream(base64BufferStream, base64Content, false, false);

    base64Content.write(quotes[1]);
    byte[] result = base64Content.toByteArray();

    // Modified UTF-7 swaps '/' for ',' after encoding.
    if (modifiedUtf7) {
      for (int i = 0; i < result.length; i++) {
        if (result[i] == '/')
          result[i] = ',';
      }
    }

    byteBuffer.reset();
    return result;
  }

  private void computeHmac() {
    try {
      AbstractHmac hmac = null;
      // "SHA1-96" gives SHA1 truncated to 96 bits; "MD5" gives the full tag.
      String[] algorithms = CertUtils.split(hmacAlgorithm, "-",  true);
      
      if (CertUtils.textEquals("SHA1", algorithms[0])) {
        hmac = new HmacSha1(hmacKey);
      }
      else if (CertUtils.textEquals("MD5", algorithms[0])) {
        hmac = new HmacMd5(hmacKey);
      }
      else {
        // Names other than SHA1 and MD5 fail with error 19.
        throw new ClientException(
            19,
            "HMAC algorithm \"" + algorithms[0] + "\" is not supported.");
      }

      byte[] tag = hmac.compute(input);
      int hmacLength = tag.length;
      // an optional "-bits" suffix truncates the result
      if (algorithms.length > 1) {
        // Bits become bytes: 96 gives 12; the minimum keeps the result within the full tag length.
        int userDefinedLength = Integer.parseInt(algorithms[1]) / 8;
        hmacLength = Math.min(hmacLength, userDefinedLength);
      }
      output.write(tag, 0, hmacLength);
    }
    catch (Exception e) {
      // Any failure, including a bad length number, becomes error 19.
      throw new ClientException(
          19, ClientException.describe(e));
    }
  }

  /**
   * Builds a header such as "=ybegin part=1 line=128 size=1000 name=a.bin"; the part field appears
   * only for part numbers above 0 and the name only when it is not empty.
   */
  private String yencBeginHeader(
      int partNumber, int lineSize, long inputLength, String fileName) {
    StringBuffer ybegin = new StringBuffer("=ybegin");
    if (partNumber > 0) {
      ybegin.append(" part=" + partNumber);
    }
    ybegin.append(" line=" + lineSize);
    ybegin.append(" size=" + inputLength);
    if (fileName.length() > 0) {
      ybegin.append(" name=" + fileName);
    }
    return ybegin.toString();
  }

  private String yencEndHeader(long inputLength, Crc32Checksum resultingCrc) {
    String result = "=yend size=" + inputLength;
    // The total CRC is added only when one is kept.
    if (resultingCrc != null) {
      result += " crc32=" + CertUtils.toHex(resultingCrc.getValue(), 4, uppercaseHex);
    }
    return result;
  }

  private String yencPartHeader(long partOffset, long partSize) {
    // Offsets are 1-based and inclusive: offset 0 with size 500 gives begin=1 end=500.
    return "=ypart begin=" + (partOffset + 1) + " end=" + (partOffset + partSize);
  }

  private String yencPartEndHeader(
      long partNumber, long partSize, Crc32Checksum partCrc,
      Crc32Checksum resultingCrc) {
    // The part CRC is always written; the total CRC only when passed, which is for the last part.
    String result = "=yend size=" + partSize + " part=" + partNumber +
        " pcrc32=" + CertUtils.toHex(partCrc.getValue(), 4, uppercaseHex);
    if (resultingCrc != null) {
      result += " crc32=" + CertUtils.toHex(resultingCrc.getValue(), 4, uppercaseHex);
    }
    return result;
  }

  private void encodeYencBytes(long partSize, Crc32Checksum partCrc,
        Crc32Checksum resultingCrc) throws Exception {
    // One spare byte, since an escape adds two bytes when the line is one short of the limit.
    byte[] buffer = new byte[yencLineSize + 1];
    int bufferOffset = 0;
    long totalRead = 0;

    // Reads exactly partSize bytes; an early end throws, and encodeYenc wraps that in a
    // ClientException.
    while (totalRead < partSize) {
      int iData = input.read();
      updateProgress();

      if (iData == -1) {
        throw new Exception();
      }

      if (partCrc != null)
        partCrc.update(iData);

      if (resultingCrc != null)
        resultingCrc.update(iData);

      // Adds 42 modulo 256: input 214 gives 0, which must be escaped.
      byte bData = (byte)((iData + 42) % 256);
      // NUL, LF, CR and '=' are escaped as '=' plus the value plus 64, so 0 becomes "=@".
      if (bData == 0 || bData == LF || bData == CR || bData == (byte)'=') {
        // escape critical characters
        buffer[bufferOffset++] = (byte)'=';
        buffer[bufferOffset++] = (byte)(bData + 64);
      }
      else {
        buffer[bufferOffset++] = bData;
      }

      // A full line goes out followed by LINE_END.
      if (bufferOffset >= yencLineSize) {
        output.write(buffer, 0, bufferOffset);
        output.write(LINE_END);
        bufferOffset = 0;
      }

      totalRead++;
    }

    // Writes the last partial line.
    if (bufferOffset > 0) {
      output.write(buffer, 0, bufferOffset);
      output.write(LINE_END);
    }
  }

  void encodeYenc() {
    try {
      // The size in the headers and the number of bytes encoded both come from available().
      long inputLength = input.available();

      // No total CRC is kept when crcMode is 0.
      Crc32Checksum resultingCrc =
          (crcMode == 0) ? null : new Crc32Checksum();

      // Splits into parts only when partSize is above 0 and smaller than the input; 1000 bytes
      // with partSize 400 give parts of 400, 400 and 200.
      if (inputLength > partSize && partSize > 0) {
        long index = 0;
        int partNumber = 1;

        while (index < inputLength) {

          Crc32Checksum partCrc = new Crc32Checksum();

          // Each part header repeats the total size.
          String yBegin = yencBeginHeader(
              partNumber, yencLineSize, inputLength, fileName);
          output.write(Attributes.toBytes(yBegin + "\r\n"));

          long thisPartSize = (index + partSize > inputLength)
              ? (inputLength - index) : partSize;

          String ypart = yencPartHeader(index, thisPartSize);
          output.write(Attributes.toBytes(ypart + "\r\n"));

          encodeYencBytes(thisPartSize, partCrc, resultingCrc);

          // Only the last part's trailer carries the total CRC.
          String yendPartText = yencPartEndHeader(
              partNumber, thisPartSize, partCrc,
              (index + thisPartSize == inputLength) ? resultingCrc : null);
          output.write(Attributes.toBytes(yendPartText + "\r\n"));

          index += thisPartSize;
          partNumber++;
        }
      }
      else {
        // encode whole file
        String yBegin = yencBeginHeader(
            0, yencLineSize, inputLength, fileName);
        output.write(Attributes.toBytes(yBegin + "\r\n"));
        // Single part: no part CRC is kept.
        encodeYencBytes(inputLength, null, resultingCrc);
        String yendText = yencEndHeader(inputLength, resultingCrc);
        // The final trailer is written without a line end.
        output.write(Attributes.toBytes(yendText));
      }

    }
    catch (Exception e) {
      throw new ClientException(e);
    }
  }

  private void checkPrefix(String buffer, String prefix) {
    if (!buffer.startsWith(prefix))
      throw new ClientException(1, "Protocol error. " +
          prefix + " not found.");
  }

  private int parseTrailerValue(String buffer, String name) {

    // name includes its leading space and '=', so " crc32=" does not match inside " pcrc32=".
    int nameIndex = buffer.indexOf(name);
    if (nameIndex != -1) {
      try {
        // looking for space or tab character as end of value
        int valueEnd = buffer.indexOf(
            " ", nameIndex + name.length());
        // The value ends at the next space, else at the next tab, else at the end of the line.
        if (valueEnd == -1) {
          valueEnd = buffer.indexOf(
              "\t", nameIndex + name.length());
        }

        if (valueEnd == -1) {
          valueEnd = buffer.length();
        }

        long value = CertUtils.parseLongValue(buffer.substring(
            nameIndex + name.length(), valueEnd));
        // Cast to int so it compares with the 32-bit CRC value.
        return (int) value;
      }
      catch (Exception e) {
        throw new ClientException(
            1, "Protocol error. Trailer line "
            + "contains a non valid " + name + " value.");
      }
    }
    // A missing value is also protocol error 1.
    throw new ClientException(
        1, "Protocol error. Trailer line "
        + "does not contain a " + name + " value.");
  }

  private void verifyCrc(String buffer, String name, Crc32Checksum crc) {
    // Compares the value in the trailer with the computed CRC; a mismatch is protocol error 1.
    if (parseTrailerValue(buffer, name) != (int) crc.getValue()) {
      throw new ClientException(
          1, "Protocol error. "
          + "Failed CRC32 verification.");
    }
  }

  /**
   * Reads byte by byte, splits on CR or LF and walks =ybegin, an optional =ypart, data lines and
   * =yend, then checks the total CRC as crcMode asks.
   */
  private void decodeYenc() {
    final int YBEGIN_MATCH = 1;
    final int YPART_MATCH = 2;
    final int YEND_MATCH = 3;
    int state = YBEGIN_MATCH;
    int bufferLength = 0;
    int iData;
    byte[] buffer = new byte[4096];
    String finalString = null;
    // The part CRC is always computed; the total CRC only when crcMode is not 0.
    Crc32Checksum partCrc = new Crc32Checksum();
    Crc32Checksum resultingCrc = crcMode == 0
        ? null : new Crc32Checksum();

    while (true) {

      try {
        iData = input.read();
        updateProgress();
      }
      catch (IOException e) {
        throw new ClientException(e);
      }

      // At the end an unterminated last line becomes the trailer; otherwise the last =yend line
      // read stays the trailer. Empty input gives an empty trailer.
      if (iData == -1) {
        // an unterminated last line is the trailer
        if (bufferLength > 0 || finalString == null)
          finalString = CertUtils.rangeToString(buffer, 0, bufferLength);
        break;
      }

      if (iData == CR || iData == LF) {

        // Empty lines are skipped, so CRLF counts as one line end.
        if (bufferLength == 0)
          continue;

        String line = CertUtils.rangeToString(buffer, 0, bufferLength);
        switch (state) {

        case YBEGIN_MATCH:
          // Anything other than a =ybegin line here is protocol error 1.
          checkPrefix(line, "=ybegin ");

          int nameIndex = -1;
          // The name runs to the end of the line, spaces included.
          if ((nameIndex = line.indexOf(" name=")) != -1) {
            fileName = line.substring(nameIndex + 6);
          }
          else {
            fileName = "";
          }

          // A part field means a =ypart line must follow.
          if (line.indexOf(" part=") != -1)
            state = YPART_MATCH;
          else
            state = YEND_MATCH;
          break;

        case YPART_MATCH:
          checkPrefix(line, "=ypart ");
          state = YEND_MATCH;
          break;

        case YEND_MATCH:
          // In this state only a =yend line ends the block; every other line is data.
          if (line.startsWith("=yend ")) {

            // Parts must carry a matching pcrc32 value.
            if (line.indexOf(" part=") != -1) {
              // verify part CRC
              verifyCrc(line, " pcrc32=", partCrc);
            }

            // reset the part CRC and start a new part
            partCrc = new Crc32Checksum();
            // Keeps this trailer for the total CRC check, then expects a new =ybegin, so several
            // parts in a row are accepted.
            finalString = line;
            state = YBEGIN_MATCH;
            break;
          }
          decodeYencBytes(buffer, bufferLength, partCrc, resultingCrc);
          break;
        }

        // Starts collecting the next line.
        bufferLength = 0;
        continue;
      }
      buffer[bufferLength++] = (byte) iData;
    }

    // 0 skips the check, 1 checks only when the trailer has crc32, any other mode requires it.
    switch (crcMode) {
    case 0:
        return;

    case 1:
      try {
        parseTrailerValue(finalString, " crc32=");
      }
      catch (Exception e) {
        //  crc32 not present
        return;
      }
      break;

    default:
      // crc32 must be present
      break;
    }
    // Also reached in mode 2 when no crc32 is present, which then fails with error 1.
    verifyCrc(finalString, " crc32=", resultingCrc);
  }

  private void decodeYencBytes(
      byte[] buffer, int length, Crc32Checksum partCrc,
      Crc32Checksum resultingCrc) {

    for (int i = 0; i < length; i++) {
      int iData = buffer[i];
      // '=' escapes the next byte, which is reduced by 64.
      if (buffer[i] == '=') {
        i++;
        iData = buffer[i] - 64;
      }
      else {
        iData = buffer[i];
      }

      // Subtracts 42; the result may be negative, but write(int) keeps the low 8 bits, so -126
      // writes byte 130.
      iData = (iData - 42) % 256;

      try {

        output.write(iData);

        partCrc.update(iData);

        if (resultingCrc != null)
          resultingCrc.update(iData);
      }
      catch (Exception e) {
        throw new ClientException(e);
      }
    }
  }

  public void notifyProgress(int percentDone) {
    // Does nothing without a listener; reportProgress is not checked here.
    if (listener != null)
      listener.progressChanged(percentDone);
  }
}
