package ValteTor;

/** 
 * ASN.1 component of TextPipeline.
 * 
 */
class DigestStageThree extends Asn1Type
{
}
