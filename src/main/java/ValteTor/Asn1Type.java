package ValteTor;

// Class Asn1Type
class Asn1Type
{
	// Fields
	int tag = 5;
	byte[] content = new byte[] { };
	boolean explicitTag = true;
	boolean included = true;
	int headerLength = 0;
	int firstByte = 0;
	int contentLength = 0;
	boolean indefinite = false;
	boolean headerRead = false;
	boolean complete = false;
	
	/** 
	 * Sets the tag of the object.
	 * 
	 * @param newTag new tag value
	 */
	public void setTag(int newTag)
	{
		tag = newTag;
	}

	/** 
	 * Sets the explicit of the object.
	 * 
	 * @param newValue   new value of the explicit flag                 
	 */
	public void setExplicit(boolean newValue)
	{
		explicitTag = newValue;
	}

	/** 
	 * Sets the inclusion flag.
	 * 
	 * @param value value of the flag                   
	 */
	public void setIncluded(boolean value)
	{
		included = value;
	}

	/** 
	 * Returns true if the item was included in the sequence.
	 * 
	 * @return boolean value                   
	 */
	public boolean isIncluded()
	{
		return included;
	}

	/**
	 * Writes the current content under the current tag. Subclasses override this to build their
	 * content from their components first.
	 */
	public void encode(ByteBuffer buf)
	{
		buf.writeTagged(content, tag);
	}
	
	/** 
	 * Decodes the object from DER.
	 * 
	 * @param inBytes encoded object                    
	 */
	public void decode(byte[] inBytes)
	{
		decodeFrom(inBytes, 0);
		// decode() needs the whole item in one array. If decoding stops part way, error 447 is
		// raised instead of waiting for more data.
		if (!complete)
			throw new ClientException(447, "No more data.");
	}

	/** 
	 * Decodes the content from the bytes at the octet position.
	 * 
	 * @param inBytes input bytes                   
	 * @param pos position in bytes                   
	 * @return integer value                  
	 */
	protected int decodeContent(byte[] inBytes, int pos)
	{
		// Handle content of indefinite length
		if (indefinite)
			throw new ClientException(702, "Not implemented.");

		// Read definite length content
		if (headerRead && ((pos + this.contentLength) <= inBytes.length))
		{
			this.content = CertUtils.copyRange(inBytes, pos, contentLength);
			pos += contentLength;
			this.complete = true;
			return skipEndOfContents(inBytes, pos);
		}

		// Incomplete data
		else
			return pos;
	}

	/**
	 * Decodes incrementally and returns the position reached. While complete is false the caller
	 * may call again with more bytes. Once complete, later calls return pos unchanged.
	 */
	public int decodeFrom(byte[] inBytes, int pos)
	{
		// No-op if already completed
		if (this.complete)
			return pos;

		// Allow continued read of header
		if (!headerRead)
		{
			// readHeader leaves headerRead false when the header is cut short, and then returns
			// the position where the header started.
			pos = readHeader(inBytes, pos);
			if (!headerRead)
				return pos;

			if (!indefinite)
			{
				// Done if zero length
				if (contentLength == 0)
				{
					this.complete = true;
					return pos;
				}
			}

			// Confirm tag matches
			if (explicitTag)
				checkTagMatch();
		}

		pos = decodeContent(inBytes, pos);

		// afterDecode runs only on the call that completes the item.
		if (this.complete)
			afterDecode();

		return pos;
	}

	/** 
	 * Invoked once the object has finished decoding its elements.
	 * 
	 */
	protected void afterDecode(){ }

   /** 
	* Reads the header into the ASN.1 type.
	* 
	* @param inBytes   input bytes                 
	* @param pos offset in the input bytes
	* @return integer value                   
	*/
	public int readHeader(byte[] inBytes, int pos)
	{
		// Let go if less than two bytes
		if ((inBytes.length - pos) < 2)
			return pos;

		// Read tag
		this.firstByte = readByte(inBytes, pos++);
		// The local count is copied to the field only once the whole header is read.
		int headerLength = 1;

		// Check for multibyte tags
		if ((this.firstByte & 0x1F) == 31)
			throw new ClientException(305, "Unsupported version.");

		// Read length
		int b = readByte(inBytes, pos++);
		headerLength++;

		// A zero tag with a zero length completes the item
		this.complete = ((this.firstByte & ~0x20) == 0) && 
			((b & ~0x20) == 0);
		if (this.complete)
			return pos;

		// Read declared length
		if ((b & 0x80) > 0)
		{
			// Get longer length
			byte length = (byte)(b & ~0x80);

			// Handle indefinite length
			this.indefinite = (length == 0);
			if (this.indefinite)
			{
				headerRead = true;
				return pos;
			}

			// Only good for 4 bytes
			if (length > 4)
				throw new ClientException(446, "Error decoding.");

			// Read length
			contentLength = 0;
			// Rewinds past the two bytes already read, so the header is read again once the length
			// bytes arrive.
			if ((pos + length) > inBytes.length)
				return pos - 2;

			for (int i=0; i<length; i++)
			{
				contentLength = (contentLength << 8) | readByte(inBytes, pos++);
				headerLength++;
			}
		}
		else
			// Short length
			contentLength = b;

		// Set flag
		headerRead = true;
		this.headerLength = headerLength;

		// Done
		return pos;
	}

	protected int readByte(byte[] inBytes, int pos)
	{
		// Masks to 0..255 because Java bytes are signed.
		return inBytes[pos] & 0xFF;
	}

	/** 
	 * Encodes the structure into a DER byte array.
	 * 
	 * @return der encoding                   
	 */
	public byte[] getEncoded()
	{
		return toDer().bytes;
	}

	/** 
	 * Returns the DER encoding.
	 * 
	 * @return der encoding                   
	 */
	public DerEncoding toDer()
	{
		ByteBuffer buf = new ByteBuffer();
		encode(buf);
		return buf.toDerEncoding();
	}

	protected void checkTagMatch()
	{
		// Ignores the constructed bit 0x20, so 0x30 matches an expected tag of 0x10.
		if ((this.firstByte & ~0x20) != (tag & ~0x20))
			throw new ClientException(222, 
				"ASN type mismatch. Expected: " + tag + " Found: " + this.firstByte);
	}

	public void adoptTag()
	{
		// Later encode and tag checks use the first byte of the last header read.
		this.tag = this.firstByte;
	}

	/** 
	 * Skips extra bytes to mark the end of contents.
	 * 
	 * @param inBytes   input bytes                
	 * @param pos offset in the input bytes
	 * @return integer value                   
	 */
	public int skipEndOfContents(byte[] inBytes, int pos)
	{
		// An indefinite item needs two zero bytes. With fewer than two bytes left, pos is returned
		// and the item stays incomplete.
		if (this.indefinite)
		{
			// Skip the EOC marker
			if ((pos + 1) < inBytes.length)
			{
				if ((readByte(inBytes, pos) == 0) && (readByte(inBytes, pos + 1) == 0))
				{
					pos += 2;
				}
				else
					throw new ClientException(446, "Error decoding.");
			}
			else
				return pos;
		}

		this.complete = true;
		return pos;
	}
	
}
