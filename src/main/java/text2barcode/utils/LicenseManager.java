/*
 * Decides whether the license activation stored in AppData is usable, and writes or clears it.
 * errors() runs three checks in order and returns the first failure message, or null. The checks
 * are the same major version as "5.1.21", AppData.vigente(), and a stored key that decrypts back
 * to the device id. isActiveKey and canTry build on errors(). saveActivation fills AppData and
 * re-runs the checks before persisting, while removeActivation blanks the key so the third check
 * fails.
 */
package text2barcode.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.storage.AppData;
import text2barcode.storage.AppDemo;

public class LicenseManager {
   
	private final static LicenseManager INSTANCE = new LicenseManager();
	
	private final Crypto crypto = Crypto.get();
	private final AppData appData = AppData.get();
	
	private LicenseManager() { }
	
	public static LicenseManager get() {
		return INSTANCE;
	}
	
	/**
	 * Keeps the characters before the first dot and converts them, with -1 as the fallback given
	 * to Convert.toInt; "5.1.21" gives 5, and an empty or null version gives -1.
	 */
	private static int nversion(String version) {
		if(Strings.isEmpty(version)) return -1;
		StringBuilder sb = new StringBuilder();
		for(char c: version.toCharArray()) {
			if(c == '.') break;
			sb.append(c);
		}
		return Convert.toInt(sb, -1);
	}
	
	public String errors() {
		int rversion = nversion(appData.versionAct);
		// Only major numbers are compared, so any stored 5.x version passes.
		int tversion = nversion("5.1.21");
		if(rversion != tversion) {
			return "The '"+tversion+"' version is not compatible with the '"+rversion+"'";
		}
		if(!appData.vigente()) {
			return "The software has expired";
		}
		if(!isMatchEncryptedKey(appData.encryptedKey)) {
			return Lang.get("validation.code.incorrect");
		}
		return null;
	}
	
	public boolean isActiveKey() {
		return errors() == null;
	}
	
	/**
	 * The trial is consulted only when the key is not active; any exception while reading it is
	 * logged and counts as no trial.
	 */
	public boolean canTry() {
		if(isActiveKey()) return true;
		try {
			AppDemo demo = AppDemo.get();
			return demo.isTrialValid();
		} catch(Exception e) {
			Log.e(e);
		}
		return false;
	}
	
	/**
	 * Both the stored key and the device id must be non-empty; the key passed through
	 * crypto.descifra must equal the device id exactly, and any exception counts as no match.
	 */
	private boolean isMatchEncryptedKey(String encryptedDeviceId) {
		if(encryptedDeviceId == null || encryptedDeviceId.isEmpty())
			return false;
		
		String decryptedDeviceId = appData.deviceId;
		if(decryptedDeviceId == null || decryptedDeviceId.isEmpty()) 
			return false;
		
		try {			
			String decryptedKey = crypto.descifra(encryptedDeviceId);
			return decryptedDeviceId.equals(decryptedKey);
			
		} catch(Exception e) {
			Log.e(e);
			return false;
		}
	}
	
	private String encryptedKey(String deviceId) throws Exception {
		return crypto.cifra(deviceId);
	}
	
	public void saveActivation(final String licenseKey, String email, Date expireAt) throws Exception  {
		Log.d("AppLicense.saveActivation");
		
		String encryptedKey = encryptedKey(appData.deviceId);
		
		if(!isMatchEncryptedKey(encryptedKey)) {
			throw new Exception("The device id is incorrect");
		}
		
		// These fields change AppData in memory before errors() runs, so a failure there throws
		// with the values still set but not saved by guardarOrFail.
		appData.versionAct = "5.1.21";
		appData.startDate = Calendar.getInstance().getTimeInMillis();
		appData.endDate = expireAt.getTime();
		appData.licenseKey = licenseKey.trim();
		appData.emailCli = email.trim();
		appData.encryptedKey = encryptedKey;
		
		String errors = errors();
		if(errors != null) {
			throw new Exception(errors);
		}
		
		appData.guardarOrFail(); //salvar el objeto configuracion
	}
	
	/**
	 * With an empty key, isMatchEncryptedKey returns false and errors() reports the incorrect-code
	 * message.
	 */
	public void removeActivation() throws Exception {
		Log.d("AppLicense.removeActivation");
		
		appData.encryptedKey = ""; // invalidar el registro
		appData.guardarOrFail(); //guardar el objeto configuracion
	}
	
	/**
	 * True when the end date, in the system time zone, falls between today and today plus 15 days
	 * inclusive: 15 days ahead gives true, 16 days ahead or yesterday gives false.
	 */
	public boolean isWithinNext15Days() {
		LocalDate dateToValidate = Instant.ofEpochMilli(appData.endDate).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        LocalDate todayPlus14Days = today.plusDays(15);
		return !dateToValidate.isBefore(today) && (dateToValidate.isBefore(todayPlus14Days) || dateToValidate.isEqual(todayPlus14Days));
	}
	
	/**
	 * Input must not be null; "ABCDE-FGHIJ-KLMNO-PQRST" strips to 20 characters and passes.
	 */
	public static boolean validarLongitudLicense(String input) {
        // Eliminar espacios en blanco y símbolos del texto ingresado
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");

        // Verificar si la longitud es exactamente 20
        return alphanumeric.length() == 20;
	}
	
	public static boolean validarLongitudSubscription(String input) {
        // Eliminar espacios en blanco y símbolos del texto ingresado
        String alphanumeric = input.trim().replaceAll("[^a-zA-Z0-9]", "");

        // Verificar si la longitud es exactamente 25
        return alphanumeric.length() == 25;
	}
	
}
