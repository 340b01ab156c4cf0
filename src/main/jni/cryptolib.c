/*
 * cryptolib: the native side of com.telbevex.cloudz.crypto.RijndaelCrypt, on OpenSSL EVP.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libcryptolib.so cryptolib.c -lcrypto      (pom.xml, execution "cryptolib")
 *
 * Scheme (the encrypting side is stubs/com/telbevex/cloudz/stubs/CryptolibCipher.java):
 *
 * decryptKey(key, encryptedKey)
 *   key          = ASCII bytes of the 40-char lower-case SHA-1 hex of the password
 *   AES key      = SHA-256(key)                          (AES-256)
 *   encryptedKey = IV (16 bytes) || AES-256-CBC ciphertext, PKCS#7 padding
 *                  (RijndaelCrypt hands it over Base64-decoded)
 *   returns the plaintext bytes, a "beginkey--<hex>--endkey" string
 *
 * decryptData(buf, dK, dS) and decryptFile(enc, dec, size, dK, dS)
 *   dK, dS       = bytes of the hex between the markers of the decrypted key and secret
 *   AES key      = SHA-256(dK || dS)                     (AES-256; both change every block)
 *   IV           = first 16 bytes of SHA-256(dS)
 *   buf / file   = AES-256-CBC ciphertext of the whole plain file, PKCS#7 padding, no header
 *   decryptData returns the whole plain buffer; decryptFile reads the first size bytes of enc,
 *   writes the plain file to dec and returns 1.
 *
 * Failure (input too short, bad padding, I/O): decryptKey and decryptData throw
 * java.lang.IllegalStateException and return NULL; decryptFile returns 0 and removes dec.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>

#define IV_LEN 16
#define CHUNK 65536

static void throwFailure(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, msg);
}

static int sha256(const unsigned char *in, size_t len, unsigned char out[32])
{
    unsigned int outLen = 0;
    return EVP_Digest(in, len, out, &outLen, EVP_sha256(), NULL) == 1 && outLen == 32;
}

/* Key = SHA-256(k || s), IV = first 16 bytes of SHA-256(s) (the data scheme). */
static int deriveDataKey(JNIEnv *env, jbyteArray dK, jbyteArray dS,
                         unsigned char key[32], unsigned char iv[IV_LEN])
{
    unsigned char digest[32];
    int ok = 0;
    jsize kLen = (*env)->GetArrayLength(env, dK);
    jsize sLen = (*env)->GetArrayLength(env, dS);
    jbyte *k = (*env)->GetByteArrayElements(env, dK, NULL);
    jbyte *s = (*env)->GetByteArrayElements(env, dS, NULL);
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    if (k != NULL && s != NULL && md != NULL
            && EVP_DigestInit_ex(md, EVP_sha256(), NULL) == 1
            && EVP_DigestUpdate(md, k, kLen) == 1
            && EVP_DigestUpdate(md, s, sLen) == 1
            && EVP_DigestFinal_ex(md, key, NULL) == 1
            && sha256((unsigned char *) s, sLen, digest)) {
        memcpy(iv, digest, IV_LEN);
        ok = 1;
    }
    EVP_MD_CTX_free(md);
    if (k != NULL)
        (*env)->ReleaseByteArrayElements(env, dK, k, JNI_ABORT);
    if (s != NULL)
        (*env)->ReleaseByteArrayElements(env, dS, s, JNI_ABORT);
    return ok;
}

/* AES-256-CBC with PKCS#7 padding; returns a malloc'd buffer, or NULL on failure. */
static unsigned char *cbcDecrypt(const unsigned char key[32], const unsigned char iv[IV_LEN],
                                 const unsigned char *in, int inLen, int *outLen)
{
    int len = 0, finalLen = 0;
    unsigned char *out = malloc((size_t) inLen + IV_LEN);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    if (out == NULL || ctx == NULL
            || EVP_DecryptInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv) != 1
            || EVP_DecryptUpdate(ctx, out, &len, in, inLen) != 1
            || EVP_DecryptFinal_ex(ctx, out + len, &finalLen) != 1) {
        free(out);
        out = NULL;
    } else {
        *outLen = len + finalLen;
    }
    EVP_CIPHER_CTX_free(ctx);
    return out;
}

