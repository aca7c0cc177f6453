package ValteTor;

/** 
 * Buffer of DER-encoded bytes: collects encoded items on write, and walks
 * the items of an encoding on read.
 * 
 */
class ByteBuffer
{
	// Fields
	private byte[] data = new byte[64];
	private int count = 0;
	private int pos = 0;
	private int lastTag = 0;

	// Initializers
	/** 
	 * Constructor for class ByteBuffer: an empty buffer to write into.
	 * 
	 */
	public ByteBuffer()
	{
	}

	/** 
	 * Constructor for class ByteBuffer: a buffer to read the given encoding from.
	 * 
	 * @param inBytes encoded bytes                   
	 */
	public ByteBuffer(byte[] inBytes)
	{
		data = (inBytes == null) ? new byte[0] : inBytes;
		count = data.length;
	}

	/** 
	 * Writes an item: the tag, the length and the content.
	 * 
	 * @param value content bytes                   
	 * @param tag tag of the item                   
	 */
	public void writeTagged(byte[] value, int tag)
	{
		if (value == null)
			value = new byte[0];
		put(header(tag, value.length));
		put(value);
	}

	/** 
	 * Wraps the bytes written so far into an item with the given tag.
	 * 
	 * @param tag tag of the item                   
	 */
	public void writeHeader(int tag)
	{
		byte[] body = toDerEncoding().bytes;
		count = 0;
		writeTagged(body, tag);
	}

	/** 
	 * Appends an encoding to the buffer.
	 * 
	 * @param encoding encoded bytes                   
	 */
	public void writeEncoding(DerEncoding encoding)
	{
		put(encoding.bytes);
	}

	/** 
	 * Returns the bytes written so far.
	 * 
	 * @return der encoding                   
	 */
	public DerEncoding toDerEncoding()
	{
		byte[] result = new byte[count];
		System.arraycopy(data, 0, result, 0, count);
		return new DerEncoding(result);
	}

	/** 
	 * Reads the tag and the length of the next item and stays at its content,
	 * so that the items inside it are read next.
	 * 
	 */
	public void skipHeader()
	{
		readLength();
	}

	/** 
	 * Reads the next item and returns its content.
	 * 
	 * @return content bytes                   
	 */
	public byte[] readContent()
	{
		int length = readLength();
		if (pos + length > count)
			throw new ClientException(447, "No more data.");
		byte[] result = new byte[length];
		System.arraycopy(data, pos, result, 0, length);
		pos += length;
		return result;
	}

	/** 
	 * Returns the tag of the item last read.
	 * 
	 * @return integer value                   
	 */
	public int peekTag()
	{
		return lastTag;
	}

	/** 
	 * Reads the tag and the length at the read position.
	 * 
	 * @return length of the content                   
	 */
	private int readLength()
	{
		if (pos + 2 > count)
			throw new ClientException(447, "No more data.");
		lastTag = data[pos++] & 0xFF;
		if ((lastTag & 0x1F) == 31)
			throw new ClientException(305, "Unsupported version.");

		int b = data[pos++] & 0xFF;
		if ((b & 0x80) == 0)
			return b;

		// Long form; the indefinite form is not read
		int n = b & 0x7F;
		if ((n == 0) || (n > 4))
			throw new ClientException(446, "Error decoding.");
		if (pos + n > count)
			throw new ClientException(447, "No more data.");
		int length = 0;
		for (int i=0; i<n; i++)
			length = (length << 8) | (data[pos++] & 0xFF);
		if (length < 0)
			throw new ClientException(446, "Error decoding.");
		return length;
	}

	/** 
	 * Builds the tag and length octets of an item.
	 * 
	 * @param tag tag of the item                   
	 * @param length length of the content                   
	 * @return header bytes                   
	 */
	private static byte[] header(int tag, int length)
	{
		if (length < 128)
			return new byte[] { (byte)tag, (byte)length };

		int n = 0;
		for (int l = length; l > 0; l >>>= 8)
			n++;
		byte[] result = new byte[2 + n];
		result[0] = (byte)tag;
		result[1] = (byte)(0x80 | n);
		for (int i = 0; i < n; i++)
			result[1 + n - i] = (byte)(length >>> (8 * i));
		return result;
	}

	/** 
	 * Appends bytes to the buffer.
	 * 
	 * @param bytes bytes to append                   
	 */
	private void put(byte[] bytes)
	{
		if (count + bytes.length > data.length)
		{
			byte[] larger = new byte[Math.max(data.length * 2, count + bytes.length)];
			System.arraycopy(data, 0, larger, 0, count);
			data = larger;
		}
		System.arraycopy(bytes, 0, data, count, bytes.length);
		count += bytes.length;
	}

}
