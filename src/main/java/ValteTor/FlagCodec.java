package ValteTor;

/** 
 * ASN.1 component of SignedTbsType and StreamPipeline (context tag [0] there).
 * 
 */
class FlagCodec extends Asn1Type
{
}
