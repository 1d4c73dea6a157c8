/*
 * Holds metadata for a stored file: its byte size and readable size, whether it is printable,
 * image or PDF dimensions, and an AES-encrypted password. It implements ModifyAwareType so Ebean
 * can track changes to it. Every explicit setter flips markedDirty, which tells Ebean the value
 * changed and must be written back. updateFileData recomputes the metadata from the file on disk
 * through these setters. When it measures a PDF it decrypts pass, so any password must be set
 * before the call.
 */
package models.system;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.security.EncryptAES;
import com.draradex.noms.app.helpers.ImageHelper;

import io.ebean.ModifyAwareType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoredFileData implements Serializable, ModifyAwareType {

	/**
	 * This flag is kept out of both Java serialization and JSON. It only signals pending changes
	 * and is never stored with the data.
	 */
	@JsonIgnore
	@Getter
	@Setter
	private transient boolean markedDirty;

	private String filesize = "";

	private long size;

	private boolean printable = false;
	private int width = 0;
	private int height = 0;

	private String pass = "";

	public void setFilesize(String filesize) {
		this.filesize = filesize;
		markedDirty = true;
	}

	public void setSize(long size) {
		this.size = size;
		markedDirty = true;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
		markedDirty = true;
	}

	public void setWidth(int width) {
		this.width = width;
		markedDirty = true;
	}

	public void setHeight(int height) {
		this.height = height;
		markedDirty = true;
	}

	public void setPass(String pass) {
		this.pass = pass;
		markedDirty = true;
	}

	/**
	 * Null or empty input clears the password to an empty string rather than encrypting it.
	 */
	public void setPassword(String unencrypted) throws Exception {
		if (unencrypted != null && !unencrypted.isEmpty()) {
			setPass(EncryptAES.encrypt(unencrypted));
		}
	else {
			setPass("");
		}
	}

	@JsonIgnore
	public String getPasswordDecypted() {
		// An empty pass returns an empty string at once, so decrypt is never called on it.
		if (this.getPass().isEmpty())
			return "";
		return EncryptAES.decrypt(this.getPass());
	}

	public void updateFileData(@NotNull StoredFile file) {

		File dstFile = new File(file.getFileFullPath());
		// File.length returns 0 for a missing file, so a missing file records a size of 0.
		this.setSize(dstFile.length());
		this.setFilesize(FileHelper.readableFileSize(this.getSize()));

		String printable = "pdf,xlsx,xls,doc,docx,txt,b2w,ini,xml,ppt,jpg,gif,png,bmp,jpeg,log";

		// The match is exact and case-sensitive. An extension of "pdf" is printable, but "PDF" is
		// not.
		this.setPrintable(Arrays.asList(printable.split(",")).contains(file.getExt()));

		// A file that is neither an image nor a PDF keeps whatever width and height it already
		// had.
		if (ImageHelper.isImage(file.getMimeType())) {

			int width = 0;
			int height = 0;

			BufferedImage bimg = ImageHelper.getImageDim(file.getFileFullPath());
			// If the image cannot be read, both dimensions are reset to 0 rather than keeping the
			// old values.
			if (bimg != null) {
				width = bimg.getWidth();
				height = bimg.getHeight();
			}

			this.setWidth(width);
			this.setHeight(height);

		} else if (file.isPDF()) {
			// Any exception while measuring resets both dimensions to 0. This includes a result
			// that lacks a width or height key, because calling asInt on the missing node throws.
			try {
				ObjectNode ja = ImageHelper.getPDFDim(file.getFileFullPath(), this.getPasswordDecypted());
				this.setWidth(ja.get("width").asInt());
				this.setHeight(ja.get("height").asInt());
			} catch (Exception e) {
				e.printStackTrace();
				this.setWidth(0);
				this.setHeight(0);
			}
		}

	}

}
