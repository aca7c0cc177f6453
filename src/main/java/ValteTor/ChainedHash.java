package ValteTor;

/** 
 * ASN.1 component of CompositeAsnElement.
 * 
 */
class ChainedHash extends Asn1Type
{
}
