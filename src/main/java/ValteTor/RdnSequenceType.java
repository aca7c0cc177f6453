package ValteTor;

/** 
 * Implements the RDNSequence type. 
 * 
 */
class RdnSequenceType extends AsnSetOf
{

	// Initializer
	/** 
	 * Constructor for class RdnSequenceType
	 * 
	 */
	public RdnSequenceType()
	{
		// 49 is 0x31, the constructed SET tag.
		tag = 49;	// Set here
	}

	/** 
	 * Encodes the object as DER.
	 * 
	 * @param buf   buffer to write into                 
	 */
	public void encode(ByteBuffer buf)
	{
		// Encode the items
		ByteBuffer bytes = new ByteBuffer();
		for (int i=0; i<elements.size(); i++)
		{
			Object o = elements.get(i);
			
			
			// Any element other than RdnEntry throws 222. Elements are encoded into a local buffer
			// first, so buf is left untouched on error.
			if (o instanceof RdnEntry)
				((RdnEntry)o).encode(bytes);
			else
				throw new ClientException(222, "Type validation error in RDNSequence.");
		}

		// Write the syntax type
		bytes.writeHeader(tag);

		// Write encoded bytes
		buf.writeEncoding(bytes.toDerEncoding());
	}

	/** 
	 * Allocates a new element for the collection.
	 * 
	 * @return Asn1Type object                   
	 */
	protected Asn1Type newElement()
	{
		return new RdnEntry();
	}

}
