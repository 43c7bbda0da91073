package com.cytario.washoeeats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores Java-serialized objects as text made only of the letters 'a' to 'p', two letters per
 * byte.
 */
public class ObjectSerializer {

    /**
     * Method that serializes objects
     * @param object - Serializable object
     * @return String that represents serialized object, or an empty string when object is null
     * @throws IOException
     */
    public static String serialize(Serializable object)
            throws IOException {
        if(object == null) {
            return "";
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(object);
            oos.close();

            return encodeBytes(bos.toByteArray());
        }
    }

    /**
     *
     * @param encodedObject - String that represents object which was previously converted to byte[]
     * @return Object that was stored in given String
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object deserialize(String encodedObject)
            throws IOException, ClassNotFoundException {
        if(encodedObject == null || encodedObject.length() == 0) {
            return null;
        } else {
            ByteArrayInputStream bis = new ByteArrayInputStream(decodeBytes(encodedObject));
            ObjectInputStream ois = new ObjectInputStream(bis);

            return ois.readObject();
        }
    }

    /**
     * Method that encode byte[]
     * @param bytes
     * @return String representation of byte array
     */
    private static String encodeBytes(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();

        for(int i = 0; i < bytes.length; ++i) {
            // High nibble first, then low. For example 0x3C gives 'd' (97+3) then 'm' (97+12). The
            // & 15 masks away sign extension, so the byte -1 gives "pp".
            strBuf.append((char)(97 + (bytes[i] >> 4 & 15)));
            strBuf.append((char)(97 + (bytes[i] & 15)));
        }

        return strBuf.toString();
    }

    /**
     * Method that creates byte[] from String
     * @param encoded
     * @return byte[] created from String
     */
    private static byte[] decodeBytes(String encoded) {
        // The input must have even length; an odd length makes charAt(i + 1) throw on the last
        // character.
        byte[] bytesOut = new byte[encoded.length() / 2];

        for(int i = 0; i < encoded.length(); i += 2) {
            char c = encoded.charAt(i);
            bytesOut[i / 2] = (byte)((c - 97) << 4);
            c = encoded.charAt(i + 1);
            // The byte arithmetic wraps, so "pp" gives 0xF0 + 0x0F, which is the byte -1.
            bytesOut[i / 2] += (byte)(c - 97);
        }

        return bytesOut;
    }
}
