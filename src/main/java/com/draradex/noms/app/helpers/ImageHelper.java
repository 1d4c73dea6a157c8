/*
 * Produces cached thumbnails and preview data for stored files, both images and PDFs.
 * thumbnailStoredFile resolves a named size and returns the thumbnail file, generating it only
 * when that file does not exist yet. Generation first ensures the parent directory exists, then
 * thumbnailFile either renders page one of a PDF through PDF2Image and resizes or renames it, or
 * copies or resizes an image with Thumbnailator into JPEG. Other helpers check MIME types and
 * extensions, base64-encode images or PDF previews, and read a PDF's first-page size into a JSON
 * object.
 */
package com.draradex.noms.app.helpers;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draradex.core.helpers.FileHelper;
import com.draradex.noms.app.system.FileServerHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import models.system.StoredFile;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

import play.Logger;
import play.libs.Json;

public class ImageHelper {

	private static final Logger.ALogger logger = Logger.of(ImageHelper.class);
	public static final String THUMB_FILE_TYPE = "jpg";

	/**
	 * Named bounding box for a thumbnail; the "original" size uses 0x0 and is handled by name so
	 * no resize happens.
	 */
	public static class IMGSize {
		public String name;
		public int width;
		public int height;

		public IMGSize(String name, int width, int height) {
			this.name = name;
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Returns null for an unknown name, which thumbnailStoredFile turns into an exception; for
	 * example "medium" gives a 200x150 box. A null name throws NullPointerException from the
	 * string switch.
	 */
	public static IMGSize getSizeFromName(String sizeName) {

		switch (sizeName) {
			case "large":
				return new IMGSize(sizeName, 500, 350);
			case "xlarge":
				return new IMGSize(sizeName, 1024, 800);
			case "xxlarge":
				return new IMGSize(sizeName, 1280, 1024);
			case "medium":
				return new IMGSize(sizeName, 200, 150);
			case "original":
				return new IMGSize(sizeName, 0, 0);
			case "small":
				return new IMGSize(sizeName, 120, 90);
		}
		return null;
	}

	/**
	 * Exact, case-sensitive comparison, so "image/JPEG" returns false.
	 */
	public static boolean isImage(String mimetype) {

		return ( mimetype.equals("image/gif") ||
				mimetype.equals("image/jpeg") ||
				mimetype.equals("image/png") ||
				mimetype.equals("image/bmp") ||
				mimetype.equals("image/tiff") ||
				mimetype.equals("image/jp2") ||
				mimetype.equals("image/vnd.wap.wbmp") ||
				mimetype.equals("image/vnd.microsoft.icon") );
	}

	/**
	 * Case-sensitive and narrower than isImage: "tif" or "JPG" return false.
	 */
	public static boolean isImageFromExt(String ext) {
		return (ext.equals("gif") ||
				ext.equals("jpeg") ||
				ext.equals("jpg") ||
				ext.equals("png") ||
				ext.equals("bmp")
			   );
	}

	/**
	 * storedFile may be null, in which case it is loaded by fileid, but only when the thumbnail
	 * still has to be generated.
	 */
	public static File thumbnailStoredFile(long fileid, String imageSize, StoredFile storedFile) throws Exception {

		IMGSize imgSize = getSizeFromName(imageSize);
		if (imgSize == null) {
			logger.error("thumbnailStoredFile - File id: " + fileid + ", Invalid image size for: " + imageSize);
			throw new Exception("Invalid image size: " + imageSize + "!");
		}
		File thumbnailPath = StoredFile.getThumbnailFile(fileid, imageSize);

		// An existing thumbnail is returned as is; the source file is not checked again.
		if (!thumbnailPath.exists()) {
			if (storedFile == null) {
				storedFile = StoredFile.getbyid(fileid);
			}

			if (storedFile == null) {
				logger.error("File not found with id: " + fileid);
				throw new Exception("File not found!");
			}

			File file1 = thumbnailPath.getParentFile();
			Path dirPath = Paths.get(file1.getAbsolutePath());

			// Files.createDirectory creates only the last path level, so the grandparent directory
			// must already exist.
			if (!Files.isDirectory(dirPath)) {

				logger.debug("Create thumbnail Directory: " + file1.getAbsolutePath());

				if (!Files.exists(dirPath)) {
					try {
						Files.createDirectory(dirPath);
					} catch (IOException e) {
						int rand = ThreadLocalRandom.current().nextInt(2, 10);
						Thread.sleep(rand);
						if (!Files.isDirectory(dirPath)) {
							logger.error("Failed while creating thumbnail Directory: " + dirPath.getFileName() + ", error: " + e.getMessage(), e);
							throw new Exception("Unknown error!");
						}
					}
				}
			}

			String originalPath = storedFile.getFileFullPath();
			// The password is used only by the PDF branch; for images it is passed but ignored.
			if (!thumbnailFile(originalPath, storedFile.getExt(), imgSize, storedFile.getData().getPasswordDecypted(), thumbnailPath)) {
				throw new Exception("Failed to load thumbnail!");
			}
		}
		return thumbnailPath;
	}

	/**
	 * Returns the fully decoded image rather than just its size. It returns null when reading
	 * fails, and ImageIO.read also returns null when no reader supports the format.
	 */
	public static BufferedImage getImageDim(String imageFullPath) {
		try {
			File imgFile = new File(imageFullPath);
			return ImageIO.read(imgFile);
		} catch (IOException e) {
			logger.warn("Failed to get dimension for image: " + imageFullPath, e);
			return null;
		}
	}

	/**
	 * A PDF is rendered to a temporary JPEG that the finally block deletes even when encoding
	 * fails. The PDF is opened with an empty password, so PDF2Image loads it without one.
	 */
	public static String displayImageNase64(File imageLoaded) throws Exception {
		if (imageLoaded.getName().endsWith(".pdf")) {
			String ext1 = FileHelper.extension(imageLoaded.getName());
			File imageFromPdf =  FileHelper.getTmpFilePath("pdfdisplay-", THUMB_FILE_TYPE);
			try {
				PDF2Image(imageLoaded.getAbsolutePath(), "", imageFromPdf.getAbsolutePath());
				logger.debug("Converted pdf file {} to {}", imageLoaded.getAbsolutePath(), imageFromPdf.getAbsolutePath());
				return FileServerHelper.getBaseImage(imageFromPdf);
			} finally {
				imageFromPdf.delete();
			}
		} else {
			return FileServerHelper.getBaseImage(imageLoaded);
		}
	}

	/**
	 * Renders only page 0 at 300 DPI in RGB; a document with zero pages writes no file at all. An
	 * empty password means loading without a password, and ImageIOUtil picks the output format
	 * from pdfImage's extension.
	 */
	public static void PDF2Image(String originalPath, String password, String pdfImage) throws Exception {

		PDDocument document = null;
		try {
			if (password.isEmpty()) {
				document = PDDocument.load(new File(originalPath));
			} else {
				document = PDDocument.load(new File(originalPath), password);
			}

			PDFRenderer pdfRenderer = new PDFRenderer(document);
			if (document.getNumberOfPages() > 0) {
				BufferedImage bim = pdfRenderer.renderImageWithDPI(0, 300, ImageType.RGB);
				ImageIOUtil.writeImage(bim, pdfImage, 300);
			}

			document.close();
			// Clearing the reference after a successful close keeps the finally block from closing
			// it a second time; the finally close covers only the error path.
			document = null;
		} catch (Exception e) {
			logger.error("thumbnailFile - Failed while generating PDF thumbnail from: " + originalPath + ", error: " + e.getMessage(), e);
			throw e;
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Reports failure by logging and returning false instead of throwing; thumbnailStoredFile
	 * converts false into an exception.
	 */
	private static boolean thumbnailFile(String originalPath, String ext, IMGSize imgSize, String password, File outputThumbFile) {

		if (ext.equals("pdf")) {
			// The temporary render sits beside the target, for example "/t/5_small.jpg" becomes
			// "/t/5_small.jpg1.jpg".
			String tmpThumbnail = outputThumbFile.getAbsolutePath() + "1.jpg";
			try {
				PDF2Image(originalPath, password, tmpThumbnail);
				logger.debug("PDF Thumbnail generated to: " + tmpThumbnail);
				File tmpconvertedFile = new File(tmpThumbnail);

				// For "original" the rendered page is moved into place without resizing.
				if (imgSize.name.equals("original")) {
					boolean success = tmpconvertedFile.renameTo(outputThumbFile);
					if (!success) {
						throw new Exception("Failed to rename file from: " + tmpconvertedFile.getAbsolutePath() + ", to: " + outputThumbFile.getCanonicalPath());
					}
					logger.debug("PDF Thumbnail Copied to: " + outputThumbFile);
					return true;
				}
				createThumbnail(tmpconvertedFile, outputThumbFile, imgSize);

				// The temporary render is deleted only if the thumbnail was written, so it stays
				// on disk after a failed resize.
				if (outputThumbFile.exists()) {
					tmpconvertedFile.delete();
				}
				return true;
			} catch (Exception e) {
				logger.error("Failed while generating PDF thumbnail from: " + originalPath + ", error: " + e.getMessage(), e);
			}
		} else {
			try {
				File file = new File(originalPath);

				// A non-PDF "original" is copied byte for byte, keeping its own format rather than
				// converting to JPEG.
				if (imgSize.name.equals("original")) {
					FileHelper.copyFile(file, outputThumbFile);
					return true;
				}

				createThumbnail(file, outputThumbFile, imgSize);
				return true;

			} catch (IOException e) {
				logger.error("thumbnailFile - Failed while generating Image thumbnail from: " + originalPath + ", error: " + e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * Thumbnailator fits the image inside the box while keeping its aspect ratio, for example
	 * 1000x500 into 200x150 gives 200x100, and always writes JPEG.
	 */
	private static void createThumbnail(File src, File dst, IMGSize size) throws IOException {
		Thumbnails.of(src)
				.size(size.width, size.height)
				.outputFormat(THUMB_FILE_TYPE)
				.toFile(dst);
	}

	/**
	 * Returns the media box of page 1 in PDF points. Width and height stay 0 when the document has
	 * no pages, the password is wrong, or loading fails, because those errors are logged and not
	 * thrown.
	 */
	public static ObjectNode getPDFDim(String pdfFilePath, String password) throws IOException {
		ObjectNode ja = Json.newObject();
		ja.put("width", 0);
		ja.put("height", 0);

		PDDocument document = null;
		try {
			if (password.isEmpty()) {
				document = PDDocument.load(new File(pdfFilePath));
			} else {
				document = PDDocument.load(new File(pdfFilePath), password);
			}
			// The inner catch keeps a page-reading failure from skipping the close that follows.
			try {
				PDDocumentCatalog catalog = document.getDocumentCatalog();
				PDPageTree pages = catalog.getPages();
				if (pages.getCount() > 0) {
					PDPage firstPage = pages.get(0);
					ja.put("width", firstPage.getMediaBox().getWidth());
					ja.put("height", firstPage.getMediaBox().getHeight());
				}
			} catch (Exception e) {
				logger.error("GetPDFDim - Failed to get dimensions of PDF Document: " + pdfFilePath, e);
			}

			document.close();

		} catch (InvalidPasswordException e) {
			logger.error("GetPDFDim - Cannot decrypt PDF, the password is incorrect for the file: " + pdfFilePath);
		} catch (IOException e) {
			logger.error("GetPDFDim - Failed to open PDF Document: " + pdfFilePath, e);
		} finally {
			if (document != null) {
				document.close();
			}
		}
		return ja;
	}
}
