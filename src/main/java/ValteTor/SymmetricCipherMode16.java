/*
 * Block cipher over 8-byte blocks whose key is expanded into 16 words and 16 bytes. processBlock
 * encrypts in modes 3 and 4 and decrypts otherwise.
 */
package ValteTor;

class SymmetricCipherMode16 extends BlockCipherBase {

    // Key schedule
    private int[] _keyWords = new int[16];
    private byte[] _keyBytes = new byte[16];
    /**
     * The round count is taken from expandKey in the constructor, replacing this 16 before any
     * block is processed.
     */
    private int _rounds = 16;

    SymmetricCipherMode16(byte[] theKey,byte[] theIv,int theChainingMode,int theTransformMode) {
        super(theIv,8,8,theChainingMode,theTransformMode);
        _rounds = CipherCore.expandKey(theKey,_keyWords,_keyBytes);
        keyInitialized = true;
        cipherInitialized = true;
    }

    // Transform the current block in place
    @Override
    protected void processBlock() {
        if ((mode == 4) || (mode == 3)) 
            CipherCore.encryptBlock(block, _keyWords, _keyBytes,_rounds);  
        else CipherCore.decryptBlock(block,_keyWords,_keyBytes,_rounds);
    }
}
