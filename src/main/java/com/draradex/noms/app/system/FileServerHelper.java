/*
 * Builds relative URL paths for downloading or previewing a stored file, and turns an image file
 * into a data URI. Both link builders take a timestamp and a token from Passwords.generateToken
 * for the file id and place them before the id in the path.
 */
package com.draradex.noms.app.system;

import com.draradex.core.security.Passwords;
import com.draradex.core.security.SecureToken;
import com.draradex.noms.app.helpers.ImageHelper;

import java.io.File;
import java.io.IOException;

import models.system.StoredFile;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;

public class FileServerHelper {

    @NotNull
    public static String generateDownloadLink(@NotNull final StoredFile file) {
        final SecureToken secureTok = Passwords.generateToken(file.getId());
        return "/api/files/v/" + secureTok.getTimestamp() + "/" + secureTok.getMainToken() + "/" + file.getId();
    }

    @NotNull
    public static String generateThumbnailLink(@NotNull final StoredFile file) {
        // A file that is neither an image by MIME type nor a PDF gets an empty string rather than
        // a link.
        if (!(ImageHelper.isImage(file.getMimeType())) && !(file.isPDF())) {
            return "";
        } else {
            return FileServerHelper.generateThumbnailLinkById(file.getId());
        }
    }

    @NotNull
    public static String generateThumbnailLinkById(final long fileId) {
        final SecureToken secureTok = Passwords.generateToken(fileId);
        return "/api/files/thumb/" + secureTok.getTimestamp() + "/" + secureTok.getMainToken() + "/" + fileId + ".jpg";
    }

    @NotNull
    public static String getBaseImage(final File image) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(image);
        String base64 = Base64.encodeBase64String(bytes);
        // The prefix is always image/jpg, whatever format the file actually holds.
        return "data:image/jpg;base64," + base64;
    }
}
