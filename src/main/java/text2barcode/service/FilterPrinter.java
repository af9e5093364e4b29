package text2barcode.service;

import com.dalvitro.sdk.printer.desktop.DriverPrinter;
import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.util.List;

import text2barcode.storage.AppData;

/**
 * Driver printers offered by the Web API, filtered by its printer filter:
 * comma separated words, one must be in the printer name (case-insensitive); empty = all.
 */
public class FilterPrinter
{
	public static List<DriverPrinter> getPrinters()
	{
		List<DriverPrinter> printers = DriverPrinterUtils.getPrinters();
		String filter = AppData.get().webFilterPrinter;
		if (filter == null || filter.isBlank())
			return printers;
		List<String> words = List.of(filter.toLowerCase().split(","));
		printers.removeIf(p -> words.stream().noneMatch(w -> !w.isBlank() && p.name().toLowerCase().contains(w.trim())));
		return printers;
	}
}
