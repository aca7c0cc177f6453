/*
 * Digest with a 384-bit length and its own fixed starting state.
 */
package ValteTor;

public class Digest384
  extends Digest
{
  public Digest384() {
    bitLength = 384;
    try { reset(); } catch(Exception ex) {}
  }
  @Override
  public Object clone() {
    Digest384 copy = new Digest384();
    copyTo(copy);
    return copy;
  }
  @Override
  public void reset() {
    // The parent reset runs first, so these eight words overwrite the parent's starting state.
    super.reset();
    this.state[0] = 0xCBBB9D5DC1059ED8L;
    this.state[1] = 0x629A292A367CD507L;
    this.state[2] = 0x9159015A3070DD17L;
    this.state[3] = 0x152FECD8F70E5939L;
    this.state[4] = 0x67332667FFC00B31L;
    this.state[5] = 0x8EB44A8768581511L;
    this.state[6] = 0xDB0C2E0D64F98FA7L;
    this.state[7] = 0x47B5481DBEFA4FA4L;
  }
}
