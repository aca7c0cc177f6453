/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) that holds an IntegerType element followed by an
 * IntegerTag element.
 */
package ValteTor;

class DerSequence extends Asn1Type {
   IntegerType headerElement = new IntegerType();
   IntegerTag bodyElement = new IntegerTag();

   public DerSequence(){
      tag = 0x30;
   }

   @Override
   public void encode(ByteBuffer stream){
      ByteBuffer substream = new ByteBuffer();

      // Both elements are encoded into a separate buffer first, so the pair is wrapped under the
      // sequence tag before it reaches stream.
      headerElement.encode(substream);
      bodyElement.encode(substream);

      substream.writeHeader(tag);

      stream.writeEncoding(substream.toDerEncoding());
   }

   @Override
   protected int decodeContent(byte[] data,
                               int offset){
      offset = headerElement.decodeFrom(data, offset);

      // Decoding stops at the first incomplete element and returns the offset reached, without
      // skipping end-of-contents.
      if(!headerElement.complete){
         return offset;
      }

      offset = bodyElement.decodeFrom(data, offset);

      if(!bodyElement.complete){
         return offset;
      }

      return skipEndOfContents(data, offset);
   }
}
