package ValteTor;

// Class SignedTbsType
class SignedTbsType extends Asn1Type
{
	// Fields
	AsnComponentA identifier = new AsnComponentA();
	NameListType names = new NameListType();
	SetOfType validity = new SetOfType();
	FlagCodec extensions = new FlagCodec();
	private boolean extensionsSeen = false;

	// Initializer
	/** 
	 * Constructor for class SignedTbsType
	 * 
	 */
	public SignedTbsType()
	{
		tag = 48;
		// Extensions are optional. They stay excluded until decoding finds tag 160 (0xA0).
		extensions.setIncluded(false);
		extensions.tag = 160;
	}

	/** 
	 * Encodes the object as DER.
	 * 
	 * @param buf buffer                    
	 */
	public void encode(ByteBuffer buf)
	{
		// Encode all of the items
		ByteBuffer bytes = new ByteBuffer();
		identifier.encode(bytes);
		names.encode(bytes);
		validity.encode(bytes);

		// Write extensions if used
		if (extensions.isIncluded())
		{
			// The tag is set to 160 again before encoding, whatever it was set to.
			extensions.setTag(160);
			extensions.encode(bytes);
		}

		// Write the syntax type
		bytes.writeHeader(tag);

		// Return encoded bytes
		buf.writeEncoding(bytes.toDerEncoding());
	}

	/** 
	 * Decode the content of the type at a position.
	 * 
	 * @param inBytes input bytes                   
	 * @param pos position in bytes                   
	 * @return integer value                  
	 */
	protected int decodeContent(byte[] inBytes, int pos)
	{
		// End of this item's content. Reaching it means no extensions follow.
		int ignoredEnd = pos + this.contentLength;

		pos = identifier.decodeFrom(inBytes, pos);
		// Each component may stop on partial input. Components already complete return at once on
		// the next call.
		if (!identifier.complete)
			return pos;

		pos = names.decodeFrom(inBytes, pos);
		if (!names.complete)
			return pos;

		pos = validity.decodeFrom(inBytes, pos);
		if (!validity.complete)
			return pos;

		// Done if nothing more
		if (pos == ignoredEnd)
			return skipEndOfContents(inBytes, pos);

		// The optional tag is checked only once. extensionsSeen stops later calls from checking
		// again.
		if (!extensionsSeen)
		{
			// At least one byte is needed to read the next tag, otherwise decoding waits for more
			// input.
			if (pos >= inBytes.length)
				return pos;
			checkOptionalTag(inBytes, pos);
		}

		if (extensions.isIncluded())
			pos = extensions.decodeFrom(inBytes, pos);

		return skipEndOfContents(inBytes, pos);
	}

	private void checkOptionalTag(byte[] inBytes, int pos)
	{
		int tag = readByte(inBytes, pos);

		// 160 (0xA0) is the only tag that turns extensions on.
		if (tag == 160)
			extensions.setIncluded(true);

		this.extensionsSeen = true;
	}
	
}
