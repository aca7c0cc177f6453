package ValteTor;

// Class SafeContentsType
class SafeContentsType extends AsnSetOf
{
	
	// Initializers
	// Initializer
	/** 
	 * Constructor for class SafeContentsType
	 * 
	 */
	public SafeContentsType()
	{
		// 48 is 0x30, the constructed SEQUENCE tag.
		tag = 48;
	}
	
	/** 
	 * Encodes the object as DER.
	 * 
	 * @param buf buffer                    
	 */
	public void encode(ByteBuffer buf)
	{
		// Encode the items
		ByteBuffer bytes = new ByteBuffer();
		for (int i=0; i<elements.size(); i++)
		{
			Object o = elements.get(i);
			
			
			// Any element other than SafeBag throws 222. buf is written only after all elements
			// are encoded.
			if (o instanceof SafeBag)
				((SafeBag)o).encode(bytes);
			else
				throw new ClientException(222, "Type validation error in SafeContents.");
		}

		// Write the syntax type
		bytes.writeHeader(tag);

		// Write encoded bytes
		buf.writeEncoding(bytes.toDerEncoding());
	}
	
	
	protected Asn1Type newElement()
	{
		return new SafeBag();
	}
}
