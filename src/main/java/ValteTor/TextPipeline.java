package ValteTor;

class TextPipeline
        extends Asn1Type
{
  CompositeAsnElement prefixStage = new CompositeAsnElement();
  BodyCodec bodyStage = new BodyCodec();
  DigestStageThree suffixStage = new DigestStageThree();

  public TextPipeline()
  {
    // 48 is the DER SEQUENCE tag.
    tag = 48;
  }

  @Override
  public void encode(ByteBuffer block)
  {
    // The three stages must be written in the order decodeContent reads them.
    ByteBuffer tmp = new ByteBuffer();
    prefixStage.encode(tmp);
    bodyStage.encode(tmp);
    suffixStage.encode(tmp);
    tmp.writeHeader(tag);
    block.writeEncoding(tmp.toDerEncoding());
  }

  @Override
  protected int decodeContent(byte[] data, int pos)
  {
    // Each stage returns early while incomplete, so decoding can resume later at the same
    // position.
    pos = prefixStage.decodeFrom(data, pos);
    if (!prefixStage.complete)
      return pos;

    pos = bodyStage.decodeFrom(data, pos);
    if (!bodyStage.complete)
      return pos;

    pos = suffixStage.decodeFrom(data, pos);
    if (!suffixStage.complete)
      return pos;

    return skipEndOfContents(data, pos);
  }
}
