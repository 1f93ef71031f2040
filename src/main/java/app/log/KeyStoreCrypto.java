/*
 * Singleton around an RSA key pair in the Android Keystore, with the app's package name as the
 * alias, that turns strings into Base64 RSA ciphertext and back. initialize must run first: it
 * generates the pair when the alias is absent and caches the entry that both encrypt and decrypt
 * read. Both use RSA/ECB/PKCS1Padding and return null on the listed crypto or encoding exceptions.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyStoreCrypto {
    private final String providerName = "AndroidKeyStore";
    private final int version = Build.VERSION_CODES.N_MR1;
    /**
     * Set only by initialize; while it is unset, the key lookups in encrypt and decrypt throw
     * NullPointerException, which neither method catches.
     */
    private KeyStore.Entry entry;

    public static KeyStoreCrypto getInstance() {
        return Holder.instance;
    }

    /**
     * Creates a 2048-bit RSA pair with exponent F4 (65537) inside AndroidKeyStore; the provider
     * stores it under alias, so the returned KeyPair is not kept.
     */
    private void generateKey(String alias) {
        try {

            KeyPairGenerator keyGen;

            keyGen = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    providerName
            );

            KeyGenParameterSpec params =
                    new KeyGenParameterSpec.Builder(alias,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setDigests(KeyProperties.DIGEST_SHA512, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA256)
                            .setUserAuthenticationRequired(false).build();

            keyGen.initialize(params);
            keyGen.generateKeyPair();
        } catch(GeneralSecurityException e){
            // key generation failed; no key pair is created
        }
    }

    /**
     * Reverses encrypt by Base64-decoding the input's bytes and then decrypting them with the
     * private key.
     */
    public String decrypt(String encrypted){
        String decrypted = encrypted;

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            byte[] enc = encrypted.getBytes("UTF-8");
            enc = Base64.decode(enc, Base64.DEFAULT);
            byte[] decr = cipher.doFinal(enc);
            decrypted = new String(decr);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException e) {
            decrypted = null;
        }
        return decrypted;
    }

    /**
     * A 2048-bit key with PKCS1 padding fits at most 256 - 11 = 245 plaintext bytes, so longer
     * UTF-8 input throws IllegalBlockSizeException and yields null; input that fits gives 256
     * ciphertext bytes, Base64-encoded with DEFAULT line breaks.
     */
    public String encrypt(String pref){
        String encoded = pref;

        try {
            byte[] dec = pref.getBytes("UTF-8");

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey());
            byte[] enc = cipher.doFinal(dec);
            byte[] encoded_array = Base64.encode(enc, Base64.DEFAULT);
            encoded = new String(encoded_array);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            encoded = null;
        }

        return encoded;
    }

    public void initialize(Context context) {
        try {
            KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded, with a null parameter, before any alias query.
            keystore.load(null);

            if (!keystore.containsAlias(context.getPackageName()))
                generateKey(context.getPackageName());

            // On later calls the existing alias is found and the same entry is read again.
            entry = keystore.getEntry(context.getPackageName(), null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException e) {
            // key store unavailable; entry stays unset
        }
    }

    private KeyStoreCrypto(){}

    /**
     * The instance is built once, when Holder is first initialized on the first getInstance call,
     * and the JVM's class initialization keeps that safe across threads.
     */
    private static abstract class Holder {
        static final KeyStoreCrypto instance = new KeyStoreCrypto();
    }

}
