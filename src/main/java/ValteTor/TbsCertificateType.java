package ValteTor;

// Class TbsCertificateType
class TbsCertificateType extends Asn1Type
{
	// Fields
	AsnComponentA version = new AsnComponentA();
	IntegerType serialNumber = new IntegerType();
	IntegerType signature = new IntegerType();
	IntegerType issuer = new IntegerType();
	IntegerType validity = new IntegerType();
	IntegerType subject = new IntegerType();
	IntegerType subjectPublicKey = new IntegerType();
	IntegerType issuerUniqueId = new IntegerType();
	IntegerType subjectUniqueId = new IntegerType();
	ExtensionsList extensions =	new ExtensionsList();
	private boolean extensionsSeen = false;

	// Initializer
	/** 
	 * Constructor for class TbsCertificateType
	 * 
	 */
	public TbsCertificateType()
	{
		tag = 48;
		// The extensions tag is 160 (0xA0), and decoding includes them only when the next tag
		// matches.
		extensions.setTag(160);
	}
	public void encode(ByteBuffer buf)
	{
		// Encode all of the items
		ByteBuffer bytes = new ByteBuffer();
		// Components are written in fixed order, and decodeContent reads them in the same order.
		version.encode(bytes);
		serialNumber.encode(bytes);
		signature.encode(bytes);
		issuer.encode(bytes);
		validity.encode(bytes);
		subject.encode(bytes);
		subjectPublicKey.encode(bytes);
		issuerUniqueId.encode(bytes);
		subjectUniqueId.encode(bytes);

		// Write extensions if used
		if (extensions.isIncluded())
		{
			// The tag is set to 160 again before encoding.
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
		// Each component may stop on partial input. Components already complete return at once
		// when decoding resumes.
		pos = version.decodeFrom(inBytes, pos);
		if (!version.complete)
			return pos;

		pos = serialNumber.decodeFrom(inBytes, pos);
		if (!serialNumber.complete)
			return pos;

		pos = signature.decodeFrom(inBytes, pos);
		if (!signature.complete)
			return pos;

		pos = issuer.decodeFrom(inBytes, pos);
		if (!issuer.complete)
			return pos;

		pos = validity.decodeFrom(inBytes, pos);
		if (!validity.complete)
			return pos;

		pos = subject.decodeFrom(inBytes, pos);
		if (!subject.complete)
			return pos;

		pos = subjectPublicKey.decodeFrom(inBytes, pos);
		if (!subjectPublicKey.complete)
			return pos;

		pos = issuerUniqueId.decodeFrom(inBytes, pos);
		if (!issuerUniqueId.complete)
			return pos;

		pos = subjectUniqueId.decodeFrom(inBytes, pos);
		if (!subjectUniqueId.complete)
			return pos;

		// The next tag is read only once, and extensionsSeen stops later calls from checking
		// again.
		if (!extensionsSeen)
		{
			// If the input ends here, the item finishes without extensions.
			if (pos >= inBytes.length)
				return skipEndOfContents(inBytes, pos);
			checkVersion(inBytes, pos);
		}
			
		if (extensions.isIncluded())
			pos = extensions.decodeFrom(inBytes, pos);

		return skipEndOfContents(inBytes, pos);
	}

	private void checkVersion(byte[] inBytes, int pos)
	{
		int tag = readByte(inBytes, pos);

		// Only tag 160 marks extensions as present.
		if (tag == 160)
			extensions.setIncluded(true);

		this.extensionsSeen = true;
	}
	
}
