/*
 * Stores one print request per file as an Ebean entity in the printers_jobs table and sends it to
 * either a client-side or a server-side print path. CreateJob resolves the printer through a
 * SuitePrinter, saves a NEW job for each existing file, and then runs it at once. Because the job
 * is saved first, it has its generated id before submission, logging and the activity record.
 * RunJob picks the path from the printer's type string and hands the job itself to the submitter.
 * Static finders page through jobs, look them up, and select old jobs by their version timestamp.
 */
package models.print;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draradex.core.defines.OrderDir;
import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.exceptions.PrintException;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.distribution.ServerPrinting;
import com.draradex.noms.websocket.cmds.ClientPrintJob;

import io.ebean.DB;
import io.ebean.ExpressionList;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.annotation.CreatedTimestamp;
import io.ebean.annotation.UpdatedTimestamp;

import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import models.users.User;

import play.Logger;

@Entity
@Table(name = "printers_jobs")
public class PrintJob extends Model
{
  /**
   * Fallback logger, used whenever a caller passes a null slf4j logger.
   */
  private final static Logger.ALogger playLogger = Logger.of(PrintJob.class);

  @Id
  @Column(name = "jobid")
  private long id;
  
  @Column(name = "title", length = 128)
  private String title;
  
  @ManyToOne(optional = false)
  @JoinColumn(name = "printer", referencedColumnName = "printerid")
  private CloudPrinter printer;
  
  @Column(name = "file_path", length = 256)
  private String fileFullPath;
  
  @Column(name = "file_name", length = 256)
  private String fileName;
  
  @Column(name = "cloudid", length = 64)
  private String cloudid;
  
  @Column(name = "status", length = 16)
  private String status;
  
  @Column(name = "errorCode", length = 16)
  private String errorCode;
  
  @Column(name = "pages")
  private int numberOfPages;
  
  @Column(name = "message", length = 1024)
  private String message;

  @Column(name = "copies")
  private int copies;

  /**
   * This field is both the optimistic-lock version and the last-change time, and it is kept out of
   * JSON; getOldJobs filters on it, so every save resets a job's age.
   */
  @UpdatedTimestamp
  @JsonIgnore
  @Version
  private Timestamp updated;
  
  @CreatedTimestamp
  private Timestamp created;
  
  public PrintJob()
  {
    super();
    // Defaults to one copy, so a job built without calling setCopies still prints once.
    this.setCopies(1);
  }
  
  public static PrintJob getbyid(long jobid)
  {
    return DB.find(PrintJob.class, jobid);
  }

  public static PrintJob getbycloudid(String cloudid)
  {
    // Returns null when no row has this cloudid.
    return DB.find(PrintJob.class).where().eq("cloudid", cloudid).findOne();
  }

  /**
   *
   * @param page
   * @param pagelimit
   * @param sortBy
   * @param dir
   * @return Page of print jobs
   */
  public static PagedList<PrintJob> getPage(int page, int pagelimit, final String sortBy, final OrderDir dir)
  {
    // The sort property is checked against the entity's known property expressions because it is
    // concatenated into the order clause; a null or unknown name throws IllegalArgumentException
    // before any query runs.
    if (sortBy == null || !DB.getDefault().pluginApi().beanType(PrintJob.class).isValidExpression(sortBy.trim())) {
      throw new IllegalArgumentException("Unknown sort property: " + sortBy);
    }
    ExpressionList<PrintJob> where = DB.find(PrintJob.class).where();
    // Pages are 1-based: page 3 with pagelimit 20 starts at row 40 and returns at most 20 rows,
    // ordered by the trimmed property followed by the direction's value.
    PagedList<PrintJob> query = where
            .order(sortBy.trim() + " " + dir.getValue())
            .setFirstRow((page - 1) * pagelimit)
            .setMaxRows(pagelimit)
            .findPagedList();
    return query;
  }
  
  /**
   * Creates and runs one print job per file.
   */
  public static boolean CreateJob(String ipAddress, User user, SuitePrinter printer, List<NOMSFile> files, int copies, String password, org.slf4j.Logger logger) throws Exception
  {
    
    // Checks run in this order: printer, resolved CloudPrinter, then files. An empty file list
    // passes every check and returns true without creating any job.
    if (printer == null) {
      throw(new PrintException("Printer cannot be null!"));
    }
    CloudPrinter cloudPrinter = printer.getPrinterObject(user);
    if (cloudPrinter == null) {
      throw(new PrintException("Failed to find the printer '" + printer.getPrinterName() + "' in DB"));
    }
    
    if (files == null) {
      throw(new PrintException("Print file cannot be null!"));
    }
    
    PrintJob newJob;
    // Files are handled one at a time. A missing file throws only when it is reached, so jobs for
    // the earlier files have already been saved and run.
    for(NOMSFile file: files) {
            
      File f_file = new File(file.getFullPath());
      if (f_file.exists()) {
        newJob = new PrintJob();
        // New jobs start with an empty cloudid and status NEW.
        newJob.setCloudid("");
        newJob.setPrinter(cloudPrinter);
        newJob.setFileFullPath(file.getFullPath());
        newJob.setFileName(file.getFileName());
        newJob.setStatus("NEW");
        newJob.setCopies(copies);
        // Saving before RunJob assigns the generated id that the log lines, the submitter and the
        // activity record all use.
        newJob.save();
        if (logger != null)
          logger.info("Created a new print job with id: " + newJob.getId() + ": On Printer: '" + newJob.getPrinter().getName() + "'." );
        else
          playLogger.info("Created a new print job with id: " + newJob.getId() + ": On Printer: '" + newJob.getPrinter().getName() + "'."                );
          newJob.RunJob(ipAddress, user, password, logger);
      } else {
        throw new PrintException("The file '" + file.getFullPath() + "' is missing!");
      }
    }
    // The result of each RunJob is not consulted; the method returns true once every file has been
    // handled and reports problems only by exception.
    return true;
  }
  
