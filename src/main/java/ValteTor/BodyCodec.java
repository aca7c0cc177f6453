package ValteTor;

/** 
 * ASN.1 component of TextPipeline.
 * 
 */
class BodyCodec extends Asn1Type
{
}
