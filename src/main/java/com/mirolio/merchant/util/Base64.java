/*
 * Converts between byte arrays and standard Base64 text, using the A-Z, a-z, 0-9, '+' and '/'
 * alphabet with '=' padding. encode turns each three input bytes into four table chars and pads a
 * one- or two-byte tail. decode strips spaces, tabs and line breaks and requires a multiple of
 * four chars. It then decodes every group but the last strictly and checks the last for padding
 * and unused bits. Both directions share two lookup tables that the static initializers fill
 * before any method can run. decode returns null rather than throwing on malformed text.
 */
package com.mirolio.merchant.util;

/**
 * Provides Base64 encoding and decoding.
 */
public final class Base64 {

    private static final int ASCII_SIZE = 128;
    private static final int ENCODE_TABLE_SIZE = 64;
    private static final int GROUP_BITS = 24;
    private static final int BYTE_BITS = 8;
    private static final int HALF_GROUP_BITS = 16;
    private static final int NIBBLE_BITS = 4;
    private static final int SIGN_BIT = -128;

    private static char PAD_CHAR = '=';

    /**
     * Converts a byte array to BASE64 string.
     *
     * @param input the byte array
     * @return the BASE64 string representation or null if the input is null
     */
    public static String encode(byte[] input){
        if(input == null){
            return null;
        }
        int bitLength = input.length * BYTE_BITS;
        if (bitLength == 0) {
            return "";
        }
        // Only 0, 8 or 16 bits can be left over: 4 bytes are 32 bits, so groups is 1, fragmentBits
        // is 8, and the output is 2 quartets, 8 chars ending in "==".
        int fragmentBits = bitLength % GROUP_BITS;
        int groups = bitLength / GROUP_BITS;
        int quartets = groups;
        if(fragmentBits != 0){
            quartets += 1;
        }
        char encodedArray[] = new char[quartets * 4];

        int byteIndex = 0;
        int encodedIndex = 0;
        for(int i = 0; i < groups; i++){
            byte byte0 = input[byteIndex++];
            byte byte1 = input[byteIndex++];
            byte byte2 = input[byteIndex++];
            byte b1 = (byte) (byte1 & 0x0f);
            byte b2 = (byte) (byte0 & 0x03);
            // Right-shifting a negative byte drags in sign bits; the XOR clears them in the low
            // byte so the index stays within 0..63. For 0xFF, -1 >> 2 is -1, and XOR 0xc0 leaves
            // 0x3F after the cast, index 63, '/'.
            byte i0 = (byte) (((byte0 & SIGN_BIT) == 0) ? byte0 >> 2 : (byte0 >> 2) ^ 0xc0);
            byte i1 = (byte) (((byte1 & SIGN_BIT) == 0) ? byte1 >> 4 : (byte1 >> 4) ^ 0xf0);
            byte i2 = (byte) (((byte2 & SIGN_BIT) == 0) ? byte2 >> 6 : (byte2 >> 6) ^ 0xfc);
            encodedArray[encodedIndex++] = ENCODE_TABLE[i0];
            // The second char joins the low 2 bits of byte0 with the top 4 bits of byte1; the
            // third joins the low 4 bits of byte1 with the top 2 bits of byte2.
            encodedArray[encodedIndex++] = ENCODE_TABLE[i1 | (b2 << 4)];
            encodedArray[encodedIndex++] = ENCODE_TABLE[(b1 << 2) | i2];
            encodedArray[encodedIndex++] = ENCODE_TABLE[byte2 & 0x3f];
        }

        switch (fragmentBits) {
            case BYTE_BITS: {
                byte byte0 = input[byteIndex];
                byte b2 = (byte) (byte0 & 0x03);
                byte i0 = (byte) (((byte0 & SIGN_BIT) == 0) ? byte0 >> 2 : (byte0 >> 2) ^ 0xc0);
                encodedArray[encodedIndex++] = ENCODE_TABLE[i0];
                // The low 2 bits of the last byte become the top of a 6-bit value, with zeros
                // filled below.
                encodedArray[encodedIndex++] = ENCODE_TABLE[b2 << 4];
                encodedArray[encodedIndex++] = PAD_CHAR;
                encodedArray[encodedIndex] = PAD_CHAR;
                break;
            }

            case HALF_GROUP_BITS: {
                byte byte0 = input[byteIndex++];
                byte byte1 = input[byteIndex];
                byte b1 = (byte) (byte1 & 0x0f);
                byte b2 = (byte) (byte0 & 0x03);
                byte i0 = (byte) (((byte0 & SIGN_BIT) == 0) ? byte0 >> 2 : (byte0 >> 2) ^ 0xc0);
                byte i1 = (byte) (((byte1 & SIGN_BIT) == 0) ? byte1 >> 4 : (byte1 >> 4) ^ 0xf0);
                encodedArray[encodedIndex++] = ENCODE_TABLE[i0];
                encodedArray[encodedIndex++] = ENCODE_TABLE[i1 | (b2 << 4)];
                encodedArray[encodedIndex++] = ENCODE_TABLE[b1 << 2];
                encodedArray[encodedIndex] = PAD_CHAR;
                break;
            }

        }

        return new String(encodedArray);
    }

    /** 
     * Lookup table that translates ASCII characters of the Base64 alphabet
     * into their 6-bit values. All other characters map to -1.
     */
    private static byte[] DECODE_TABLE = new byte[ASCII_SIZE];