static jbyteArray toByteArray(JNIEnv *env, const unsigned char *buf, int len)
{
    jbyteArray result = (*env)->NewByteArray(env, len);
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) buf);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_telbevex_cloudz_crypto_RijndaelCrypt_decryptKey(JNIEnv *env, jobject thiz,
                                                         jbyteArray key, jbyteArray encryptedKey)
{
    unsigned char aesKey[32];
    unsigned char *plain = NULL;
    int plainLen = 0;
    jbyteArray result = NULL;
    jsize keyLen, encLen;
    jbyte *k, *enc;

    if (key == NULL || encryptedKey == NULL) {
        throwFailure(env, "decryptKey: missing key");
        return NULL;
    }
    keyLen = (*env)->GetArrayLength(env, key);
    encLen = (*env)->GetArrayLength(env, encryptedKey);
    k = (*env)->GetByteArrayElements(env, key, NULL);
    enc = (*env)->GetByteArrayElements(env, encryptedKey, NULL);
    if (k != NULL && enc != NULL && encLen > IV_LEN
            && sha256((unsigned char *) k, keyLen, aesKey)) {
        plain = cbcDecrypt(aesKey, (unsigned char *) enc,
                           (unsigned char *) enc + IV_LEN, encLen - IV_LEN, &plainLen);
    }
    if (k != NULL)
        (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    if (enc != NULL)
        (*env)->ReleaseByteArrayElements(env, encryptedKey, enc, JNI_ABORT);

    if (plain == NULL) {
        throwFailure(env, "decryptKey: decryption failed");
        return NULL;
    }
    result = toByteArray(env, plain, plainLen);
    OPENSSL_cleanse(plain, plainLen);
    free(plain);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_telbevex_cloudz_crypto_RijndaelCrypt_decryptData(JNIEnv *env, jobject thiz,
                                                          jbyteArray buffer, jbyteArray dK, jbyteArray dS)
{
    unsigned char key[32], iv[IV_LEN];
    unsigned char *plain = NULL;
    int plainLen = 0;
    jbyteArray result;
    jsize bufLen;
    jbyte *buf;

    if (buffer == NULL || dK == NULL || dS == NULL || !deriveDataKey(env, dK, dS, key, iv)) {
        throwFailure(env, "decryptData: missing key");
        return NULL;
    }
    bufLen = (*env)->GetArrayLength(env, buffer);
    buf = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (buf != NULL) {
        plain = cbcDecrypt(key, iv, (unsigned char *) buf, bufLen, &plainLen);
        (*env)->ReleaseByteArrayElements(env, buffer, buf, JNI_ABORT);
    }
    if (plain == NULL) {
        throwFailure(env, "decryptData: decryption failed");
        return NULL;
    }
    result = toByteArray(env, plain, plainLen);
    free(plain);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_telbevex_cloudz_crypto_RijndaelCrypt_decryptFile(JNIEnv *env, jobject thiz,
                                                          jstring encryptedFileLocation,
                                                          jstring decryptedFileLocation,
                                                          jlong filesize, jbyteArray dK, jbyteArray dS)
{
    unsigned char key[32], iv[IV_LEN];
    unsigned char in[CHUNK], out[CHUNK + IV_LEN];
    const char *encPath = NULL, *decPath = NULL;
    FILE *fin = NULL, *fout = NULL;
    EVP_CIPHER_CTX *ctx = NULL;
    jlong remaining = filesize;
    int outLen, ok = 0;

    if (encryptedFileLocation == NULL || decryptedFileLocation == NULL
            || dK == NULL || dS == NULL || filesize < 0 || !deriveDataKey(env, dK, dS, key, iv))
        return 0;
    encPath = (*env)->GetStringUTFChars(env, encryptedFileLocation, NULL);
    decPath = (*env)->GetStringUTFChars(env, decryptedFileLocation, NULL);
    if (encPath == NULL || decPath == NULL)
        goto done;
    fin = fopen(encPath, "rb");
    if (fin == NULL)
        goto done;
    fout = fopen(decPath, "wb");
    if (fout == NULL)
        goto done;
    ctx = EVP_CIPHER_CTX_new();
    if (ctx == NULL || EVP_DecryptInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv) != 1)
        goto done;

    while (remaining > 0) {
        size_t want = remaining < CHUNK ? (size_t) remaining : CHUNK;
        size_t got = fread(in, 1, want, fin);
        if (got == 0)
            goto done;
        remaining -= got;
        if (EVP_DecryptUpdate(ctx, out, &outLen, in, (int) got) != 1
                || fwrite(out, 1, outLen, fout) != (size_t) outLen)
            goto done;
    }
    if (EVP_DecryptFinal_ex(ctx, out, &outLen) != 1
            || fwrite(out, 1, outLen, fout) != (size_t) outLen)
        goto done;
    ok = 1;

done:
    EVP_CIPHER_CTX_free(ctx);
    if (fin != NULL)
        fclose(fin);
    if (fout != NULL) {
        if (fclose(fout) != 0)
            ok = 0;
        if (!ok)
            remove(decPath);
    }
    if (encPath != NULL)
        (*env)->ReleaseStringUTFChars(env, encryptedFileLocation, encPath);
    if (decPath != NULL)
        (*env)->ReleaseStringUTFChars(env, decryptedFileLocation, decPath);
    return ok ? 1 : 0;
}
