package controllers;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.Passwords;
import com.draradex.noms.app.auth.GlobalController;
import com.draradex.noms.app.helpers.ImageHelper;
import com.draradex.noms.app.system.FileSystemSecurity;
import com.draradex.noms.webmodels.swagger.UploadResponse;
import com.draradex.noms.websocket.ClientsShared;
import com.draradex.noms.websocket.UserActor;
import com.draradex.noms.websocket.helpers.ServerDefines;
import com.draradex.noms.websocket.helpers.ServerHelpers;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Optional;

import javax.inject.Singleton;

import models.system.StoredFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Files.TemporaryFile;
import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.utils.UriEncoding;

/**
 * The signed file links (FileServerHelper, ServerHelpers) and the desktop client's upload.
 */
@Singleton
public class FilesController extends GlobalController {

    private static final Logger log = LoggerFactory.getLogger(FilesController.class);

    private static final String DOWNLOAD_PREFIX = "/server/download/";

    /**
     * /api/files/v/<timestamp>/<token>/<fileid>: the stored file, inline.
     */
    public Result viewFile(Http.Request req, String timestamp, String token, String fileId) {
        StoredFile file = signedFile(timestamp, token, fileId);
        if (file == null || !new File(file.getFileFullPath()).exists()) {
            return refuse(req, "Invalid or expired file link!");
        }
        return ok(new File(file.getFileFullPath()), true, Optional.of(file.getFileName()));
    }

    /**
     * /api/files/thumb/<timestamp>/<token>/<fileid>.jpg[?size=small|medium|large|...]: the
     * thumbnail of an image or PDF, made on first use.
     */
    public Result thumbnail(Http.Request req, String timestamp, String token, String fileId) {
        StoredFile file = signedFile(timestamp, token, fileId);
        if (file == null) {
            return refuse(req, "Invalid or expired file link!");
        }
        try {
            File thumb = ImageHelper.thumbnailStoredFile(file.getId(),
                    req.queryString("size").orElse("medium"), file);
            return ok(thumb).as("image/jpeg");
        } catch (Exception e) {
            log.warn("Thumbnail of file #{} failed: {}", file.getId(), e.getMessage());
            return refuse(req, e.getMessage());
        }
    }

    /**
     * /server/download/<timestamp>/<token>/<url-encoded relative path>,<name>: the file under
     * the server's home that ServerHelpers.generateDownloadLink signed.
     */
    public Result serverDownload(Http.Request req, String timestamp, String token) {
        // From the raw path: the relative path part is URL-encoded as a whole (its '/' as %2F),
        // the name after the first comma as a plain path segment.
        String rest = req.path().substring(DOWNLOAD_PREFIX.length());
        rest = rest.substring(rest.indexOf('/') + 1);
        rest = rest.substring(rest.indexOf('/') + 1);
        ServerHelpers.FileUrlData urlData;
        String relativePath;
        try {
            int comma = rest.indexOf(',');
            if (comma > 0) {
                rest = rest.substring(0, comma + 1) + UriEncoding.decodePathSegment(rest.substring(comma + 1), StandardCharsets.UTF_8);
            }
            urlData = ServerHelpers.getUrlRelativePathData(rest);
            relativePath = URLDecoder.decode(urlData.relativePath, StandardCharsets.UTF_8);
            if (!Passwords.checkToken(Long.parseLong(timestamp), token, Passwords.FilePath2Long(relativePath))) {
                return refuse(req, "Invalid or expired download link!");
            }
        } catch (RuntimeException e) {
            return refuse(req, "Invalid or expired download link!");
        }
        File file = new File(FileHelper.getFullFromRelative(relativePath));
        if (!file.isFile()) {
            return refuse(req, "File doesn't exist!");
        }
        return ok(file, false, Optional.of(urlData.fileName.isEmpty() ? file.getName() : urlData.fileName));
    }

    /**
     * The desktop client's upload (its answer to getlocalfile / getlocalfolder): each multipart
     * file becomes a StoredFile. The client names itself by its websocket session token.
     */
    public Result clientUpload(Http.Request req) {
        UserActor actor = ClientsShared.getActorByToken(req.header(ServerDefines.HEADER_CLIENT_TOKEN).orElse(""));
        if (actor == null || actor.getClient() == null) {
            return refuse(req, "No client is connected with this token!");
        }
        Http.MultipartFormData<TemporaryFile> body = req.body().asMultipartFormData();
        UploadResponse uploadResponse = new UploadResponse();
        uploadResponse.files = new ArrayList<>();
        try {
            if (body == null || body.getFiles().isEmpty()) {
                throw new Exception("No file was uploaded!");
            }
            for (Http.MultipartFormData.FilePart<TemporaryFile> part : body.getFiles()) {
                String fileName = new File(part.getFilename()).getName();
                if (!FileSystemSecurity.isSafeFile(FileHelper.extension(fileName))) {
                    throw new Exception("Failed with file: " + fileName + ", The extension is disabled from being uploaded to server!");
                }
                uploadResponse.files.add(StoredFile.addFile(part.getRef().path().toFile(), fileName,
                        StoredFileLabel.EMPTY, "From client #" + actor.getClient().getId(), false));
            }
        } catch (Exception e) {
            log.error("Client upload failed: {}", e.getMessage(), e);
            return refuse(req, e.getMessage());
        }
        uploadResponse.setTitle("Upload");
        uploadResponse.setMsg("Uploaded " + uploadResponse.files.size() + " file(s).");
        return ok(uploadResponse.toJson());
    }

    private static StoredFile signedFile(String timestamp, String token, String fileId) {
        try {
            long id = Long.parseLong(fileId);
            if (!Passwords.checkToken(Long.parseLong(timestamp), token, id)) {
                return null;
            }
            return StoredFile.getbyid(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Result refuse(Http.Request req, String message) {
        return response(req, false, "Files", message, Json.newObject(), ERROR_INPUT);
    }
}
