package zaldetra.utils;

import java.io.File;
import java.util.List;

import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

/**
 * Esta clase contiene metodos para obtener informacion del
 * hardware instalado en la computadora.
 *
 */
public class SysInfo {
	private static SysInfo instance;
 
	public String product, manufacturer, serialnumber, version;

	private SysInfo() {
		try {
			load();
		} catch (Exception ex) {
			Log.e(ex);
		}
	}
 
	public static SysInfo get() {
		if (instance == null)
			instance = new SysInfo();
		return instance;
	}

	/**
	 * Ejecuta un comando de la consola.
	 * @param args comando con sus parametros, 
	 * 	puede ir en un solo arreglo o cada uno en un elemento los parametros
	 * @return resultado del comando
	 * @throws Exception 
	 */
	public static List<String> terminal(Object... args) throws Exception{
		Process p = Sys.terminal(args);
	 	String lines = Utils.readLines(p);
	 	return Strings.splitNonRegex(lines, System.getProperty("line.separator"), false);
	}
	
	public String wmic(String type,String name) throws Exception{
		List<String> split = terminal("wmic",type,"get",name);
		return 2 < split.size() ? split.get(2).trim() : "";
	}
 
	public void loadWin() throws Exception {
		product       = wmic("baseboard", "product");
		manufacturer  = wmic("baseboard", "manufacturer");
		version       = wmic("baseboard", "version");
		serialnumber  = getDeviceIdForWin();
	}
	
	public static boolean is_valid_sn_win(String sn){
		if(Strings.isEmpty(sn) || sn.length() <= 4) return false;
		
		if(sn.equals("00000000")) return false;
		if(sn.equals("NONE")) return false;
		if(sn.contains("DEFAULTSTRING")) return false;
		
		return true;
	}
	
	/**
	 * Metodo que obtiene un codigo que siempre va ser el mismo en una PC.
	 * La forma en que funciona es la siguiente:
	 * Primer intento: si existe el archivo cifrado "sn" (o en su defecto "d") en el directorio
	 *    secreto de Application Data, se descifra y se regresa el valor.
	 * Segundo intento: consultar por SN (serial number) de la tarjeta madre; si es valido
	 *    se cifra, se guarda en "sn" y se regresa.
	 * Tercer intento: generar una sn del momento, cifrarla y guardarla en "d".
	 * @return Numero especial de la PC de acuerdo a lo explicado arriba.
	 * @throws Exception 
	 */
	private synchronized String getDeviceIdForWin() throws Exception{
		try {
			File godWin = FileManager.file(FileManager.secretDir(FileManager.appData()), "sn");
			File fakeWin = FileManager.file(FileManager.secretDir(FileManager.appData()), "d");
			
			if (godWin.exists()) {
				Log.d("SysInfo.getDeviceIdForWin: %s", godWin);
				return Cifrar.descifrar(FileManager.read(godWin), null);
			} else if (fakeWin.exists()) {
				Log.d("SysInfo.getDeviceIdForWin: %s", fakeWin);
				return Cifrar.descifrar(FileManager.read(fakeWin), null);
			} else {
				String sn = wmic("baseboard", "serialnumber");
				if (is_valid_sn_win(sn)) {
					FileManager.write(godWin, Cifrar.cifrar(sn, null));
					return sn;
				} else {
					String uuid = "W-" + Long.toHexString(System.currentTimeMillis());
					uuid = uuid.toUpperCase();
					FileManager.write(fakeWin, Cifrar.cifrar(uuid, null));
					return uuid;
				}
			}
		} catch (Exception e) {
			throw new Exception("failed to generate device id");
		}
	}

	public void loadMac() throws Exception {
		List<String> split = terminal("system_profiler", "SPHardwareDataType");
		for (String line : split) {
			String sTrim = line.trim();
			if (Strings.isEmpty(sTrim)) continue;
			String[] args = sTrim.split(":");
			if (args.length < 2) continue;
			String key = args[0];
			String val = args[1];
			if (key.equalsIgnoreCase("Model Name"       )) product = Strings.trim(val);
			if (key.equalsIgnoreCase("Model Identifier" )) manufacturer = Strings.trim(val);
			if (key.equalsIgnoreCase("Serial Number (system)")) serialnumber = Strings.trim(val);
		}
	}
	
	public void load() throws Exception {
		if (SystemUtils.IS_OS_WINDOWS) {
			loadWin();
		} else if (SystemUtils.IS_OS_MAC) {
			loadMac();
		} else if (SystemUtils.IS_OS_LINUX) {
			serialnumber = Strings.trim(FileManager.read(new File("/etc/machine-id")));
		}
	}
	
	public String label() {
		
		return new StringBuilder("[") 
			.append(manufacturer)
			.append("][")
			.append(product)
			.append("][")
			.append(serialnumber)
			.append("]")
			.toString();
	}
 
	@Override
 	public String toString() {
 		return "Wmic{product=" + product + ", manufacturer=" + manufacturer + ", serialnumber=" + serialnumber + ", version=" + version + '}';
 	}
	
	public static void main(String[] arguments) {
		SysInfo wmic = new SysInfo();
		System.out.println(wmic);
	}
	
}
