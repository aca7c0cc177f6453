package ValteTor;

/** 
 * ASN.1 component of SignedTbsType.
 * 
 */
class NameListType extends Asn1Type
{
}
