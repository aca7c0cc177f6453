package ValteTor;

/** 
 * ASN.1 component of TbsCertificateType: its extensions.
 * 
 */
class ExtensionsList extends Asn1Type
{
}