    static {
        int i;
        for (i = 0; i < ASCII_SIZE; i++) {
            // ~0x00 is -1, which marks every char outside the alphabet; isBase64Char tests for
            // that value.
            DECODE_TABLE[i] = ~0x00;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            // Lowercase starts at 26 and digits at 52, matching ENCODE_TABLE's order, so the two
            // tables invert each other.
            DECODE_TABLE[i] = (byte) (i - 'a' + 'Z' - 'A' + 1);
        }
        for (i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 'z' - 'a' + 'Z' - 'A' + 2);
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /** 
     * Lookup table that translates 6-bit values into their
     * Base64 alphabet characters.
     **/
    private static char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];

    static {
        int i;
        int j;
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Removes whitespace from the given chars in place.
     *
     * @param input the chars to compact
     * @return the number of chars left
     */
    private static int removeWhitespace(char[] input){
        if(input == null){
            return 0;
        }
        int index = 0;
        int outputSize = input.length;
        // Copies each kept char left over the removed ones; entries past the returned count are
        // stale and must be ignored.
        for(int i = 0; i < outputSize; i++){
            if(!isWhitespace(input[i])){
                input[index++] = input[i];
            }
        }
        return index;
    }

    private static boolean isWhitespace(char c){
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static boolean isBase64Char(char c){
        // The bound check comes first so a char at or above 128 never indexes past the table.
        return c < ASCII_SIZE && DECODE_TABLE[c] != -1;
    }

    private static boolean isPad(char c){
        return c == PAD_CHAR;
    }
    /**
     * Converts a BASE64 string to a byte array.
     *
     * @param base64 the BASE64 string
     * @return the byte array or null if string is null or not valid base64
     */
    public static byte[] decode(String base64){
        if(base64 == null){
            return null;
        }

        char base64Chars[] = base64.toCharArray();

        int base64Length = removeWhitespace(base64Chars);

        // The length counts only the compacted chars: "TWE" plus a newline is 3 after stripping,
        // so it returns null.
        if(base64Length % 4 != 0){
            return null;
        }

        int groups = base64Length / 4;
        if(groups == 0){
            return new byte[0];
        }

        byte[] outputBuffer = new byte[groups * 3];

        int charIndex = 0;
        int outIndex = 0;

        // Every group but the last must hold four alphabet chars, so a '=' inside the text gives
        // null.
        for(int i = 0; i < groups - 1; i++){
            char tmp0 = base64Chars[charIndex++];
            char tmp1 = base64Chars[charIndex++];
            char tmp2 = base64Chars[charIndex++];
            char tmp3 = base64Chars[charIndex++];

            if(!isBase64Char(tmp0) ||
                    !isBase64Char(tmp1) ||
                    !isBase64Char(tmp2) ||
                    !isBase64Char(tmp3)){
                return null;
            }

            byte byte0 = DECODE_TABLE[tmp0];
            byte byte1 = DECODE_TABLE[tmp1];
            byte byte2 = DECODE_TABLE[tmp2];
            byte byte3 = DECODE_TABLE[tmp3];

            outputBuffer[outIndex++] = (byte)( (byte0 << 2) | (byte1 >> 4));
            outputBuffer[outIndex++] = (byte)( ((byte1 & 0xf) << 4) | ((byte2 >> 2) & 0xf));
            outputBuffer[outIndex++] = (byte)( (byte2 << 6) | byte3);

        }

        // last group, which may carry padding
        char tmp0 = base64Chars[charIndex++];
        if(!isBase64Char(tmp0)){
            return null;
        }
        char tmp1 = base64Chars[charIndex++];
        if(!isBase64Char(tmp1)){
            return null;
        }

        byte byte0 = DECODE_TABLE[tmp0];
        byte byte1 = DECODE_TABLE[tmp1];

        char tmp2 = base64Chars[charIndex++];
        char tmp3 = base64Chars[charIndex];

        if(isBase64Char(tmp2) && isBase64Char(tmp3)){
            byte byte2 = DECODE_TABLE[tmp2];
            byte byte3 = DECODE_TABLE[tmp3];
            outputBuffer[outIndex++] = (byte)((byte0 << 2) | (byte1 >> 4));
            outputBuffer[outIndex++] = (byte)(((byte1 & 0xf) << 4) | ((byte2 >> 2) & 0xf));
            outputBuffer[outIndex] = (byte)(byte3 | (byte2 << 6));
            return outputBuffer;
        }
        if(isPad(tmp2) && isPad(tmp3)){
            // With "==" only 12 bits carry one byte, so the low 4 bits of the second char must be
            // zero or the text is rejected.
            if((byte1 & 0xf) != 0) {
                 return null;
            }
            byte[] out = new byte[ (groups - 1) * 3 + 1 ];
            System.arraycopy(outputBuffer, 0, out, 0, (groups - 1) * 3);
            out[outIndex] = (byte) ((byte0 << 2) | (byte1 >> 4));
            return out;
        }
        byte[] out = null;
        // Worked case "TWE=": T=19, W=22, E=4, and E's low 2 bits are 0, so the bytes are
        // (19<<2)|(22>>4) = 77 and (6<<4)|(4>>2) = 97, giving "Ma".
        if( !isPad(tmp2) && isPad(tmp3)){
            byte byte2 = DECODE_TABLE[tmp2];
            if((byte2 & 0x3 ) != 0){ 
                return null;
            }
            out = new byte[ (groups - 1) * 3 + 2];
            System.arraycopy(outputBuffer, 0, out, 0, (groups - 1) * 3);
            out[outIndex++] = (byte)((byte0 << 2) | (byte1 >> 4));
            out[outIndex] = (byte)(((byte1 & 0xf) << 4) | ((byte2 >> 2) & 0xf));
        }
        // Any other last group, such as a '=' before a data char, leaves out null.
        return out;
    }
}
