/*
 * Block cipher over 16-byte blocks. The key is expanded once into 40 words and four 256-entry
 * tables held in one flat array. Blocks are encrypted in place in modes 3 and 4 and decrypted in
 * every other mode.
 */
package ValteTor;

class BlockCipherMode40 extends BlockCipherBase {
    private int[] _XorKeys = new int[2*20];
    private int[] _SBoxes = new int[4*256];

    BlockCipherMode40(byte[] theKey,byte[] theIv,int theChainingMode,int theTransformMode) {
        super(theIv,16,16,theChainingMode,theTransformMode);
        CipherSchedule.expandKey(theKey,_XorKeys,_SBoxes);
        keyInitialized = true;
        cipherInitialized = true;
    }

    // Transform the current 16-byte block in place
    @Override
    protected void processBlock() {
        if ((mode == 4) || (mode == 3))
            CipherSchedule.encryptBlock(block,_XorKeys,_SBoxes);
        else 
            CipherSchedule.decryptBlock(block,_XorKeys,_SBoxes);
    }
}
