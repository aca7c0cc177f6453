/*
 * Block cipher over 8-byte blocks. The constructor expands the key once into eighteen subkeys and
 * four 256-entry tables, and processBlock uses them to transform each block in place. Modes 3 and
 * 4 encrypt and every other mode decrypts.
 */
package ValteTor;

class BlockCipherMode18 extends BlockCipherBase {

    private int[] _DesSubkeys = new int[18];             // Subkeys
    private int[] _DesSBox1 = new int[256];
    private int[] _DesSBox2 = new int[256];
    private int[] _DesSBox3 = new int[256];
    private int[] _DesSBox4 = new int[256];

    BlockCipherMode18(byte[] theKey,byte[] theIv,int theChainingMode,int theTransformMode) {
    super(theIv,8,8,theChainingMode,theTransformMode);
    DesCore.expandKey(theKey,_DesSubkeys,_DesSBox1,_DesSBox2,_DesSBox3,_DesSBox4);
    keyInitialized = true;
    cipherInitialized = true;
  }

  // Transform the current block in place
  @Override
  protected void processBlock() {
    if ((mode == 4) || (mode == 3))
      DesCore.encryptBlock(block,_DesSubkeys,_DesSBox1,_DesSBox2,_DesSBox3,_DesSBox4);
    else 
      DesCore.decryptBlock(block,_DesSubkeys,_DesSBox1,_DesSBox2,_DesSBox3,_DesSBox4);
    
  }


}
