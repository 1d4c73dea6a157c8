/*
 * Prints a stored file on a printer attached to the server and records the outcome on its PrintJob
 * row. submitJob picks the first print service whose name contains the requested printer name,
 * then routes by extension. PDFs are rendered with PDFBox through a java.awt PrinterJob. On
 * Windows, other files go through the desktop print action while the system default printer is
 * switched for the duration. Elsewhere, Office formats are rejected and everything else is sent as
 * a raw autosensed stream. On success the job is reloaded and marked completed; on error it is
 * reloaded, marked failed with the message, and the exception is rethrown.
 */
package com.draradex.noms.distribution;

import com.draradex.core.helpers.OSValidator;
import com.draradex.noms.app.helpers.NOMSFile;

import java.awt.Desktop;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

import models.print.CloudPrinter;
import models.print.PrintJob;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This distribution to print Files from Server side
 * It will load the connected printers and searches for the wanted one
 */
public class ServerPrinting {

	/**
	 * Play's logger always receives messages; the slf4j logger given to submitJob may be null and
	 * is checked before each use.
	 */
	private final static play.Logger.ALogger playlogger = play.Logger.of(ServerPrinting.class);

	public boolean submitJob(NOMSFile printFile, CloudPrinter printer, PrintJob job, String password, org.slf4j.Logger logger) throws Exception {
		try {
			playlogger.info("Printing file: " + printFile.getFullPath() + " Job started ...");
			if (logger != null)
				logger.info("ServerPrinting - Printing file: " + printFile.getFullPath() + " Job started ...");

			if (!printFile.checkFileExists()) {
				throw new Exception("ServerPrinting - File: " + printFile.getFullPath() + ", doesn't exists!");
			}
			playlogger.info("Creating file stream ...");
			if (logger != null)
				logger.info("ServerPrinting - Creating file stream ...");
			// The stream is opened before the printer lookup and is closed when this block exits
			// on every path, including the desktop route that does not read it.
			try (FileInputStream psStream = new FileInputStream(printFile.getFullPath())) {
				PrintService myPrinter = getServicePrinter(printer.getName());
				if (myPrinter == null) {
					throw new Exception("no printer services found!");
				}
				String fileExt = printFile.getExt();
				playlogger.info("Found the printer: " + myPrinter.getName() + ".");
				if (logger != null)
					logger.info("ServerPrinting - Found the printer: " + myPrinter.getName() + ".");

				if (fileExt.equals("pdf")) {
					playlogger.info("Printing pdf file ...");
					if (logger != null)
						logger.info("ServerPrinting - Printing pdf file ...");
					// Selects the KCMS colour management provider for Java2D; the property is
					// process-wide and stays set after this call.
					System.setProperty("sun.java2d.cmm",
							"sun.java2d.cmm.kcms.KcmsServiceProvider");

					PrinterJob printJob = PrinterJob.getPrinterJob();
					printJob.setPrintService(myPrinter);
					printJob.setJobName(
							printFile.getFileName()
					);
					printJob.setCopies(
							job.getCopies()
					);

					// The PDF document is closed once print() returns; the underlying file stream
					// is closed by the outer try afterwards.
					try (PDDocument doc = openPdfStream(psStream, password, logger);) {
						printJob.setPageable(new PDFPageable(doc));
						printJob.print();
					}

				} else if (OSValidator.isWindows()) {
					playlogger.info("Printing using desktop ...");
					if (logger != null)
						logger.info("ServerPrinting - Printing using desktop ...");
					desktopPrintFile(myPrinter, printFile, logger);
				} else if (
						fileExt.equals("xls") ||
								fileExt.equals("xlsx") ||
								fileExt.equals("doc") ||
								fileExt.equals("docx")
				) {
					throw new Exception("Printing " + fileExt + " type on server is not supported.");
				} else {
					playlogger.info("Printing default file ...");
					if (logger != null)
						logger.info("ServerPrinting - Printing default file ...");

					PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
					// AUTOSENSE leaves format detection to the print service; the data is the same
					// stream opened above.
					Doc myDoc = new SimpleDoc(psStream, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
					DocPrintJob doc = myPrinter.createPrintJob();

					aset.add(new JobName(printFile.getFileName(), null));
					aset.add(new Copies(job.getCopies()));
					doc.print(myDoc, aset);

				}
				// The row is reloaded by id before updating, and the page count is set to the
				// number of copies requested.
				job = PrintJob.getbyid(job.getId());
				job.setMessage("");
				job.setTitle("");
				job.setNumberOfPages(job.getCopies());
				job.setStatus("completed");
				job.save();

				if (logger != null)
					logger.info("ServerPrinting - Finished printing file: " + printFile.getFullPath() + ".");
			}
			return true;
		} catch (Exception ex) {
			playlogger.error("PrintJob: '" + job.getId() + "' - " + ex.getMessage(), ex);
			if (logger != null)
				logger.error("ServerPrinting - PrintJob: '" + job.getId() + "'", ex);
			// The failure is recorded on a freshly loaded row before the original exception is
			// rethrown to the caller.
			job = PrintJob.getbyid(job.getId());
			job.setStatus("failed");
			job.setMessage(ex.getMessage());
			job.save();

			throw ex;
		}
	}

	private PDDocument openPdfStream(FileInputStream psStream, String password, org.slf4j.Logger logger) throws IOException {
		// A null or empty password loads the PDF without decryption; any other value is passed to
		// PDFBox as the document password.
		if (password == null || password.isEmpty()) {
			return PDDocument.load(psStream);
		} else {
			if (logger != null)
				logger.info("ServerPrinting - Loaded pdf with a password ...");
			else
				playlogger.info("Loading pdf with a password ...");

			return PDDocument.load(psStream, password);
		}
	}

	@NotNull
	public static List<PrintService> getPrinterServiceNameList() {
		// Returns every print service known to java.awt printing, without filtering by document
		// format.
		return Arrays.asList(PrinterJob.lookupPrintServices());
	}

	@Nullable
	private PrintService getServicePrinter(String printerName) {

		PrintService[] ps = null;
		DocFlavor psInFormat = DocFlavor.INPUT_STREAM.AUTOSENSE;
		// Only services that accept an autosensed input stream are searched, and matching is by
		// substring: "HP" matches "HP LaserJet" as well as "Office HP", and the first one in
		// lookup order wins.
		ps = PrintServiceLookup.lookupPrintServices(psInFormat, new HashPrintRequestAttributeSet());
		for (PrintService service : ps) {
			if (service.getName().contains(printerName)) {
				return service;
			}
		}
		return null;
	}


	private void desktopPrintFile(PrintService myPrinter, NOMSFile printFile, org.slf4j.Logger logger) throws Exception {
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			if (!desktop.isSupported(Desktop.Action.PRINT)) {
				throw new Exception("This file type is not supported to print using windows desktop print!");
			} else {
				//-- Check Current System Default Printer
				boolean printerChanged = false;

				// The current default is remembered so it can be restored after printing.
				PrintService service = PrintServiceLookup.lookupDefaultPrintService();
				String oldPrinter = "";
				if (service == null) {
					throw new Exception("Failed to get default printer on the system!");
				}
				oldPrinter = service.getName();

				//-- Change the default Printer from `myPrinter`
				if (!service.getName().equals(myPrinter.getName())) {
					printerChanged = true;
					if (logger != null) {
						logger.debug("ServerPrinting - Change default printer to: '" + myPrinter.getName() + "' ...");
					}
					changeDefaultPrinter(myPrinter.getName());
				}
				if (logger != null) {
					logger.debug("ServerPrinting - Opening desktop print ...");
				}
				try {
					desktop.print(new File(printFile.getFullPath()));
					if (logger != null) {
						logger.info("ServerPrinting - Finished desktop print.");
					}
				} finally {
					// The finally block restores the old default even when desktop.print throws,
					// but an exception from the restore replaces the original one.
					if (printerChanged) {
						//-- Revert back the default printer
						if (logger != null) {
							logger.debug("ServerPrinting - Change default printer back to: '" + oldPrinter + "' ...");
						}
						changeDefaultPrinter(oldPrinter);
					}
				}
			}
		} else {
			throw new Exception("Desktop printing is not supported on this system!");
		}
	}

	private void changeDefaultPrinter(String printerName) throws Exception {

		try {
			// Windows printui call where /y sets the named printer as default, /q suppresses
			// dialogs and /n names the printer.
			String[] command = {"rundll32", "printui.dll,PrintUIEntry", "/y", "/q", "/n", printerName};
			// Executing the command
			ProcessBuilder builder = new ProcessBuilder(command);
			Process p = builder.start();
			// Waits for the command to exit; its exit code is not read, so success is judged by
			// re-reading the default printer below.
			p.waitFor();
			Thread.sleep(50);
		} catch (Exception e) {
			throw new Exception("Failed to change default printer to: " + printerName, e);
		}

		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		// Returns only when the system default now has exactly the requested name; otherwise it
		// throws.
		if (service != null && (printerName.equals(service.getName()))) {
			return;
		}
		throw new Exception("The printer default set failed to change the printer to: " + printerName);
	}

}
