/*
 * Constructed element of three parts kept in a fixed order. Encoding writes the parts into a
 * scratch buffer and wraps that buffer with the tag header.
 */
package ValteTor;

class CompositeAsnElement extends Asn1Type {
  AsnComponentA firstPart    = new AsnComponentA();
  ChainedHash   secondPart = new ChainedHash();
  AsnComponentC thirdPart  = new AsnComponentC();
  public CompositeAsnElement() {
    tag = 0x30;
  }
  @Override
  public void encode(ByteBuffer buf) {
    ByteBuffer tmp = new ByteBuffer();
    firstPart.encode(tmp);
    secondPart.encode(tmp);
    thirdPart.encode(tmp);
    tmp.writeHeader(tag);
    buf.writeEncoding(tmp.toDerEncoding());
  }

  @Override
  protected int decodeContent(byte buf[], int pos) {
    // Decoding stops at the first part that is not complete and returns its position, so later
    // parts are not read from partial input. End-of-contents is skipped only after all three parts
    // are complete.
    pos = firstPart.decodeFrom(buf,pos);
    if (!firstPart.complete) return pos;
    
    pos = secondPart.decodeFrom(buf,pos);
    if (!secondPart.complete) return pos;

    pos = thirdPart.decodeFrom(buf,pos);
    if (!thirdPart.complete) return pos;

    return skipEndOfContents(buf,pos);
  }
  
}
