package ValteTor;

/** 
 * ASN.1 component of StreamPipeline.
 * 
 */
class TrailerCodec extends Asn1Type
{
}
