/*
 * Holds an ASN.1 UTCTime (tag 0x17) as text; it is written with implicit tagging, and on decode
 * the tag byte actually read is kept.
 */
package ValteTor;

class DerUtcTime extends Asn1Type {
   String utcText = "";

   public DerUtcTime(){
      tag = 0x17;
      setExplicit(false);
   }

   @Override
   public void encode(ByteBuffer stream){
      stream.writeTagged(CertUtils.stringToBytes(utcText), tag);
   }

   @Override
   protected void afterDecode() {
      utcText = CertUtils.bytesToString(content);
      tag = firstByte;
   }
}
