package com.dalvitro.sdk.printer.desktop;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;

public class DriverPrinterUtils
{
	/* IMPRESORAS INSTALADAS EN EL SISTEMA */
	public static List<DriverPrinter> getPrinters()
	{
		List<DriverPrinter> printers = new ArrayList<>();
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
			printers.add(new DriverPrinter(service));
		return printers;
	}
	/* LLENA EL COMBO CON LOS NOMBRES DE LAS IMPRESORAS */
	public static void fill(JComboBox<? super String> combo)
	{
		combo.removeAllItems();
		for (DriverPrinter printer : getPrinters())
			combo.addItem(printer.name());
	}
}
