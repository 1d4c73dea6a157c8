/*
 * Uploads a report file to a content repository as a document item and lists the repository's
 * entity types with their attributes. The constructor authenticates at once by reading a key file
 * and opening a connection, which copyFile and getEntities then share through the server field.
 * copyFile either creates a new item or, when a matching item is found, checks it out, replaces
 * its resources and checks it in as a new revision. Item attributes come from the unique-attribute
 * setting, the configured user attribute and the destination's mapping rows. Repository client
 * failures are rethrown as IDMException, and a checkout left open by a failure is undone.
 */
package com.draradex.noms.distribution.idm;

import com.infor.daf.icp.CMAttribute;
import com.infor.daf.icp.CMAttributes;
import com.infor.daf.icp.CMEntities;
import com.infor.daf.icp.CMEntity;
import com.infor.daf.icp.CMException;
import com.infor.daf.icp.CMItem;
import com.infor.daf.icp.CMResource;
import com.infor.daf.icp.Connection;
import com.infor.daf.icp.SearchQueries;
import com.infor.daf.icp.SearchQuery;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import models.reports.configs.archives.IDM;
import models.reports.configs.archives.IDMMapRow;
import models.users.User;

import play.Logger;

public class IDMUpload {

    /**
     * Application logger; copyFile also mirrors its messages to the per-run logger when one is
     * given.
     */
    private static final Logger.ALogger logger = Logger.of(IDMUpload.class);

    private IonApiServer server;

    /**
     * A failure to read the key file or to connect is thrown from here, so a constructed instance
     * starts with a connected server.
     */
    public IDMUpload() throws Exception {
        auth();
    }

    public void auth() throws CMException, IOException {
        String certKeyFile;
        // A full path (or one containing a backslash) is used as given. Any other value is
        // resolved inside the conf directory.
        if (AppConfig.ion_keyfile.contains("\\") || Paths.get(AppConfig.ion_keyfile).isAbsolute())
            certKeyFile = AppConfig.ion_keyfile;
        else
            certKeyFile = FileHelper.combine(FileHelper.getConfDir(), AppConfig.ion_keyfile);

        logger.trace("Authentication with file {}", certKeyFile);

        // The whole key file is passed as text to IonApiServer, which uses it as the OAuth2
        // credentials for the connection.
        String content = new String(Files.readAllBytes(Paths.get(certKeyFile)));

        IonApiServer authServer = new IonApiServer(content);
        setServer(authServer);

        logger.debug("Authentication Completed to url: {}", authServer.getConnection().getBaseUrl());
    }

