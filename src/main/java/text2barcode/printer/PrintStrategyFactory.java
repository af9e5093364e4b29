/*
 * Maps a template's printer mode to one shared strategy instance, so every call for the same mode
 * gets the same object.
 */
package text2barcode.printer;

import java.util.HashMap;
import java.util.Map;

import text2barcode.app.template.T2bTemplate;

public class PrintStrategyFactory {

    private static final Map<Integer, PrintStrategy> strategyMap = new HashMap<>();
    private static final PrintStrategy defaultStrategy = new GenericPrintStrategy();

    // keys are the template's printer modes
    static {
        strategyMap.put(T2bTemplate.PrinterMode.RECEIPT_MODE, new EscPosPrintStrategy());
        strategyMap.put(T2bTemplate.PrinterMode.LABEL_MODE, new ZplPrintStrategy());
        strategyMap.put(T2bTemplate.PrinterMode.NONE, defaultStrategy);
    }

    public static PrintStrategy createStrategy(T2bTemplate template) {
        // The NONE mode and any unregistered mode both yield the generic instance, so a non-null
        // template never gets null back.
        return strategyMap.getOrDefault(template.printerMode, defaultStrategy);
    }
}
