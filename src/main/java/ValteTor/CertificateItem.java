package ValteTor;

/** 
 * Element of AsnSetOfElements.
 * 
 */
class CertificateItem extends Asn1Type
{
}
