package ValteTor;

import java.io.RandomAccessFile;

/** 
 * Default factory used to create files.
 * 
 */
public class FileFactory extends BaseFileFactory implements FileCreator
{

   /** 
	* Opens the file for reading and writing and sets its length.
	* 
	* @param localName local file name
	* @param fileLength length to give the file
	* @return RandomAccessFile object
	*/
	public RandomAccessFile createFile(String localName, long fileLength)
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(localName, "rw");
			// The file is sized to fileLength, and the file pointer is left at its end.
			file.seek(fileLength);
			file.setLength(fileLength);
			return file;
		}
		catch ( Throwable ex )
		{
			// The handle is closed on failure, and a close error is kept as suppressed on the
			// original exception.
			try { if (file != null) file.close(); } catch ( Throwable closeEx ) { ex.addSuppressed( closeEx ); }
			throw rethrowUnchecked( ex );
		}
	}

	/**
	 * The erased generic cast lets checked exceptions pass without wrapping or declaring them.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable throwable ) throws T
	{
		throw (T) throwable;
	}

}
