/*
 * Uploads report files to a SharePoint library and reads a list's column names, both by filling a
 * BShare configuration and handing it to SharePointClient. Each method sets the configuration's
 * global connection settings from the SharePoint destination and adds one or more items. It then
 * writes a copy of the configuration to an XML file in the temp directory with the password
 * blanked, restores the password, and calls the client. copyFile sends one item per input file,
 * while getColumnsList sends a single item naming the list and returns the client's column names.
 */
package com.draradex.noms.distribution;

import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.sharepoint.SharePointClient;
import com.draradex.sharepoint.config.BShare;
import com.draradex.sharepoint.config.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import models.reports.configs.archives.SharePoint;
import models.reports.configs.archives.SharePointMapRow;

import org.slf4j.Logger;

public class Sharepoint {

    public static void copyFile(
            List<NOMSFile> files,
            SharePoint destination,
            String bshareLogFilePath,
            Logger logger) throws Exception {

        // Start time used only for the duration reported in the final log line.
        long startTime = TextHelper.startTime();


        // Sharepoint Mode
        BShare bshare = new BShare();

        logger.info("Sharepoint - Creating new session: " + destination.getUrl());

        // Prepare the bshare xml file
        bshare.copyservices = true;
        bshare.versionservices = true;
        bshare.getGlobal().setUrl(destination.getUrl());
        bshare.getGlobal().setUsername(destination.getUser());
        bshare.getGlobal().setPassword(destination.getPassword());
        bshare.getGlobal().setSetup(false);
        bshare.getGlobal().setDebug(false);
        bshare.getGlobal().setOverride(destination.isOverride());
        bshare.getGlobal().setCreatefolder(destination.isCreatefolder());

        // Add Files to Upload
        int i = 0;
        // Every item shares the destination's type, name and folder; only the local path and file
        // name differ. Mapping columns are evaluated again for each file through getComputedValue,
        // so two files mean two separate calls per column.
        for (NOMSFile file : files) {

            Item item = new Item();
            item.setFilepath(file.getFullPath());
            item.setType(destination.getSpType());
            item.setName(destination.getName());
            item.setFolder(destination.getPath());
            item.setFilename(file.getFileName());
            for (SharePointMapRow column : destination.getMapping()) {
                item.addColumn(column.getName(), column.getType(), column.getComputedValue());
            }
            bshare.getItems().addItem(item);
            // The counter is zero-based, so the first file is logged as #0.
            logger.info("Sharepoint - Adding file #" + i + " " + file.getFullPath());
            i++;
        }

        String debugXMLFile = FileHelper.combine(
                FileHelper.getTempDir(), "b2share.xml");
        // Blanked so the exported XML does not carry the password; it is put back before the
        // client receives the same object.
        bshare.getGlobal().setPassword("");
        bshare.exportXml(debugXMLFile);
        bshare.getGlobal().setPassword(destination.getPassword());
        logger.debug("Sharepoint - Exported debug xml " + debugXMLFile);

        SharePointClient sharePointClient = new SharePointClient();

        try {
            logger.info("Sharepoint - Opening bshare client ...");
            sharePointClient.Connect2SharePoint(bshare, bshareLogFilePath);
            logger.info(
                    "Sharepoint - Bshare client finished. (Took: "
                    + TextHelper.endTime(startTime)
                    + ")");
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static ArrayList<String> getColumnsList(
            SharePoint destination,
            String logFullPath)
            throws SecurityException,
            IOException, JAXBException {

        // Sharepoint Mode
        BShare bshare = new BShare();

        // Prepare the bshare xml file
        bshare.getGlobal().setUrl(destination.getUrl());
        bshare.getGlobal().setUsername(destination.getUser());
        bshare.getGlobal().setPassword(destination.getPassword());
        // Unlike copyFile, setup and debug are turned on here. The single item carries only a type
        // and a name, with no file path, and its type comes from getType rather than getSpType.
        bshare.getGlobal().setSetup(true);
        bshare.getGlobal().setDebug(true);

        Item item = new Item();

        item.setType(destination.getType());
        item.setName(destination.getName());
        bshare.getItems().addItem(item);

        bshare.getGlobal().setPassword("");
        bshare.exportXml(FileHelper.combine(FileHelper.getTempDir(), "b2share-columns.xml"));
        bshare.getGlobal().setPassword(destination.getPassword());

        SharePointClient sharePointClient = new SharePointClient();

        try {
            ArrayList<String> listcolumns = sharePointClient.GetColumns(bshare, logFullPath);
            // A failure while closing the client's logger is swallowed so the fetched columns are
            // still returned.
            try {
                sharePointClient.CloseLogger();
            } catch (Exception f) {

            }
            return listcolumns;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

}
