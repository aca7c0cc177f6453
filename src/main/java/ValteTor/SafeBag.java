package ValteTor;

/** 
 * Element of the SafeContents type (SafeContentsType).
 * 
 */
class SafeBag extends Asn1Type
{
}
