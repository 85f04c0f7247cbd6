/*
 * Verifies a purchase's signed JSON against an RSA public key. verifyPurchase rejects empty
 * inputs, builds the key through generatePublicKey, Base64-decodes the signature, and checks it
 * with SHA1withRSA over the UTF-8 bytes of the data. A bad signature or a verification error gives
 * false, with a warning logged. An unreadable key raises IOException, and a missing algorithm
 * raises a RuntimeException.
 */
package com.daldarel.iab;

import android.text.TextUtils;
import android.util.Base64;

import com.daldarel.util.Logger;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by Google Play with the app's licence key
 * (SHA1withRSA over the JSON, key and signature in Base64).
 */
public class Security {
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @throws IOException when the key cannot be read as an X.509 RSA public key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Logger.logWarning(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        // The key is built before the signature is decoded, so an unreadable key throws
        // IOException even when the signature is malformed too.
        PublicKey key = generatePublicKey(base64PublicKey);
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Logger.logWarning(TAG, "Base64 decoding of the signature failed.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // getBytes with a charset name can throw UnsupportedEncodingException, which is an
            // IOException and leaves through the method's throws clause.
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(signatureBytes)) {
                Logger.logWarning(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // An absent algorithm is rethrown unchecked instead of answering false, so callers
            // never read it as a rejected purchase.
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Logger.logWarning(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Logger.logWarning(TAG, "Signature exception.");
        }
        // Reached only after an InvalidKeyException or SignatureException has been logged.
        return false;
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
    }
}
