package ValteTor;

class StreamPipeline
        extends Asn1Type
{
  AsnComponentA headerStage = new AsnComponentA();
  DerSequence lengthStage = new DerSequence();
  SeparatorCodec bodyStage = new SeparatorCodec();
  FlagCodec flagStage = new FlagCodec();
  DefaultDigestStage separatorStage = new DefaultDigestStage();
  TrailerCodec trailerStage = new TrailerCodec();
  AsnComponentC checksumStage = new AsnComponentC();
  private boolean flagsRead = false;
  private boolean trailerRead = false;

  public StreamPipeline()
  {
    // 48 is the DER SEQUENCE tag; 160 and 161 are context tags [0] and [1] for the two optional
    // stages.
    tag = 48;
    flagStage.setIncluded(false);
    checksumStage.setIncluded(false);
    flagStage.tag = 160;
    checksumStage.tag = 161;
  }

  @Override
  public void encode(ByteBuffer block)
  {
    // Stages are written in the same order decodeContent reads them. The optional ones are written
    // only when marked included.
    ByteBuffer tmp = new ByteBuffer();
    headerStage.encode(tmp);
    lengthStage.encode(tmp);
    bodyStage.encode(tmp);
    if (flagStage.isIncluded())
    {
      flagStage.setTag(160);
      flagStage.encode(tmp);
    }
    separatorStage.encode(tmp);
    trailerStage.encode(tmp);
    if (checksumStage.isIncluded())
    {
      checksumStage.setTag(161);
      checksumStage.encode(tmp);
    }
    tmp.writeHeader(tag);
    block.writeEncoding(tmp.toDerEncoding());
  }

  @Override
  protected int decodeContent(byte[] data, int pos)
  {
    // Each stage returns early while incomplete, so decoding can resume at the same position once
    // more data arrives.
    pos = headerStage.decodeFrom(data, pos);
    if (!headerStage.complete)
      return pos;
    pos = lengthStage.decodeFrom(data, pos);
    if (!lengthStage.complete)
      return pos;
    pos = bodyStage.decodeFrom(data, pos);
    if (!bodyStage.complete)
      return pos;
    if (!flagsRead)
    {
      // With no byte to peek, whether the flags stage is present stays undecided until more data
      // comes.
      if (pos >= data.length) //peek flags stage
        return pos;
      readFlags(data, pos);
    }
    if (flagStage.isIncluded())
      pos = flagStage.decodeFrom(data, pos);
    pos = separatorStage.decodeFrom(data, pos);
    if (!separatorStage.complete)
      return pos;
    pos = trailerStage.decodeFrom(data, pos);
    if (!trailerStage.complete)
      return pos;
    // The checksum stage is only looked for when bytes remain after the trailer. Its tag is peeked
    // once.
    if (pos < data.length)
    {
      if (!trailerRead)
        readTrailer(data, pos);
      if (checksumStage.isIncluded())
        pos = checksumStage.decodeFrom(data, pos);
    }
    return skipEndOfContents(data, pos);
  }

  protected void readFlags(byte[] data, int pos)
  {
    int tag = readByte(data, pos);
    if (tag == 160)
    {
      flagStage.setIncluded(true);
    }
    else
    {
      flagStage.setIncluded(false);
    }
    flagsRead = true;
  }

  protected void readTrailer(byte[] data, int pos)
  {
    int tag = readByte(data, pos);
    if (tag == 161)
    {
      checksumStage.setIncluded(true);
    }
    else
    {
      checksumStage.setIncluded(false);
    }
    trailerRead = true;
  }
}
