package ValteTor;

/** 
 * An extension of a certificate: its OID, encoded value and criticality.
 * 
 */
public class CertExtension
{
	// Fields
	String oid = "";
	byte[] value = null;
	boolean critical = false;

	// Initializer
	/** 
	 * Constructor for class CertExtension
	 * 
	 * @param oid object identifier of the extension                   
	 * @param value encoded value of the extension                   
	 * @param critical whether the extension is critical                   
	 */
	public CertExtension(String oid, byte[] value, boolean critical)
	{
		this.oid = oid;
		this.value = value;
		this.critical = critical;
	}

}