    public String copyFile(User user, NOMSFile mainFile, IDM destination, org.slf4j.Logger runLogger)
        throws Exception {

        long startTime = TextHelper.startTime();
        Connection connection = getServer().getConnection();

        // isRevision records that this call checked the item out; it selects the update path and
        // drives the undo in the finally block.
        boolean isRevision = false;
        boolean createRevision = destination.isCreateRevision();
        CMItem documentItem = null;

        String fileName = mainFile.getFileName();
        String fileId = destination.getName() + "/" + fileName;

        // A lookup is needed only when a revision may be made or overwriting is forbidden. With
        // override on and revisions off, no search runs and a new item is always created. Example:
        // entity "Invoice" and file "a.pdf" give the query /Invoice[@RESOURCENAME = "a.pdf"].
        if (createRevision || !destination.isOverride()) {
            String searchQueryString =
                "/" + destination.getName() + "[@RESOURCENAME = \"" + fileName + "\"]";

            // With a unique attribute, the match uses that attribute's value instead of the file
            // name, so a file with a new name can still become a revision of the same item.
            if (destination.isUniqueAttr()) {
                if (destination.getUniqueAttrKey() == null ||
                    destination.getUniqueAttrValue() == null ||
                    destination.getUniqueAttrKey().isEmpty() ||
                    destination.getUniqueAttrValue().isEmpty())
                    throw new IDMException("You need to set the unqiue attribute with it's value in the IDM UI");

                searchQueryString = "/" + destination.getName() +
                    "[@" + destination.getUniqueAttrKey() + " = \""+
                    destination.getUniqueAttrValue() + "\"]";
            }

            logger.debug("Searching for document with: {}", searchQueryString);
            if (runLogger != null) {
                runLogger.debug("IDM - Searching for document with: " + searchQueryString);
            }
            SearchQuery searchQuery = new SearchQuery(searchQueryString);
            documentItem = CMItem.search(connection, new SearchQueries(searchQuery));
        }

        if (documentItem == null) {
            if (createRevision)  {
                logger.debug("Coun't find a previous version of " + fileId + " creating a new one");
                if (runLogger != null) {
                    runLogger.debug("IDM - Coun't find a previous version of " + fileId + " creating a new one");
                }
            }
            logger.info("Creating a new CMItem " + fileId);
            if (runLogger != null) {
                runLogger.info("IDM - Creating a new CMItem " + fileId);
            }

            CMEntity entity = new CMEntity();
            entity.setName(destination.getName());
            // The new item's id is the plain file name, while fileId adds the entity name for logs
            // and the return value.
            documentItem = entity.createItem(true, true);
            documentItem.setId(fileName);
        } else {

            // A found item exists only after a search, which ran because revisions were on or
            // overriding was forbidden. This therefore throws exactly when revisions are off and
            // overriding is forbidden.
            if (!createRevision && !destination.isOverride()) {
                throw new Exception("The item " + fileId + " already exists, and you specify to not override.");
            }

            logger.info("Creating a new revision CMItem Suite ID " + fileId + ", PID: {}", documentItem.getPid());
            if (runLogger != null) {
                runLogger.info("IDM - Creating a new revision CMItem Suite ID " + fileId + ", PID: " + documentItem.getPid());
            }

            // An item that is already checked out cannot be updated, so the call stops before
            // taking a lock of its own.
            if (documentItem.isCheckedOut()) {
                throw new Exception("The file " + fileId + " is already checked-out, " +
                    "you can't update it, wait for the other user to check-in first.");
            }

            documentItem.checkOut(connection);
            logger.debug("Item: " + fileId + " - Checkout item");
            if (runLogger != null) {
                runLogger.debug("IDM - Item: " + fileId + " - Checkout item");
            }

            // Resources are cleared so the revision holds the file added below rather than adding
            // to the old content.
            documentItem.getResources().clear();
            logger.debug("Item: " + fileId + " Cleared all resources.");
            if (runLogger != null) {
                runLogger.debug("IDM - Item: " + fileId + " Cleared all resources.");
            }

            isRevision = true;
        }
        // Update with our unique attr if needed
        if (destination.isUniqueAttr()) {
            // The unique attribute is written onto the item so later searches with the same key
            // and value find it again.
            documentItem.getAttributes().add(
                new CMAttribute(
                    destination.getUniqueAttrKey(),
                    destination.getUniqueAttrValue()
                )
            );
        }

        // When no user attribute name is configured, the upload continues without it and only a
        // warning is logged.
        if (AppConfig.ion_attributes_user.isEmpty()) {
            logger.warn("Item: " + fileId + " failed to fill IDM B2Win User property.");
            if (runLogger != null) {
                runLogger.warn("Item: " + fileId + " failed to fill IDM B2Win User property.");
            }
        } else {
            documentItem.getAttributes().add(
                new CMAttribute(AppConfig.ion_attributes_user,
                    user.getUsername()));
        }

        for (IDMMapRow attributeMapping : destination.getMapping()) {
            // Mapping rows with an empty name are skipped; each other row adds one attribute using
            // its computed value.
            if (!attributeMapping.getName().isEmpty()) {
                documentItem.getAttributes().add(
                    new CMAttribute(
                        attributeMapping.getName(),
                        attributeMapping.getComputedValue()
                    )
                );
                logger.debug("Item " + fileId + " Adding attribute: {} = '{}'",
                    attributeMapping.getName(),
                    attributeMapping.getComputedValue()
                );
                if (runLogger != null) {
                    runLogger.debug("IDM - Item " + fileId + " Adding attribute: " +
                        attributeMapping.getName() + " = '" + attributeMapping.getComputedValue() + "'");
                }
            }
        }

        // Set only after checkIn succeeds; until then the finally block treats a revision as still
        // checked out.
        boolean checkedIn = false;
        try {
            // The file is read fully into memory and attached to the item as a resource under its
            // file name.
            byte[] byteArr = Files.readAllBytes(Paths.get(mainFile.getFullPath()));
            CMResource res = new CMResource(mainFile.getFileName(), byteArr);
            documentItem.getResources().add(res);
            logger.debug("Item " + fileId + " Adding resource: {}, Path: {}",
                mainFile.getFileName(),
                mainFile.getFullPath()
            );
            if (runLogger != null) {
                runLogger.debug("IDM - Item " + fileId + " Adding resource: " +
                    mainFile.getFileName() + ", Path: " + mainFile.getFullPath());
            }
            // If it's a revision, we will update and check-in
            if (isRevision) {
                // A revision is saved with update and then released with checkIn; a new item is
                // sent with add and needs no checkout.
                documentItem.update(connection);
                documentItem.checkIn(connection);
                checkedIn = true;
                logger.info("Item: " + fileId + " checked-in for new revision.");
                if (runLogger != null) {
                    runLogger.info("IDM - Item: " + fileId + " checked-in for new revision.");
                }
            } else { // Else we will add the item as new
                documentItem.add(connection);
            }

            URL mainFileUrl = ((CMResource) documentItem.getResources().get("")).getUrl();

            logger.info("Item " + fileId + " added successfully to IDM, Pid: {} successfully. (Took: {})",
                documentItem.getPid(),
                TextHelper.endTime(startTime)
            );
            if (runLogger != null) {
                runLogger.info("IDM - Item " + fileId + " Main resource url: " + mainFileUrl);
                runLogger.info("IDM - Item " + fileId + " added successfully to IDM, Pid: " +
                    documentItem.getPid() + " successfully. (Took: " + TextHelper.endTime(startTime) + ")");
            }

            // Returns "#" plus the item's pid and the entity/file id, e.g. "#42, Invoice/a.pdf".
            return "#" + documentItem.getPid() + ", " + fileId;
        } catch (CMException e) {
            logger.error("Failed while adding file to IDM", e);
            if (runLogger != null) {
                runLogger.error("IDM - Failed while adding file to IDM", e);
            }
            // The cause's message is preferred when a cause exists. The original exception is
            // chained to the new one.
            IDMException idmException =
                new IDMException(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            idmException.initCause(e);
            throw idmException;
        } finally {
            // If a revision failed after checkout, the checkout is undone so the item is not left
            // locked. An error while undoing is logged, not thrown, so it does not hide the
            // original failure.
            if (isRevision && !checkedIn) {
                try {
                    documentItem.undoCheckOut(connection);
                } catch (Exception undoException) {
                    logger.warn("Item: " + fileId + " - Undo checkout failed", undoException);
                }
            }
        }
    }

    /**
     * Builds one IDMEntity per repository entity, copying its name and description and wrapping
     * each attribute definition in an IDMEntityAttribute. The order follows the client's entity
     * and attribute maps.
     */
    public List<IDMEntity> getEntities() throws Exception {
        Connection connection = getServer().getConnection();

        List<IDMEntity> outputEntities = new ArrayList<>();

        CMEntities entities = CMEntities.getEntities(connection);
        for (Map.Entry<String, CMEntity> entityItem : entities.entrySet()) {
            CMEntity _entity = entityItem.getValue();

            IDMEntity outputEntity = new IDMEntity();
            outputEntity.setName(_entity.getName());
            outputEntity.setDescription(_entity.getDescription());

            CMAttributes attributes = _entity.getAttributes();
            for (Map.Entry<String, CMAttribute> attrItem : attributes.entrySet()) {
                IDMEntityAttribute outputEntityAttribute = new IDMEntityAttribute(attrItem.getValue());
                outputEntity.getAttributes().add(outputEntityAttribute);
            }

            outputEntities.add(outputEntity);
        }

        return outputEntities;
    }

    public IonApiServer getServer() {
        return server;
    }

    public void setServer(IonApiServer server) {
        this.server = server;
    }

}
