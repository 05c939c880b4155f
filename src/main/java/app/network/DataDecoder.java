/*
 * Converts bytes to Base64 text and back using the 64-character alphabet in encodeTable, with '='
 * padding. encode turns each 3 input bytes into 4 table characters and pads a 1- or 2-byte tail.
 * decode first strips spaces, tabs, CR and LF, then reverses the mapping through decodeTable. Both
 * return null for null input. decode also returns null when the stripped length is not a multiple
 * of four or padding is misplaced.
 */
package app.network;

/**
 * This class decodes/encodes a string into/from a sequence of bytes using the Base64 algorithm as
 * specified in RFC1521. Note that the current implementation only takes alphabet as defined in
 * RFC1521 but not any other characters specified in other RFCs.
 */
public final class DataDecoder {
    
    /**
     * This is the buffer containing the required 64 characters for base64 encoding.
     */
    private static final char encodeTable[] =
            {
                    /* 0 */ 'A', /* 1 */ 'B', /* 2 */ 'C', /* 3 */ 'D',
                    /* 4 */ 'E', /* 5 */ 'F', /* 6 */ 'G', /* 7 */ 'H',
                    /* 8 */ 'I', /* 9 */ 'J', /* 10 */ 'K', /* 11 */ 'L',
                    /* 12 */ 'M',  /* 13 */ 'N', /* 14 */ 'O', /* 15 */ 'P',
                    /* 16 */ 'Q',  /* 17 */ 'R', /* 18 */ 'S', /* 19 */ 'T',
                    /* 20 */ 'U',  /* 21 */ 'V', /* 22 */ 'W', /* 23 */ 'X',
                    /* 24 */ 'Y',  /* 25 */ 'Z', /* 26 */ 'a', /* 27 */ 'b',
                    /* 28 */ 'c',   /* 29 */ 'd', /* 30 */ 'e', /* 31 */ 'f',
                    /* 32 */ 'g',   /* 33 */ 'h', /* 34 */ 'i', /* 35 */ 'j',
                    /* 36 */ 'k',   /* 37 */ 'l', /* 38 */ 'm', /* 39 */ 'n',
                    /* 40 */ 'o',   /* 41 */ 'p', /* 42 */ 'q', /* 43 */ 'r',
                    /* 44 */ 's',   /* 45 */ 't', /* 46 */ 'u', /* 47 */ 'v',
                    /* 48 */ 'w',   /* 49 */ 'x', /* 50 */ 'y', /* 51 */ 'z',
                    /* 52 */ '0',   /* 53 */ '1', /* 54 */ '2', /* 55 */ '3',
                    /* 56 */ '4',   /* 57 */ '5', /* 58 */ '6', /* 59 */ '7',
                    /* 60 */ '8',   /* 61 */ '9', /* 62 */ '+', /* 63 */ '/', };

    /**
     * This is the buffer used for decoding, mapping a character in a decoded string to its index
     * in the base64 encoded string.
     */
    private static final byte[] decodeTable = new byte[128];

    // Initialize the decode table.
    static {
        // Every entry starts at -1, the marker isBase64Char tests for. Only the 64 alphabet
        // characters are overwritten below, so '=', whitespace and all other ASCII codes stay
        // invalid.
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            // Letters map by offset, 'A' to 0 through 'Z' to 25. Lowercase continues at 26 and
            // digits at 52, so 'c' gives 2 + 26 = 28, the same position it holds in encodeTable.
            decodeTable[i] = (byte) (i - ('A'));
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - ('a') + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - ('0') + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }


    /**
     * Moves the kept characters to the front of the same array and returns how many were kept;
     * characters past that count are leftovers and must be ignored. Null gives 0.
     */
    private static int compactChars(char[] chars) {
        if (chars == null) {
            return 0;
        }
        int len = 0;
        for (char ch : chars) {
            if (!isWhitespace(ch)) {
                chars[len++] = ch;
            }
        }
        return len;
    }


