/*
 * Encrypts and decrypts bytes and strings with triple DES keyed from the passphrase llave.
 * obtieneCipher hashes llave with MD5, stretches the digest to a 24-byte DESede key and returns a
 * fresh cipher set for one direction. cifra and descifra each run one doFinal on such a cipher,
 * and the String variants wrap this in UTF-8 conversion and Base64. The static cifrar and
 * descifrar helpers use a shared instance built with the default key, and on any exception they
 * return the caller's fallback instead of throwing.
 */
package zaldetra.utils;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

public class Cifrar {
    private static final Cifrar CIFRAR = new Cifrar();
    private static final Charset CHARSET = Charset.forName("UTF-8");
    
    public final String llave;
    
    public Cifrar(String llave) {
        this.llave = llave;
    }
    
    public Cifrar() {
        this("CHANGE_ME");
    }
    
    public static byte[] bytes(String text) {
        return text.getBytes(CHARSET);
    }
    
    public static String str(byte[] bytes) {
        return new String(bytes, CHARSET);
    }
    
    public Cipher obtieneCipher(boolean paraCifrar) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digestOfPassword = md.digest(bytes(llave));
        // The MD5 digest is 16 bytes, and Arrays.copyOf zero-pads it to the 24 bytes a DESede key
        // needs.
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

        Key key = new SecretKeySpec(keyBytes, "DESede");
        // With no mode or padding named, the provider's default transformation applies. A new
        // Cipher is built on every call, so no instance is shared between calls.
        Cipher aes = Cipher.getInstance("DESede");
        if(paraCifrar){
          aes.init(Cipher.ENCRYPT_MODE, key);
        }else{
          aes.init(Cipher.DECRYPT_MODE, key);
        }
        return aes;
    }

    public byte[] cifra(byte[] sinCifrar) throws Exception {
        final Cipher aes = obtieneCipher(true);
        final byte[] cifrado = aes.doFinal(sinCifrar);
        return cifrado;
    }

    public byte[] descifra(byte[] cifrado) throws Exception {
        final Cipher aes = obtieneCipher(false);
        final byte[] bytes = aes.doFinal(cifrado);
        return bytes;
    }
    
    public String cifraString(String sinCifrar) throws Exception {
        final byte[] bytes = bytes(sinCifrar);
        final byte[] cifrado = cifra(bytes);
        // descifraString reverses these steps in the opposite order: Base64 decode, then decrypt,
        // then UTF-8 decode.
        return Base64.getEncoder().encodeToString(cifrado);
    }
    
    public String descifraString(String cifrado) throws Exception {
        final byte[] bytes = Base64.getDecoder().decode(cifrado);
        final byte[] data = descifra(bytes);
        return str(data);
    }

    public static Cifrar getInstance() {
        return CIFRAR;
    }
    
    /**
     * Any failure, such as bad Base64, a wrong key or a padding error, is logged and turned into
     * defaultVal, so a caller can only detect failure by comparing against that value.
     */
    public static String cifrar(String sinCifrar, String defaultVal) {
        try {
            Log.d("cifrando");
            return Cifrar.getInstance().cifraString(sinCifrar);
        } catch (Exception e) {
            Log.e(e);
            return defaultVal;
        }
    }
    
    public static String descifrar(String cifrado, String defaultVal) {
        try {
            Log.d("descifrando='" + cifrado + "'");
            return Cifrar.getInstance().descifraString(cifrado);
        } catch (Exception e) {
            Log.e(e);
            return defaultVal;
        }
    }

    /**
     * Each sample is round-tripped: it is encrypted and printed, then the printed text is
     * decrypted and printed. Because defaultVal is the input itself, a failing step prints its
     * input unchanged.
     */
    public static void main(String ...args) throws Exception {
        String[] textos = {
            "00:00:5E:00:53:01,b,",
        };
        
        for (String texto : textos) {
            texto = cifrar(texto, texto);
            System.out.println(texto);
            texto = descifrar(texto, texto);
            System.out.println(texto);
            System.out.println("--");
        }
    }
}
