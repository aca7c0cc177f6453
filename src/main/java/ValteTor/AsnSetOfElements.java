/*
 * Encodes a set of certificate items by writing each element into a scratch buffer, then wrapping
 * that buffer with the tag header and appending it to the output.
 */
package ValteTor;

class AsnSetOfElements extends AsnSetOf {
  public AsnSetOfElements() {
    tag = 0x31;
  }

  @Override
  public void encode(ByteBuffer buf) {
    ByteBuffer tmp = new ByteBuffer();
    for (int i = 0; i < elements.size(); i++) {
      Object elem = elements.get(i);
      if (!(elem instanceof Asn1Type)) throw new ClientException(222,"Type validation error in ExtendedCertificatesAndCertificates.");
      ((CertificateItem)elem).encode(tmp);
    }
    tmp.writeHeader(tag);
    buf.writeEncoding(tmp.toDerEncoding());
  }  
  @Override
  protected Asn1Type newElement() {
    // New elements are always created as CertificateItem instances.
    return new CertificateItem();
  }
  
  
}