    /**
     * Encodes a sequence of bytes into a base64 string.
     * @param inBuff the input buffer
     * @return a string containing the base64 encoded data
     */
    public static String encode(byte[] inBuff) {
        // Null input gives null, while an empty array gives "" just below.
        if (inBuff == null) {
            return null;
        }

        int inBitLeft = inBuff.length * 8;
        if (inBitLeft == 0) {
            return "";
        }

        int inBuffPos = 0;
        int outBuffPos = 0;
        // The bit count is a multiple of 8, so the remainder is 0, 8 or 16. Any remainder adds one
        // padded 4-character group: 4 bytes give 1 full group plus 8 bits, so 8 output characters.
        int remainderBits = inBitLeft % 24;
        int groupCount = inBitLeft / 24;
        char[] outBuff = new char[(remainderBits != 0 ? groupCount + 1 : groupCount) * 4];
        // Each 3-byte group yields four 6-bit indexes: the top 6 bits of byte 1; its low 2 bits
        // above the top 4 of byte 2; the low 4 of byte 2 above the top 2 of byte 3; and the low 6
        // of byte 3. For "Man" (77, 97, 110) the indexes are 19, 22, 5 and 46, giving "TWFu".
        for (int group = 0; group < groupCount; group++) {
            byte byte1st = inBuff[inBuffPos++];
            byte byte2nd = inBuff[inBuffPos++];
            byte byte3rd = inBuff[inBuffPos++];
            byte low2nd = (byte) (byte2nd & 0x0f);
            byte low1st = (byte) (byte1st & 0x03);
            // shift right while clearing the bits filled in by the sign
            byte high1st = (byte1st & 0xFFFFFF80) == 0 ? (byte) (byte1st >> 2) : (byte) ((byte1st >> 2) ^ 0xC0);
            // A negative byte has its sign copied into the shifted bits; the XOR clears them. For
            // 0x80, >> 4 gives 0xF8, and XOR 0xF0 leaves 0x08, the same as an unsigned shift.
            byte high2nd = (byte2nd & 0xFFFFFF80) == 0 ? (byte) (byte2nd >> 4) : (byte) ((byte2nd >> 4) ^ 0xF0);
            byte high3rd = (byte3rd & 0xFFFFFF80) == 0 ? (byte) (byte3rd >> 6) : (byte) ((byte3rd >> 6) ^ 0xFC);
            outBuff[outBuffPos++] = encodeTable[high1st];
            outBuff[outBuffPos++] = encodeTable[high2nd | low1st << 4];
            outBuff[outBuffPos++] = encodeTable[high3rd | low2nd << 2];
            outBuff[outBuffPos++] = encodeTable[byte3rd & 0x3F];
        }
        // One leftover byte gives two characters and "==". For 77 alone the indexes are 19 and 1
        // << 4 = 16, so the result is "TQ==".
        if (remainderBits == 8) {
            byte byte1st = inBuff[inBuffPos];
            byte low1st = (byte) (byte1st & 0x03);
            byte high1st = (byte1st & 0xFFFFFF80) == 0 ? (byte) (byte1st >> 2) : (byte) ((byte1st >> 2) ^ 0xC0);
            outBuff[outBuffPos++] = encodeTable[high1st];
            outBuff[outBuffPos++] = encodeTable[low1st << 4];
            outBuff[outBuffPos++] = '=';
            outBuff[outBuffPos] = '=';
        } else if (remainderBits == 16) {
            byte byte1st = inBuff[inBuffPos];
            byte byte2nd = inBuff[inBuffPos + 1];
            byte low2nd = (byte) (byte2nd & 0x0f);
            byte low1st = (byte) (byte1st & 0x03);
            byte high1st = (byte1st & 0xFFFFFF80) == 0 ? (byte) (byte1st >> 2) : (byte) ((byte1st >> 2) ^ 0xC0);
            byte high2nd = (byte2nd & 0xFFFFFF80) == 0 ? (byte) (byte2nd >> 4) : (byte) ((byte2nd >> 4) ^ 0xF0);
            outBuff[outBuffPos++] = encodeTable[high1st];
            outBuff[outBuffPos++] = encodeTable[high2nd | low1st << 4];
            outBuff[outBuffPos++] = encodeTable[low2nd << 2];
            outBuff[outBuffPos] = '=';
        }
        return new String(outBuff);
    }


    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    private static boolean isPadding(char c) {

        return (c == '=');
    }

