package ValteTor;

/** 
 * ASN.1 component of SignedTbsType.
 * 
 */
class SetOfType extends Asn1Type
{
}
