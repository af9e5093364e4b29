package text2barcode.utils;

import zaldetra.utils.Cifrar;

/**
 * Cifrado del id del equipo guardado en AppData (Cifrar de zaldetra).
 */
public final class Crypto {

    private static final Crypto INSTANCE = new Crypto();

    private final Cifrar cifrar = Cifrar.getInstance();

    private Crypto() {
    }

    public static Crypto get() {
        return INSTANCE;
    }

    public String cifra(String text) throws Exception {
        return cifrar.cifraString(text);
    }

    public String descifra(String text) throws Exception {
        return cifrar.descifraString(text);
    }
}
