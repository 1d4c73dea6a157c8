/*
 * Holds a report run's attachment list and turns it into files the server can use. checkAttExists
 * sets each entry's status to "exist", "not exist" or "not safe". Server entries are checked on
 * the local disk and client entries through the websocket check commands. prepareAttForServer and
 * getClientAtt act only on entries marked "exist", so the check has to run before them. Server
 * folders are zipped into the folder that filesPath names under the NOMS home dir, and client
 * files and folders are fetched into that same folder. getServerAtt caches the prepared list in
 * serverAtt.
 */
package models.reports.run;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.exceptions.ClientOfflineException;
import com.draradex.core.exceptions.FileSecurityPathException;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.ZipHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.system.FileSystemSecurity;
import com.draradex.noms.websocket.cmds.ClientCheckFile;
import com.draradex.noms.websocket.cmds.ClientCheckFolder;
import com.draradex.noms.websocket.cmds.ClientGetFile;
import com.draradex.noms.websocket.cmds.ClientGetFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.system.StoredFile;
import models.users.UserClient;

import play.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttachmentsContainer {

    /**
     * Used only by getClientAtt to log zip failures. prepareAttForServer takes a logger argument
     * instead.
     */
    private static final Logger.ALogger logger = Logger.of(AttachmentsContainer.class);

    /**
     * Entries as given by the caller. Each carries the status, folder, on-server and zipped flags
     * that the prepare methods read and update in place.
     */
    private List<NOMSFile> attachments;
    /**
     * Cache for getServerAtt. Every constructor resets it to an empty list, so the first call with
     * any attachments prepares them.
     */
    private List<NOMSFile> serverAtt;

    /**
     * Path relative to the NOMS home dir; getServerAttFolder joins the two to get the folder where
     * zips and fetched files are written.
     */
    private String filesPath;

    public AttachmentsContainer() {
        setAttachments(new ArrayList<>());
        setServerAtt(new ArrayList<>());
        setFilesPath("");
    }

    /**
     * Copies the entries into a new list, so the caller's list is not changed by later adds. The
     * entries themselves are shared. The folder is stored in relative form via
     * FileHelper.getRelativePath.
     */
    public AttachmentsContainer(List<NOMSFile> attachments, String serverAttFolder) {
        setAttachments(new ArrayList<>());
        getAttachments().addAll(attachments);
        setServerAtt(new ArrayList<>());
        String relativePath = FileHelper.getRelativePath(serverAttFolder);
        setFilesPath(relativePath);
    }

    /**
     * Copies each entry through the NOMSFile copy constructor. serverAtt is not copied, so the new
     * container prepares its own server list on first use.
     */
    public AttachmentsContainer(AttachmentsContainer attContainer) {
        setAttachments(new ArrayList<>());
        for (int indx = 0; indx < attContainer.getAttachments().size(); indx++) {
            getAttachments().add(new NOMSFile(attContainer.getAttachments().get(indx)));
        }
        setServerAtt(new ArrayList<>());
        setFilesPath(attContainer.getFilesPath());
    }

    /**
     * Builds the server-side list from the entries marked "exist". Server folders are zipped into
     * the attachment folder. Client folders are fetched with ClientGetFolder, and client files
     * with ClientGetFile. Server files pass through unchanged. Failures other than a missing
     * client connection are collected so the loop can continue. They are then thrown together at
     * the end, so the caller gets either the full list or an exception.
     */
    @JsonIgnore
    private List<NOMSFile> prepareAttForServer(UserClient userClient, String ipAddress, org.slf4j.Logger log) throws Exception {
        String errorAtt = "";
        // The target folder must exist before any zip or download writes into it.
        FileHelper.createDir(getServerAttFolder());
        List<NOMSFile> att = new ArrayList<>();
        for (int i = 0; i < this.getAttachments().size(); i++) {
            NOMSFile currAtt = this.getAttachments().get(i);
            if (currAtt.getStatus().equals("exist")) {
                if (currAtt.isFolder()) {
                    if (currAtt.isOnServer()) {
                        ArrayList<String> lst = new ArrayList<String>();
                        lst.add(currAtt.getPath());
                        try {
                            String folderZippedName = FileHelper.combine(getServerAttFolder(), currAtt.getFileName());
                            // The zipped flag keeps later calls from zipping the folder again. The
                            // zip path is still added on every call.
                            if (!currAtt.isZipped()) {
                                ZipHelper.zipFolder(lst, folderZippedName, null, null, false, log);
                                currAtt.setZipped(true);
                            }

                            att.add(new NOMSFile(folderZippedName, currAtt.getFileName(), false));
                        } catch (Exception e) {
                            errorAtt += " " + currAtt.getFullPath();
                        }
                    } else {
                        try {
                            if (!currAtt.isZipped()) {
                                ClientGetFolder getFolder = new ClientGetFolder();
                                NOMSFile file = getFolder.getFolder(ipAddress, currAtt.getPath(), "", userClient, getServerAttFolder());
                                currAtt.setZipped(true);
                                // The stored id lets a later call rebuild the entry from
                                // StoredFile (the else branch) without fetching the folder from
                                // the client again.
                                currAtt.setStoredid(file.getStoredid());
                                att.add(file);
                            } else {
                                att.add(new NOMSFile(StoredFile.getbyid(currAtt.getStoredid())));
                            }
                        } catch (Exception e) {
                            errorAtt += " " + currAtt.getFullPath();
                        }
                    }
                } else {
                    if (!currAtt.isOnServer()) {
                        // A missing client connection aborts the whole call at once instead of
                        // being collected with the other failures.
                        if (userClient == null)
                            throw new ClientOfflineException("Could not get some attachments since the client is not connected");
                        try {
                            ClientGetFile cGetFile = new ClientGetFile();
                            NOMSFile cfile = cGetFile.getFile(ipAddress, currAtt.getFullPath(), userClient, getServerAttFolder(), log);
                            if (cfile != null) {
                                att.add(cfile);
                            } else {
                                // A null result is turned into an exception so the catch below
                                // records this path like any other failure.
                                throw new Exception("Could not get attachment " + currAtt.getFullPath() + " from local client machine!");
                            }
                        } catch (Exception e) {
                            errorAtt += " " + currAtt.getFullPath();
                        }
                    } else {
                        att.add(currAtt);
                    }
                }
            }
        }

        // For example, if two files fail, the message names both full paths, each preceded by a
        // space.
        if (!errorAtt.isEmpty())
            throw new Exception("Attachment/s " + errorAtt + " could not be handled!");

        return att;
    }

    @JsonIgnore
    public void checkAttExists(UserClient userClient, String ipAddress) {
        for (NOMSFile nomsfile : getAttachments()) {
            if (nomsfile.isOnServer()) {

                //NOMS server files
                boolean isSafe;
                try {
                    isSafe = FileSystemSecurity.isPathSafe(nomsfile.getFullPath(), true);
                } catch (FileSecurityPathException e) {
                    // An exception from the security check counts as an unsafe path rather than
                    // stopping the loop.
                    isSafe = false;
                    Logger.debug(e.getMessage());
                }
                if (isSafe) { //Safe path
                    File file;
                    if (nomsfile.isFolder()) {
                        file = new File(nomsfile.getPath());
                    } else {
                        file = new File(nomsfile.getFullPath());
                    }
                    if ((!nomsfile.isFolder() && (file.exists() && !file.isDirectory()))
                            || (nomsfile.isFolder() && (file.exists() && file.isDirectory()))) {
                        nomsfile.setStatus("exist");
                    } else {
                        nomsfile.setStatus("not exist");
                    }
                } else { //Not safe path
                    nomsfile.setStatus("not safe");
                }
            } else {

                //Client machine att files
                ClientCheckFile clientCheckFile = new ClientCheckFile();
                try {
                    if (nomsfile.isFolder()) {
                        ClientCheckFolder checkFolder = new ClientCheckFolder();
                        if (checkFolder.checkFile(ipAddress, nomsfile.getPath(), userClient))
                            nomsfile.setStatus("exist");
                        else
                            nomsfile.setStatus("not exist");
                    } else {
                        if (clientCheckFile.checkFile(ipAddress, nomsfile.getFullPath(), userClient))
                            nomsfile.setStatus("exist");
                        else
                            nomsfile.setStatus("not exist");
                    }
                } catch (Exception e) {
                    // Any error while asking the client, such as no connection, marks the entry
                    // "not exist" and moves on.
                    e.printStackTrace();
                    nomsfile.setStatus("not exist");
                }
            }
        }
    }

    public void addAttachment(StoredFile attachmentFile) {
        getAttachments().add(new NOMSFile(attachmentFile));
    }

    public void addAttachment(NOMSFile attachmentFile) {
        getAttachments().add(attachmentFile);
    }

    public void addAttachmentsList(List<NOMSFile> attachmentFiles) {
        getAttachments().addAll(attachmentFiles);
    }

    public List<NOMSFile> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<NOMSFile> attachments) {
        this.attachments = attachments;
    }

    @JsonIgnore
    public List<NOMSFile> getServerAtt(UserClient userClient, String ipAddress, org.slf4j.Logger log) throws Exception {
        // The list is rebuilt when its size differs from the attachment count. With two
        // attachments and an empty cache, 0 differs from 2, so the list is prepared. Adding a
        // third attachment later gives 2 against 3, so it is prepared again. Entries not marked
        // "exist" are left out of the prepared list, so in that case the sizes differ and every
        // call prepares again.
        if (serverAtt == null || serverAtt.size() != getAttachments().size()) {
            serverAtt = prepareAttForServer(userClient, ipAddress, log);
        }
        return serverAtt;
    }

    public void setServerAtt(List<NOMSFile> serverAtt) {
        this.serverAtt = serverAtt;
    }

    @JsonIgnore
    public List<NOMSFile> getClientAtt(org.slf4j.Logger log) {
        List<NOMSFile> att = new ArrayList<>();
        for (int i = 0; i < this.getAttachments().size(); i++) {
            if (this.getAttachments().get(i).getStatus().equals("exist")) {
                NOMSFile currAtt = this.getAttachments().get(i);
                if (currAtt.isFolder() && currAtt.isOnServer()) {
                    ArrayList<String> lst = new ArrayList<String>();
                    lst.add(currAtt.getPath());
                    try {
                        File folder = new File(currAtt.getPath());
                        String zipFileOutPath = FileHelper.combine(getServerAttFolder(), folder.getName() + ".zip");
                        if (!currAtt.isZipped()) {
                            ZipHelper.zipFolder(lst, zipFileOutPath, null, null, false, log);
                            currAtt.setZipped(true);
                        }
                        att.add(new NOMSFile(zipFileOutPath, folder.getName() + ".zip", false));
                    } catch (Exception e) {
                        logger.error("Could not zip folder attachment " + currAtt.getFullPath(), e);
                    }
                } else {
                    att.add(currAtt);
                }
            }
        }
        return att;
    }

    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

    @JsonIgnore
    public String getServerAttFolder() {
        // The absolute folder used for zips and fetched files, built from the NOMS home dir and
        // filesPath.
        return FileHelper.combine(FileHelper.getNOMSHomeDir(), getFilesPath());
    }

}
