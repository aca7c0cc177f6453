/*
 * Block cipher over 8-byte blocks using three 32-word key schedules loaded from consecutive 8-byte
 * slices of the key. Each block is transformed in place, encrypting in modes 3 and 4 and
 * decrypting otherwise.
 */
package ValteTor;

class BlockCipherMode32 extends BlockCipherBase {
    private int[] _Key1Words = new int[32];
    private int[] _Key2Words = new int[32];
    private int[] _Key3Words = new int[32];  // Used for three-key variant

    BlockCipherMode32(byte[] theKey,byte[] theIv,int theChainingMode,int theTransformMode) {
        super(theIv,8,8,theChainingMode,theTransformMode);
        KeyLoader.loadKey(theKey,0,_Key1Words);
        KeyLoader.loadKey(theKey,8,_Key2Words);
        // A 24-byte key fills the third schedule from bytes 16 to 23. Any other length, such as 16
        // bytes, makes the third schedule the same array as the first.
        if (theKey.length == 24) {
            _Key3Words = new int[32];
            KeyLoader.loadKey(theKey,16,_Key3Words);
        }
        else _Key3Words = _Key1Words;       // default to two-key variation
        
        keyInitialized = true;
        cipherInitialized = true;
    }

    // Transform the current block in place
    @Override
    protected void processBlock() {
        if ((mode == 4) || (mode == 3)) {
            CipherRounds.encryptBlock(block,_Key1Words,_Key2Words,_Key3Words);
        } else CipherRounds.decryptBlock(block,_Key1Words,_Key2Words,_Key3Words);
    }
}
