package ValteTor;

/** 
 * ASN.1 component of the composite types (CompositeAsnElement, SignedTbsType, TbsCertificateType, StreamPipeline).
 * 
 */
class AsnComponentA extends Asn1Type
{
}
