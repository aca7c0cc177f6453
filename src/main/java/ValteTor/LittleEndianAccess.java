package ValteTor;

/** 
 * Implements 64-bit access onto a byte array.
 * 
 */
class LittleEndianAccess extends AbstractLongAccess
{

	/** 
	 * Writes 64-bit or smaller value into a byte array.
	 * 
	 * @param value	input long value
	 * @param outBuf output byte buffer                    
	 * @param outOffset offset of output buffer
	 * @param nbytes number of bytes                 
	 */
	public void write(long value, byte[] outBuf, int outOffset, int nbytes)
	{
		// Only nbytes bytes from outOffset are written, and a long holds at most 8.
		CertUtils.putLong(value, outBuf, outOffset, nbytes);
	}
	/** 
	 * Reads up to 64-bit value from the given byte array.
	 * 
	 * @param inBuf input byte buffer
	 * @param inOffset input offset                    
	 * @param numBytes number of bytes of the input buffer
	 * @return long value                   
	 */
	public long read(byte[] inBuf, int inOffset, int numBytes)
	{
		// This is the read counterpart of write with the same offset and count.
		return CertUtils.getLong(inBuf, inOffset, numBytes);
	}
}
