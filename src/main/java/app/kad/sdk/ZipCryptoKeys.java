/*
 * Implements the traditional PKWARE ZIP encryption key schedule. Three 32-bit keys start from
 * fixed values, and the password's bytes advance them one at a time. getNextByte then derives a
 * keystream byte from the third key. The static CRC-32 table built below drives both CRC steps in
 * each update. initKeys must run first, and every later updateKeys call changes what getNextByte
 * returns.
 */
package app.kad.sdk;

public class ZipCryptoKeys
{
    public static final int[] crcTable;
    public final int[] keys;
    
    public ZipCryptoKeys() {
        this.keys = new int[3];
    }
    
    public final int crc32Update(final int oldCrc, final byte b) {
        return ZipCryptoKeys.crcTable[(oldCrc ^ b) & 0xFF] ^ oldCrc >>> 8;
    }
    
    public void initKeys(final char[] passwd) {
        this.keys[0] = 305419896;
        this.keys[1] = 591751049;
        this.keys[2] = 878082192;
        for (int i = 0; i < passwd.length; ++i) {
            // Only the low eight bits of each char reach the key update.
            this.updateKeys((byte)(passwd[i] & 0xFF));
        }
    }
    
    public void updateKeys(final byte b) {
        this.keys[0] = this.crc32Update(this.keys[0], b);
        this.keys[1] += (this.keys[0] & 0xFF);
        this.keys[1] = this.keys[1] * 134775813 + 1;
        this.keys[2] = this.crc32Update(this.keys[2], (byte)(this.keys[1] >> 24));
    }
    
    public byte getNextByte() {
        final int i = this.keys[2] | 0x2;
        return (byte)(i * (i ^ 0x1) >>> 8);
    }
    
    static {
        crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int crc = i;
            for (int j = 0; j < 8; ++j) {
                if ((crc & 0x1) == 1) {
                    crc = crc >>> 1 ^ 0xEDB88320;
                }
                else {
                    crc >>>= 1;
                }
            }
            ZipCryptoKeys.crcTable[i] = crc;
        }
    }
}