  /**
   * Submits this saved job through the path chosen by the printer type, records the activity, and
   * returns the submitter's success flag.
   */
  private boolean RunJob(String ipAddress, User user, String password, org.slf4j.Logger logger) throws Exception
  {
    if (logger != null)
      logger.info("Running job: " + this.getId() + ": On Printer: '" + this.getPrinter().getName() + "' ...");
    else
      playLogger.info("Running job: " + this.getId() + ": On Printer: '" + this.getPrinter().getName() + "' ...");

    String printerType = this.getPrinter().getType();
    
    // Only the exact, case-sensitive type "server" selects server printing; every other type goes
    // to the client path, and a null type throws NullPointerException here.
    boolean onServer = printerType.equals("server");

    // The file descriptor is rebuilt from the stored path and name rather than taken from the
    // caller, with the onServer flag passed through.
    NOMSFile file = new NOMSFile(0,this.getFileFullPath(), this.getFileName(), onServer, true);

    boolean success;
    if(!onServer) {
      ClientPrintJob cPrinting = new ClientPrintJob();
      // Only the client path receives the caller's IP address.
      success = cPrinting.submitJob(ipAddress, file, this.getPrinter(), this, password, logger);
    } else {
      ServerPrinting sPrinting = new ServerPrinting();
      success = sPrinting.submitJob(file, this.getPrinter(), this, password, logger);
    }
    // The activity is recorded after submission whether it succeeded or not, and before the
    // outcome is checked.
    user.addActivity(ActivityAction.EXECUTED_PRINTJOB, 0, this.getId(), new String[]{});
    
    if (success) {
      if (logger != null)
        logger.info("Finished Running job: " + this.getId() + ": On Printer: '" + this.getPrinter().getName() + "'.");
      else
        playLogger.info("Finished Running job: " + this.getId() + ": On Printer: '" + this.getPrinter().getName() + "'.");
        return true;
    } else {
      return false;
    }
  }
  
  /**
   * olderThan counts days back from now. For example, 30 returns jobs whose updated stamp is more
   * than 30 days old, 0 returns everything updated before this moment, and a negative value moves
   * the cutoff into the future.
   */
  public static List<PrintJob> getOldJobs(int olderThan)
  {
    final Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_YEAR, -olderThan);
    final List<PrintJob> list = DB.find(PrintJob.class).where().lt("updated", new Timestamp(cal.getTimeInMillis())).findList();
    return list;
  }
  
  /**
   * Always logs through the Play logger and then deletes the row.
   */
  public void deleteJob()
  {
    playLogger.info("- Deleting Print job #" + this.getId());
    this.delete();
  }
    
  /**
   * @return the id
   */
  public long getId()
  {
    return id;
  }
  
  /**
   * @param id the id to set
   */
  public void setId(long id)
  {
    this.id = id;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @return the printer
   */
  public CloudPrinter getPrinter()
  {
    return printer;
  }
  
  /**
   * @param printer the printer to set
   */
  public void setPrinter(CloudPrinter printer)
  {
    this.printer = printer;
  }

  /**
   * @return the cloudid
   */
  public String getCloudid()
  {
    return cloudid;
  }


  /**
   * @param cloudid the cloudid to set
   */
  public void setCloudid(String cloudid)
  {
    this.cloudid = cloudid;
  }

  /**
   * @return the status
   */
  public String getStatus()
  {
    return status;
  }
  
  /**
   * @param status the status to set
   */
  public void setStatus(String status)
  {
    this.status = status;
  }
  
  /**
   * @return the errorCode
   */
  public String getErrorCode()
  {
    return errorCode;
  }
  
  /**
   * @param errorCode the errorCode to set
   */
  public void setErrorCode(String errorCode)
  {
    this.errorCode = errorCode;
  }
  
  /**
   * @return the numberOfPages
   */
  public int getNumberOfPages()
  {
    return numberOfPages;
  }
  
  /**
   * @param numberOfPages the numberOfPages to set
   */
  public void setNumberOfPages(int numberOfPages)
  {
    this.numberOfPages = numberOfPages;
  }
  
  /**
   * @return the fileFullPath
   */
  public String getFileFullPath() {
    return fileFullPath;
  }

  /**
   * @param fileFullPath the fileFullPath to set
   */
  public void setFileFullPath(String fileFullPath) {
    this.fileFullPath = fileFullPath;
  }

  /**
   * @return the fileName
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * @param fileName the fileName to set
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * @return the message
   */
  public String getMessage()
  {
    return message;
  }
  
  /**
   * @param message the message to set
   */
  public void setMessage(String message)
  {
    this.message = message;
  }
  
  /**
   * @return the updated
   */
  public Timestamp getUpdated()
  {
    return updated;
  }
  
  /**
   * @param updated the updated to set
   */
  public void setUpdated(Timestamp updated)
  {
    this.updated = updated;
  }
  
  /**
   * @return the created
   */
  public Timestamp getCreated()
  {
    return created;
  }
  
  /**
   * @param created the created to set
   */
  public void setCreated(Timestamp created)
  {
    this.created = created;
  }

  /**
   * @return the copies
   */
  public int getCopies() {
    return copies;
  }

  /**
   * @param copies the copies to set
   */
  public void setCopies(int copies) {
    this.copies = copies;
  }
}
