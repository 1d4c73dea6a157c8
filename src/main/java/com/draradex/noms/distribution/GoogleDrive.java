/*
 * Uploads a main file, and its attachments when the destination allows them, to Google Drive as a
 * service account, then shares each upload read-only with one email address and returns the main
 * file's web view link. uploadFiles gets a Drive client from getDriveService, which reads the
 * service-account settings from AppConfig. Each file goes through createFile, which picks a MIME
 * type and hands off to _createGoogleFile for the actual create call. After a short pause each
 * uploaded file receives a user reader permission.
 */
package com.draradex.noms.distribution;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.NOMSFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;

import models.reports.configs.archives.GSuiteDrive;

import org.slf4j.Logger;

public class GoogleDrive {

	public String uploadFiles(NOMSFile mainFile, List<NOMSFile> files, GSuiteDrive destination, String email, Logger logger) throws Exception {
		long startTime = TextHelper.startTime();
		List<File> uploadFiles = new ArrayList<>();
		logger.info("GoogleDrive - Creating new session with service account: " + AppConfig.gSuite_email);
		// A new transport, credential and Drive client are built on every call; nothing is kept
		// between uploads.
		Drive service = getDriveService();

		File googleMainFile = createFile(service, mainFile);
		// A null result is left out of the share list instead of failing the whole call.
		if (googleMainFile != null) {
			uploadFiles.add(googleMainFile);
			logger.info("GoogleDrive - File created with id: " + googleMainFile.getId() + ", Name: " + googleMainFile.getName());
		}

		if (destination.isAttachments()) {
			for (NOMSFile file : files) {
				File googleFile = createFile(service, file);
				if (googleFile != null) {
					uploadFiles.add(googleFile);
					logger.info("GoogleDrive - File created with id: " + googleFile.getId() + ", Name: " + googleFile.getName());
				}
			}
		}

		// The fixed pause separates uploads from sharing; an interrupt here ends the call with
		// InterruptedException before any file is shared.
		Thread.sleep(100);

		//-- Share with
		{
			// Main file and attachments each get their own permission; an IOException on one stops
			// the loop and leaves later files unshared.
			for (File gFile : uploadFiles) {
				createPermissionForEmail(service, gFile.getId(), email, logger);
			}
		}
		assert googleMainFile != null;
		logger.info("GoogleDrive - Created Google file: " + googleMainFile.getId() + ", WebViewLink: " + googleMainFile.getWebViewLink());
		logger.info("GoogleDrive - Finished uploading to Google Drive. (Took: " + TextHelper.endTime(startTime) + ")");

		// The link is filled in because the create request listed webViewLink among its returned
		// fields.
		return googleMainFile.getWebViewLink();

	}

	private File createFile(Drive service, NOMSFile suiteFile) throws IOException {

		java.io.File ioFileObj = new java.io.File(suiteFile.getFullPath());
		MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
		// The type comes from the file name's extension through the activation framework's type
		// map, which falls back to application/octet-stream for unknown extensions.
		String mimeType = mimeTypesMap.getContentType(ioFileObj);

		AbstractInputStreamContent uploadStreamContent = new FileContent(mimeType, ioFileObj);
		// No parent folder id is passed, so the parents list built for the metadata holds a single
		// null entry.
		File googleFile = _createGoogleFile(service,
		                                    null,
		                                    mimeType,
		                                    suiteFile.getFileName(),
		                                    uploadStreamContent);
		if (googleFile != null) {
			return googleFile;
		}

		return null;
	}

	private Drive getDriveService() throws GeneralSecurityException, IOException {
		NetHttpTransport transport = new NetHttpTransport();
		GsonFactory jsonFactory = GsonFactory.getDefaultInstance();

		// Both the account email and the key file name must be configured; an empty value fails
		// before any network call.
		if (AppConfig.gSuite_email.isEmpty() || AppConfig.gSuite_pksfile.isEmpty()) {
			throw new FileNotFoundException("You need to fill Google Suite settings inside /conf/application.conf file before using this feature.");
		}
		// A key path containing a backslash, or one that is absolute, is used as given; a bare
		// name such as key.p12 is joined onto the conf directory.
		final String pk12FilePath = (AppConfig.gSuite_pksfile.contains("\\") || new java.io.File(AppConfig.gSuite_pksfile).isAbsolute()) ? AppConfig.gSuite_pksfile : FileHelper.combine(FileHelper.getConfDir(), AppConfig.gSuite_pksfile);
		java.io.File pk12File = new java.io.File(pk12FilePath);
		if (!pk12File.exists()) {
			throw new FileNotFoundException("Please copy " + AppConfig.gSuite_pksfile + " to folder: " + FileHelper.getConfDir() + ", or specify the full path.");
		}

		// Service-account credential from a PKCS#12 key with the full Drive scope; the token URL
		// is taken from AppConfig rather than the library default.
		GoogleCredential credential = new GoogleCredential.Builder()
				.setTransport(transport)
				.setJsonFactory(jsonFactory)
				.setServiceAccountId(AppConfig.gSuite_email)
				.setServiceAccountScopes(List.of("https://www.googleapis.com/auth/drive"))
				.setServiceAccountPrivateKeyFromP12File(pk12File)
				.setTokenServerEncodedUrl(AppConfig.gSuite_token_url)
				.build();

		// The credential is the request initializer, so each Drive request is authorized with its
		// token; the API root URL also comes from AppConfig.
		return new Drive.Builder(transport, jsonFactory, null)
				.setHttpRequestInitializer(credential)
				.setRootUrl(AppConfig.gSuite_api_url)
				.setApplicationName(AppConfig.gSuite_appname).build();
	}

	private File _createGoogleFile(Drive service, String googleFolderIdParent, String contentType, String customFileName, AbstractInputStreamContent uploadStreamContent) throws IOException {

		File fileMetadata = new File();
		fileMetadata.setName(customFileName);
		// The same name is used as both the display name and the original file name.
		fileMetadata.setOriginalFilename(customFileName);

		List<String> parents = Collections.singletonList(googleFolderIdParent);
		fileMetadata.setParents(parents);

		// setFields limits the response to these fields, and uploadFiles reads id, name and
		// webViewLink from it.
		File file = service.files().create(fileMetadata, uploadStreamContent)
		                   .setFields("id, name, webContentLink, webViewLink, parents")
		                   .execute();

		return file;
	}


	/**
	 * Grants a single user read access by email address and returns the permission Drive created.
	 */
	private Permission createPermissionForEmail(Drive service, String fileId, String googleEmail, Logger logger) throws IOException {
		String permissionType = "user";
		String permissionRole = "reader";
		Permission userPermission = new Permission();
		userPermission.setType(permissionType);
		userPermission.setRole(permissionRole);
		userPermission.setEmailAddress(googleEmail);
		Permission newPermission = service.permissions().create(fileId, userPermission).execute();
		logger.info("GoogleDrive - Sharing the file: " + fileId + ", With: " + googleEmail);
		return newPermission;

	}

	/**
	 * Same as the user grant but for every account in a domain; only the permission id is
	 * requested back.
	 */
	private Permission createPermissionForDomain(Drive service, String fileId, String domain, Logger logger) throws IOException {
		Permission newPermission = new Permission()
				.setType("domain")
				.setRole("reader")
				.setDomain(domain);

		newPermission = service.permissions().create(fileId, newPermission)
		                       .setFields("id")
		                       .execute();
		logger.info("GoogleDrive - Sharing the file: " + fileId + ", With domain: " + domain);
		return newPermission;

	}
}
