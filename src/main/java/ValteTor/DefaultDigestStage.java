package ValteTor;

/** 
 * ASN.1 component of StreamPipeline.
 * 
 */
class DefaultDigestStage extends Asn1Type
{
}
