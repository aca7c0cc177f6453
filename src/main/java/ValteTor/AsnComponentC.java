package ValteTor;

/** 
 * ASN.1 component of CompositeAsnElement and StreamPipeline.
 * 
 */
class AsnComponentC extends Asn1Type
{
}
