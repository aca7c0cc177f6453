package ValteTor;

// Class IntegerType
class IntegerType extends Asn1Type
{
	
	// Initializer
	/** 
	 * Constructor for class IntegerType
	 * 
	 */
	public IntegerType()
	{
		// Tag 2 is the ASN.1 INTEGER tag.
		tag = 2;
	}
	public void encode(ByteBuffer buf)	{ buf.writeTagged(content, tag); }
	
}
