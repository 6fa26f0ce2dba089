/*
 * Produces a one-byte string from a fixed int shifted right; the constructor ignores its key.
 */
package itemsadder.block;

class ObfuscatedText 
{
    int value;
    
    ObfuscatedText(final ObfuscatedKey key) {
    }

    @Override
    public String toString() {
        byte[] bytes = new byte[1];
        value = -904355031;
        
        bytes[0] = (byte) (value >>> 14);
        return new String(bytes);
    }
}
