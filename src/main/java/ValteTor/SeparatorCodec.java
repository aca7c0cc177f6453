package ValteTor;

/** 
 * ASN.1 component of StreamPipeline.
 * 
 */
class SeparatorCodec extends Asn1Type
{
}
