package ValteTor;

import java.util.Vector;

/** 
 * Base of the ASN.1 collection types (SET OF and SEQUENCE OF): holds the
 * elements, which a subclass allocates in <code>newElement</code>.
 * 
 */
abstract class AsnSetOf extends Asn1Type
{
	// Fields
	Vector elements = new Vector();
	private Asn1Type current = null;
	private int remaining = -1;

	/** 
	 * Allocates a new element for the collection.
	 * 
	 * @return Asn1Type object                   
	 */
	protected abstract Asn1Type newElement();

	/** 
	 * Decodes the elements of the collection at a position.
	 * 
	 * @param inBytes input bytes                   
	 * @param pos position in bytes                   
	 * @return integer value                  
	 */
	protected int decodeContent(byte[] inBytes, int pos)
	{
		if (indefinite)
			throw new ClientException(702, "Not implemented.");

		if (remaining < 0)
			remaining = contentLength;

		while (remaining > 0)
		{
			if (current == null)
				current = newElement();

			int start = pos;
			pos = current.decodeFrom(inBytes, pos);
			remaining -= (pos - start);
			if (!current.complete)
				return pos;

			elements.add(current);
			current = null;
		}

		return skipEndOfContents(inBytes, pos);
	}

}