    /**
     * The upper bound keeps the lookup inside the 128-entry table. A char is never negative, so
     * only that bound and the -1 marker decide.
     */
    private static boolean isBase64Char(char ch) {
        return ch >= 0 && ch < 128 && decodeTable[ch] != -1;
    }
    /**
     * Decodes a string into a byte sequence.
     * @param inString the input string
     * @return byte array containing the decoded bytes
     */
    public static byte[] decode(String inString) {

        if (inString == null) {
            return null;
        }
        char[] inBuff = inString.toCharArray();
        // Whitespace is removed before the length check, so wrapped input such as "TW\nFu" counts
        // as 4 characters.
        int inBuffSize = compactChars(inBuff);
        // Text that is empty or only whitespace gives an empty array rather than null.
        if (inBuffSize % 4 != 0) {
            return null;
        } else if (inBuffSize / 4 == 0) {
            return new byte[0];
        }

        char ch, ch2, ch3, ch4;
        int inBuffPos = 0;
        int outBuffPos = 0;
        // Sized for full groups. When the last group is padded, the result is copied into a
        // shorter array further down.
        byte[] outBuff = new byte[inBuffSize / 4 * 3];
        // Every group but the last must be four alphabet characters, so '=' in any earlier group
        // makes the result null.
        for (int i = 0; i < (inBuffSize / 4 - 1); ++i) {
            ch = inBuff[inBuffPos++];
            if (!isBase64Char(ch)) {
                return null;
            }
            ch2 = inBuff[inBuffPos++];
            if (!isBase64Char(ch2)) {
                return null;
            }
            ch3 = inBuff[inBuffPos++];
            if (!isBase64Char(ch3)) {
                return null;
            }
            ch4 = inBuff[inBuffPos++];
            if (!isBase64Char(ch4)) {
                return null;
            }
            byte uc = decodeTable[ch];
            byte b1 = decodeTable[ch2];
            byte b2 = decodeTable[ch3];
            byte b3 = decodeTable[ch4];
            // Rebuilds three bytes from four 6-bit values. The byte casts drop any bits shifted
            // above the low 8.
            outBuff[outBuffPos++] = (byte) (uc << 2 | b1 >> 4);
            outBuff[outBuffPos++] = (byte) ((b2 >> 2 & 0x0f) | (b1 & 0x0f) << 4);
            outBuff[outBuffPos++] = (byte) (b3 | b2 << 6);
        }
        // The first two characters of the last group must come from the alphabet; only its third
        // and fourth may be padding.
        ch = inBuff[inBuffPos++];
        if (!isBase64Char(ch)) {
            return null;
        }
        ch2 = inBuff[inBuffPos++];
        if (!isBase64Char(ch2)) {
            return null;
        }
        byte b1 = decodeTable[ch];
        byte b2 = decodeTable[ch2];
        ch3 = inBuff[inBuffPos++];
        ch4 = inBuff[inBuffPos];

        // With no padding, the three bytes fill the buffer exactly, so the buffer is returned as
        // is.
        if (isBase64Char(ch3) && isBase64Char(ch4)) {
            byte b3 = decodeTable[ch3];
            byte b4 = decodeTable[ch4];
            outBuff[outBuffPos++] = (byte) (b1 << 2 | b2 >> 4);
            outBuff[outBuffPos++] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2 & 0x0f));
            outBuff[outBuffPos] = (byte) (b4 | (b3 << 6));
            return outBuff;
        }

        // the last group is padded: copy the complete groups and append the remaining bytes
        byte[] newData = null;
        // "xy==" carries one byte and is accepted only when the low 4 bits of the second value are
        // zero; otherwise null is returned. "TQ==" gives 19 << 2 | 16 >> 4 = 77.
        if (isPadding(ch3) && isPadding(ch4)) {
            if ((b2 & 0x0f) == 0) {
                newData = new byte[outBuffPos + 1];
                System.arraycopy(outBuff, 0, newData, 0, outBuffPos);
                newData[outBuffPos] = (byte) (b1 << 2 | b2 >> 4);
            }
            return newData;
        }
        // "xyz=" carries two bytes and needs the low 2 bits of the third value to be zero.
        // Otherwise, and for a group such as "xy=z", null is returned.
        if (!isPadding(ch3) && isPadding(ch4)) {
            byte b3 = decodeTable[ch3];
            if ((b3 & 0x03) == 0) {
                newData = new byte[outBuffPos + 2];
                System.arraycopy(outBuff, 0, newData, 0, outBuffPos);
                newData[outBuffPos] = (byte) (b1 << 2 | b2 >> 4);
                newData[outBuffPos + 1] = (byte) ((b2 & 0x0f) << 4 | (b3 >> 2 & 0x0f));
                return newData;
            }
        }

        return newData;
    }

}
