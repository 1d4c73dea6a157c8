/*
 * Builds and parses signed file-download links. generateDownloadLink checks the path, makes it
 * relative, encodes the name when needed, and returns /server/download/timestamp/token/path,name,
 * with the token generated from a number derived from the relative path. getUrlRelativePathData
 * splits the trailing path,name part back apart and undoes the quoting and Base64 steps.
 */
package com.draradex.noms.websocket.helpers;

import com.google.common.base.CharMatcher;
import com.draradex.core.exceptions.FileSecurityPathException;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.Passwords;
import com.draradex.core.security.SecureToken;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.system.FileSystemSecurity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import models.system.StoredFile;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerHelpers {

	private final static Logger log = LoggerFactory.getLogger(ServerHelpers.class);
	/**
	 * Despite the name, this marker is appended to an encoded file name, not put in front of it.
	 */
	public final static String ENCODED_FILE_PREFIX = "Encoded";

	public static class FileUrlData {
		/**
		 * decoded tells whether getUrlRelativePathData Base64-decoded the name.
		 */
		public String relativePath;
		public String fileName;
		public boolean decoded;

		public FileUrlData(String relativePath, String fileName, boolean decoded) {
			this.relativePath = relativePath;
			this.fileName = fileName;
			this.decoded = decoded;
		}
	}
	@NotNull
	public static String generateDownloadLink(String filePath, @NotNull String fileName) throws FileSecurityPathException {
		
		// The check runs on the full path, before it is made relative.
		FileSystemSecurity.isPathSafe(filePath, true);
		
		filePath = FileHelper.getRelativePath(filePath);
		
		// An empty name falls back to the last segment of the relative path, so docs/a.pdf gives
		// a.pdf.
		if (fileName.isEmpty()) {
			fileName = new File(filePath).getName();
		}

		// A non-ASCII name, or one already ending in "Encoded", becomes URL-safe Base64 with the
		// suffix "Encoded", which getUrlRelativePathData reverses. Both sides use the platform
		// default charset.
		if (!CharMatcher.ascii().matchesAllOf(fileName) || fileName.endsWith(ENCODED_FILE_PREFIX)) {
			fileName = Base64.getUrlEncoder().encodeToString(fileName.getBytes()) + ENCODED_FILE_PREFIX;
		}

		// Example: a,b.pdf goes into the link as "a,b.pdf", and getUrlRelativePathData strips the
		// quotes again.
		if (fileName.contains(",")) {
			fileName = "\"" + fileName +"\"";
		}

		// The token's number comes from the relative path before URL encoding changes it.
		long uniquelong = Passwords.FilePath2Long(filePath);
		// URLEncoder turns / into %2F and a comma into %2C, so the path forms one URL segment and
		// holds no comma.
		filePath = URLEncoder.encode(filePath, StandardCharsets.UTF_8);

		SecureToken secureTok = Passwords.generateToken(uniquelong);
		return "/server/download/" +
				secureTok.getTimestamp() + "/" +
				secureTok.getMainToken() + "/" +
				filePath +
				"," +
				fileName;
	}

	@NotNull
	public static String generateDownloadLink(@NotNull StoredFile fileObj) throws FileSecurityPathException {
		// Both overloads pass the object's full path and its file name.
		return generateDownloadLink(fileObj.getFileFullPath(), fileObj.getFileName());
	}

	@NotNull
	public static String generateDownloadLink(@NotNull NOMSFile fileObj) throws FileSecurityPathException {
		return generateDownloadLink(fileObj.getFullPath(), fileObj.getFileName());
	}

	/**
	 * Splits at the first comma (the encoded path holds none; a name with commas comes quoted).
	 * With no comma, or only a leading one, the whole input is the path and fileName is empty.
	 */
	@NotNull
	public static FileUrlData getUrlRelativePathData(String relativePathWithName) {
		FileUrlData urlData = new FileUrlData(relativePathWithName, "", false);

		int index = relativePathWithName.indexOf(",");
		if (index > 0) {
			String fileName = relativePathWithName.substring(index+1);
			// The length check stops a lone quote from being reduced to an empty name; "x,y"
			// becomes x,y.
			if (fileName.length() > 1 && fileName.startsWith("\"") && fileName.endsWith("\"")) {
				fileName = fileName.substring(1, fileName.length() - 1);
			}
			// The path part is returned still URL-encoded; no decoding happens here.
			String relativePath = relativePathWithName.substring(0, index);

			if ((fileName.endsWith(ENCODED_FILE_PREFIX))) {
				String encodedFileName = null;
				try	{
					encodedFileName = fileName.substring(0, fileName.length()-ENCODED_FILE_PREFIX.length());
					fileName = new String(Base64.getUrlDecoder().decode(encodedFileName));
					urlData.decoded = true;
				} catch (Exception e) {
					log.error("Failed while decoding file {}, from fullPath {}", encodedFileName, relativePathWithName, e);
				}
			}
			urlData.fileName = fileName;
			urlData.relativePath = relativePath;
		}

		return urlData;
	}
}
