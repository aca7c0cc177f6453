package ValteTor;

/** 
 * Element of the RDNSequence type (RdnSequenceType).
 * 
 */
class RdnEntry extends Asn1Type
{
}
