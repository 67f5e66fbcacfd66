/*
 * Computes lowercase hex MD5 digests of byte arrays and files, and reads files or streams fully
 * into byte arrays. getFileMD5String streams the file in 1 KB chunks. getBytesMD5String hashes an
 * array already in memory, such as one from ToByteArray. Errors in the digest methods become null.
 */
package com.quatalin.g01;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
    /**
     * Lookup from a nibble value 0-15 to its lowercase hex character.
     */
    protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * File to byte array
     *
     * @return the file's bytes, or null if the file does not exist
     * @throws Exception
     */
    public static byte[] ToByteArray(File file) throws Exception {
        byte[] data = null;
        try {
            // A null or missing file yields null without reading.
            if (file != null && file.exists()) {
                data = readStream(new FileInputStream(file));
            }
        } catch (Exception e) {
            throw e;
        }
        return data;
    }

    /**
     * Bytes array get md5 string
     *
     * @param bytes
     *            byte array
     * @return MD5 string
     */
    public static String getBytesMD5String(byte[] bytes) {
        try {
            // A null or empty array yields null rather than a digest.
            if (bytes != null && bytes.length > 0) {
                char str[];
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(bytes);
                byte tmp[] = md.digest();
                int j = tmp.length;
                str = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte byte0 = tmp[i];
                    // The byte is sign-extended to int, so masking after the shift keeps only the
                    // high nibble; for example, 0xAB (-85) gives 0xA, then 0xB below, written
                    // "ab".
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];
                }
                return new String(str);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * File get md5 string
     *
     * @param file
     *            file to hash
     * @return String
     */
    public static String getFileMD5String(File file) {
        InputStream fis;
        try {
            fis = new FileInputStream(file);
            StringBuffer sb = new StringBuffer();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, numRead);
            }
            fis.close();
            byte[] b = digest.digest();
            for (int i = 0; i < b.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // 0x0A becomes "10a" and then "0a", keeping the leading zero.
                sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(
                        1));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            // Any failure, such as a missing file, returns null, which DownloadThread treats as an
            // MD5 mismatch.
            return null;
        }
    }

    /**
     * Read all bytes from the stream and close it
     *
     * @throws Exception
     */
    public static byte[] readStream(InputStream fileInputStream)
            throws Exception {
        byte[] data = null;
        try {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fileInputStream.read(buffer)) != -1) {
                byteOutputStream.write(buffer, 0, len);
            }
            data = byteOutputStream.toByteArray();
            byteOutputStream.close();
            // The passed stream is closed only after a full read without error.
            fileInputStream.close();
        } catch (Exception e) {
            throw e;
        }
        return data;
    }
}
