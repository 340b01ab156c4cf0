/*
 * Loads the native library "cryptolib" when the class is initialised and hands the actual key and
 * data decryption to its native methods. decryptFile(Context, ...) works in four steps. It picks a
 * key and secret from UserDataModel, or from StorageManager when those fail validation and the
 * security level isn't maximum. It strips the markers, converts the hex to bytes, and then
 * decrypts either the whole file in memory or, for video, into a "_temp" file. The result is
 * published through UserDataCache and reported as a Constants status. decryptKeyString decrypts a
 * Base64 key, using the SHA-1 hex of a password as the native key.
 */
package com.telbevex.cloudz.crypto;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.UserDataCache;
import com.telbevex.cloudz.util.UserKeys;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RijndaelCrypt {

    private static final String logTag = RijndaelCrypt.class.getSimpleName();

    static {
        try {
            // On Android, loadLibrary("cryptolib") looks for libcryptolib.so. A load failure is
            // only logged, and later native calls then throw UnsatisfiedLinkError.
            System.loadLibrary("cryptolib");
        } catch (UnsatisfiedLinkError ule) {
            Log.d(logTag, ule.getMessage());
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 40 lowercase hex
     * characters. Returns null if SHA1 is unavailable.
     */
    private String sha1Hex(String key){
        String hexBytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] dataBytes = key.getBytes();
            byte[] mdbytes = md.digest(dataBytes);

            StringBuilder hexBuilder = new StringBuilder();
            for (byte i : mdbytes) {
                // Adding 0x100 forces three hex digits, so substring(1) always keeps two, leading
                // zero included. For example, byte 0x0A gives 10+256=266, which is "10a", which
                // becomes "0a".
                hexBuilder.append(Integer.toString((i & 0xff) + 0x100, 16).substring(1));
            }
            hexBytes = hexBuilder.toString();
        } catch (NoSuchAlgorithmException nsae) {
            Log.d(logTag, nsae.getMessage());
        }
        return hexBytes;
    }

    public int decryptFile(Context context, String path, boolean isVideo){

        // Stays DECRYPTION_FAILED unless a branch below reports success. This covers no valid
        // keys, a null path, an empty or unreadable file, and any exception.
        int rijndaelStatus = Constants.DECRYPTION_FAILED;
        try{
            byte[] dK = null;
            byte[] dS = null;
            String key = UserDataModel.getInstance().getKeyDecrypted();
            String secret = UserDataModel.getInstance().getSecretDecrypted();


            // Keys from StorageManager are only a fallback. They are used when the in-memory pair
            // is invalid and the security level is not maximum.
            if (!UserKeys.getInstance(context).isDecryptedKeysValid(key, secret)){
                StorageManager storageManager = StorageManager.getInstance(context);
                if (!storageManager.isSecurityLevelMaximum()){
                    key = storageManager.getUserKey();
                    secret = storageManager.getUserSecret();
                }
            }

            // The keys are validated again after the fallback. If they are still invalid, dK and
            // dS stay null and nothing is decrypted.
            if (UserKeys.getInstance(context).isDecryptedKeysValid(key, secret)){
                // Strip the "beginkey--" / "--endkey" markers around the hex keys
                String keyHex = key.substring("beginkey--".length(),
                        key.length() - "--endkey".length());
                String secretHex = secret.substring("beginkey--".length(),
                        secret.length() - "--endkey".length());

                // The hex between the markers becomes raw key bytes. For example, "0aff" becomes
                // {0x0A, -1}.
                dK = hexToBytes(keyHex);
                dS = hexToBytes(secretHex);
            }

            if (dK != null && dS != null){
                if (path!=null){
                    File f = new File(path);
                    if (!isVideo){
                        // The non-video path reads the whole file into memory. readFile returns
                        // null on OutOfMemoryError, which leaves the status as failed.
                        byte[] buf = readFile(f);
                        if (buf != null && buf.length > 0){
                            byte[] decryptedBuffer = this.decryptData(buf, dK, dS);
                            // The file fields are cleared so that the cache holds only the
                            // in-memory result.
                            UserDataCache.getInstance().setFilePath(null);
                            UserDataCache.getInstance().setFile(null);
                            UserDataCache.getInstance().setDecryptedByteArray(decryptedBuffer);
                            rijndaelStatus = Constants.DECRYPTION_IN_MEMORY;
                        }
                    } else {
                        // The native call writes plaintext next to the source as "<path>_temp" and
                        // returns the status itself. The cache is filled only when it reports
                        // DECRYPTION_IN_FILE.
                        String decryptedPath = path + "_temp";
                        rijndaelStatus = this.decryptFile(path, decryptedPath, f.length(), dK, dS);
                        if (rijndaelStatus == Constants.DECRYPTION_IN_FILE){
                            UserDataCache.getInstance().setFilePath(decryptedPath);
                            // A plain absolute path parses to a Uri whose getPath is the same
                            // path.
                            Uri videoUri = Uri.parse(decryptedPath);
                            UserDataCache.getInstance().setFile(new File(videoUri.getPath()));
                            UserDataCache.getInstance().setDecryptedByteArray(null);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            Log.d( logTag, ex.getMessage());
            rijndaelStatus = Constants.DECRYPTION_FAILED;
        }
        return rijndaelStatus;
    }

    /**
     * Base64-decodes the ciphered key and uses the 40 ASCII bytes of the password's SHA-1 hex as
     * the native decryption key. The result is turned into a String with the platform default
     * charset.
     */
    public String decryptKeyString(String cipheredKey, String password){
        byte[] unencryptedKey;

        byte[] encryptedKey = Base64.decode(cipheredKey, Base64.DEFAULT);

        String plainText = this.sha1Hex(password);
        byte[] key = plainText.getBytes();

        unencryptedKey = this.decryptKey(key, encryptedKey);
        return new String(unencryptedKey);
    }

    public native String aesVersion();

    private native byte[] decryptKey(byte[] key, byte[] encryptedKey);

    private native byte[] decryptData(byte[] buffer, byte[] dK, byte[] dS);

    private native int decryptFile(String encryptedFileLocation, String decryptedFileLocation, long filesize, byte[] dK, byte[] dS);

    private byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The cast detects lengths beyond int range. For example, 3,000,000,000 bytes casts to
            // a different int and triggers the IOException.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch (OutOfMemoryError e) {
            // Returns null rather than throwing when the buffer can't be allocated. The finally
            // block still closes the file.
            return null;
        } finally {
            f.close();
        }
    }

    /**
     * Reads two hex characters per output byte. An odd-length string makes the last substring
     * throw StringIndexOutOfBoundsException, which decryptFile catches as a failure.
     */
    private byte[] hexToBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            String sub = s.substring(i, i + 2);
            // parseInt gives 0 to 255, and the byte cast maps 128 to 255 onto -128 to -1. For
            // example, "ff" gives -1.
            byte b0 = (byte) Integer.parseInt(sub, 16);
            b[i/2]=b0;
        }
        return b;
    }
}
