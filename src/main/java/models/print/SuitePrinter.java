/*
 * A JSON-mappable printer reference that PrintJob.CreateJob uses to resolve a CloudPrinter entity.
 * It holds a name and a server flag, and may also cache an already-resolved entity that skips the
 * lookup. Unknown JSON properties are ignored, and the cached entity is never serialized.
 */
package models.print;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.exceptions.PrintException;

import models.users.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SuitePrinter {
  @JsonIgnore
  private CloudPrinter objPrinter = null;
  private String printerName;
  private boolean onServer;

  public SuitePrinter() {
    printerName = "";
    onServer = false;
  }

  public SuitePrinter(String _printer, boolean _onServer) {
    setPrinterName(_printer);
    setOnServer(_onServer);
  }

  public SuitePrinter(CloudPrinter _objPrinter) {
    this.objPrinter = _objPrinter;
    setPrinterName(_objPrinter.getName());
    // onServer comes from the same exact "server" type test that PrintJob.RunJob applies.
    setOnServer(_objPrinter.getType().equals("server"));
  }

  @JsonIgnore
  public CloudPrinter getPrinterObject(User user) throws PrintException {
    // A cached entity is returned even if the name or flag changed later. Otherwise server
    // printers are looked up by name alone and client printers by name scoped to the user.
    if (objPrinter != null) return objPrinter;
    if (this.isOnServer())
      return CloudPrinter.getServerPrinter(this.getPrinterName());
    else
      return CloudPrinter.getPrinterByName(user, this.getPrinterName());
  }

  public String getPrinterName() {
    return printerName;
  }

  public void setPrinterName(String printerName) {
    this.printerName = printerName;
  }

  public boolean isOnServer() {
    return onServer;
  }

  public void setOnServer(boolean onServer) {
    this.onServer = onServer;
  }

  public CloudPrinter getObjPrinter() {
    return objPrinter;
  }

  public void setObjPrinter(CloudPrinter objPrinter) {
    this.objPrinter = objPrinter;
    // The name is copied from the new entity to keep the two consistent, but onServer is left as
    // it was.
    setPrinterName(objPrinter.getName());
  }
}
