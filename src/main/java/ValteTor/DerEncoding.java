package ValteTor;

/** 
 * DER encoding of an ASN.1 object.
 * 
 */
class DerEncoding
{
	// Fields
	byte[] bytes = new byte[] { };

	// Initializer
	/** 
	 * Constructor for class DerEncoding
	 * 
	 * @param bytes encoded bytes                   
	 */
	public DerEncoding(byte[] bytes)
	{
		this.bytes = bytes;
	}

}
