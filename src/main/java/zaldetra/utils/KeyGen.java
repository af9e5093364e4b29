/*
 * Holds the license-key check as a singleton. setKey stores the expected key, a device id
 * encrypted with a default-keyed Cifrar. errors checks the saved AppPref record for version,
 * expiry and key, in that order, and returns the first problem or null. activate fills AppPref
 * with the license data, checks it through errors and only then saves, while deactivate clears the
 * saved key.
 */
package zaldetra.utils;

import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Strings;

import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;

public class KeyGen {
    private static final KeyGen INSTANCIA = new KeyGen();
    
    private final Cifrar cifrar;
    
    /**
     * This stays null until setKey is called, and until then isEncryptedKey returns false for
     * every input.
     */
    private String encryptedKey;
    
    private KeyGen() {
        this.cifrar = new Cifrar();
    }
    
    public static KeyGen get() {
        return INSTANCIA;
    }
    
    public void setKey(String key) throws Exception {
        Log.d("KeyGen.setKey");
        this.encryptedKey = key(key);
    }
    
    /**
     * Takes the characters before the first dot as the major number, so "2.2.2" gives 2 and "10"
     * gives 10. An empty or null version gives -1, and -1 is also the fallback passed to
     * Convert.toInt.
     */
    private static int nversion(String version) {
        if (Strings.isEmpty(version)) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : version.toCharArray()) {
            if (c == '.') {
                break;
            }
            sb.append(c);
        }
        return Convert.toInt(sb, -1);
    }
    
    public String errors() {
        AppPref regedit = AppPref.get();
        int rversion = nversion(regedit.versionAct);
        int tversion = nversion("2.2.2");
        // Only major numbers are compared, so a saved "2.9" passes the check while "3.0" fails it.
        if (rversion != tversion) {
            return "The '" + tversion + "' version is not compatible with the '" + rversion + "'";
        }
        if(!regedit.vigente()) {
            return "The software has expired";
        }
        if (!isEncryptedKey(regedit.key)) {
            return Lang.get("codigo_incorrecto");
        }
        return null;
    }
    
    public boolean llave_activa() {
        return errors() == null;
    }
    
    /**
     * Demo is consulted only when the license check fails.
     */
    public boolean puedeProbar() throws Exception {
        if(llave_activa()) {
            return true;
        }
        Demo prueba = Demo.get();
        return prueba.puedeProbar();
    }
    
    public boolean isEncryptedKey(String encrypted) {
        if(Strings.isEmpty(encrypted)) {
            return false;
        }
        if (Strings.isEmpty(encryptedKey)) {
            return false;
        }
        try {
            // The two values are decrypted and compared as plaintexts. Any decryption error prints
            // a stack trace and gives false.
            String key1 = cifrar.descifraString(encryptedKey);
            String key2 = cifrar.descifraString(encrypted);
            return key1.equals(key2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String key(String deviceId) throws Exception {
        return cifrar.cifraString(deviceId);
    }

    public void activate(String license, String email, int activaciones, Date expireAt) throws Exception {
        Log.d("AppPref.activate");
        final AppPref appPref = AppPref.get();
        final String encryptedDeviceId = key(appPref.deviceId);
        // setKey must already have been called with this same device id, or activation throws "The
        // device id is incorrect".
        if (isEncryptedKey(encryptedDeviceId)) {
            // The fields are set before errors runs so it checks the new values. If it reports a
            // problem, the in-memory AppPref keeps those values, but guardarOrFail is not reached.
            appPref.versionAct = "2.2.2";
            appPref.fecha_inicio = Calendar.getInstance().getTimeInMillis();
            appPref.fecha_fin = expireAt.getTime();
            appPref.codAct = license.trim();
            appPref.emailCli = email.trim();
            appPref.activaciones = activaciones;
            appPref.key = encryptedDeviceId;
            String errors = errors();
            if (errors != null) {
                throw new Exception(errors);
            }
            appPref.guardarOrFail();
        } else {
            throw new Exception("The device id is incorrect");
        }
    }
    
    public void deactivate() throws Exception {
        final AppPref appPref = AppPref.get();
        // An empty key makes isEncryptedKey return false, so errors reports an incorrect code and
        // llave_activa becomes false.
        appPref.key = "";
        appPref.guardarOrFail();
    }
}
