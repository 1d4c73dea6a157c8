/*
 * Keeps each stored file as a row in the files table plus a copy on disk under the storage
 * directory, at a relative path recorded in filePath. Files enter through addFile, which copies
 * the source into a dated folder for its type, builds a StoredFile and saves it; updateFile,
 * createCopy, importFile and createTmpFile all use the same copy-then-save pattern. Removal has
 * two steps: deleteFile only sets the deleted flag, and purgeFile later removes the row, the disk
 * copy and any thumbnails. Two static Guava caches, keyed by entity identity, hold download and
 * thumbnail links and are shared by all instances. The lower half routes every property read and
 * write through an EntityBeanIntercept so Ebean can lazy-load properties and track changes.
 */
package models.system;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.defines.Views;
import com.draradex.core.helpers.AppConfig;
import com.draradex.core.helpers.FileHelper;
import com.draradex.core.helpers.TextHelper;
import com.draradex.noms.app.helpers.ImageHelper;
import com.draradex.noms.app.helpers.NOMSFile;
import com.draradex.noms.app.system.FileServerHelper;

import io.ebean.DB;
import io.ebean.Expr;
import io.ebean.ExpressionList;
import io.ebean.Junction;
import io.ebean.Model;
import io.ebean.PagedList;
import io.ebean.Query;
import io.ebean.annotation.Cache;
import io.ebean.annotation.DbJsonB;
import io.ebean.annotation.Index;
import io.ebean.annotation.WhenCreated;
import io.ebean.annotation.WhenModified;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.activation.MimetypesFileTypeMap;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

import models.system.utils.StoredFileChecker;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.Json;

/**
 * Ebean entity on table files with bean caching enabled; Jackson skips unknown JSON keys, so an
 * exported JSON with extra fields still deserializes.
 */
@Cache
@Entity
@Table(name = "files")
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoredFile extends Model implements Serializable, EntityBean {

    //============================================== Constructors
    private static final Logger log =
            LoggerFactory.getLogger(StoredFile.class);
    /**
     * A fresh bean starts as not deleted, so a save without further changes creates a live row.
     */
    public StoredFile() {
        setDeleted(false);
    }
    public StoredFile(String filepath, String filename, StoredFileLabel label,
                      String ext, String mimeType, String comment)
    {
        // data is given a new StoredFileData here, so updateFileData can be called on a bean built
        // this way without a null data value.
        setDeleted(false);
        setFilePath(filepath);
        setFileName(filename);
        setLabel(label);
        setComment(comment);
        setExt(ext);
        setMimeType(mimeType);
        setData(new StoredFileData());
    }
    //============================================== Variables

    @JsonProperty("id")
    @Id
    @Column(name = "fileid")
    private long id;

    /**
     * Original name as supplied by the caller, extension included; the name on disk may differ.
     */
    @Column(name="filename")
    @JsonProperty("filename")
    private String fileName;

    /**
     * Free-text comment stored in column cmnt; getPage matches its search text against it.
     */
    @Column(name="cmnt")
    private String comment;

    /**
     * Path relative to the storage directory; getFileFullPath joins the two, so changing this
     * moves where every disk operation looks.
     */
    @Index
    @Column(name = "filepath")
    @JsonView(Views.EXPORT.class)
    @JsonProperty("filepath")
    private String filePath;

    /**
     * Extension as returned by FileHelper.extension; isPDF and canEmbed compare it with lowercase
     * literals, so a differently cased value will not match.
     */
    @Column(length = 16)
    private String ext;

    /**
     * Content type from MimetypesFileTypeMap for the copied file, used to decide whether
     * thumbnails apply.
     */
    @Column(length = 32)
    private String mimeType;

    /**
     * Type folder chosen from the extension at store time; getPage filters on it through the lib
     * column.
     */
    @Column(name="lib", length = 32)
    @JsonProperty("lib")
    @JsonView(Views.EXPORT.class)
    private String library;

    /**
     * Category label; getPage matches it with a LIKE expression.
     */
    @Column(name="label", length = 32)
    @JsonView(Views.EXPORT.class)
    private StoredFileLabel label;

    /**
     * Extra metadata saved as a JSONB column and filled in by updateFileData before each save.
     */
    @JsonProperty("data")
    @Column(name="data")
    @DbJsonB
    private StoredFileData data;

    /**
     * Byte length of the stored copy, taken from File.length() when the file is added or replaced.
     */
    @Column(name="fsize")
    @JsonIgnore
    private long size;

    /**
     * Optimistic-locking version kept by Ebean; hidden from JSON.
     */
    @Version
    @JsonIgnore
    private long version;

    /**
     * Soft-delete flag; getPage and getTotalFiles skip rows where it is true, and
     * getOldDeletedFiles selects only those rows.
     */
    @Index
    @Column(name="deleted")
    @JsonIgnore
    private boolean deleted;

    /**
     * Set by Ebean on every update.
     */
    @WhenModified
    @JsonView(Views.EXPORT.class)
    private Timestamp updated;

    /**
     * Set by Ebean on insert; updateFile uses it to choose the dated folder and getOldDeletedFiles
     * compares against it.
     */
    @Index
    @WhenCreated
    @JsonView(Views.EXPORT.class)
    private Timestamp created;

    //============================================== Methods - Static

    public static StoredFile getbyid(long fileid) {
        // Looks up by primary key; returns null when no row has this id.
        return DB.find(StoredFile.class, fileid);
    }

    /**
     * Counts, rather than loads, the rows whose filepath equals path, with no deleted check, so 0
     * means the path is unused.
     */
    public static int getFileByPath(String path) {
        // Returns how many rows match; deleted rows are counted too.
        return DB.find(StoredFile.class).where()
                .eq("filepath", path).findCount();
    }

    /**
     * search, label and ext must be non-null; an empty string disables that filter, and an empty
     * filter list disables the library filter.
     */
    @NotNull
    public static PagedList<StoredFile> getPage(String search, int page, int pagelimit,
                                                String sortBy,
                                                @NotNull List<String> filter,
                                                String label,
                                                String ext) {

        // All conditions hang off one conjunction, so every active filter must hold at the same
        // time.
        Query<StoredFile> q = DB.createQuery(StoredFile.class);
        Junction<StoredFile> junction = q.where().conjunction();
        junction.add(Expr.eq("deleted", false));

        if (!filter.isEmpty()) {
            junction.add(Expr.in("lib", filter));
        }
        // label and ext are used as LIKE patterns, so a value without wildcards acts as an exact
        // match.
        if (!label.isEmpty()) {
            junction.add(Expr.like("label", label));
        }
        if (!ext.isEmpty()) {
            junction.add(Expr.like("ext", ext));
        }

        // The search disjunction is nested inside the conjunction: a row passes if its file name
        // or its comment contains the text, ignoring case.
        if (!search.isEmpty()) {
            Junction<StoredFile> searchJunction = junction.disjunction();
            searchJunction.add(Expr.icontains("filename", search));
            searchJunction.add(Expr.icontains("comment", search));
        }

        // page is 1-based: page 3 with pagelimit 20 gives first row (3-1)*20 = 40, so rows 40 to
        // 59 are returned.
        return q
                .order(sortBy)
                .setFirstRow((page - 1) * pagelimit).setMaxRows(pagelimit).findPagedList();
    }

    /**
     * Feeds a purge pass: only soft-deleted rows, oldest ids first, at most maxRows of them.
     */
    @NotNull
    public static List<StoredFile> getOldDeletedFiles(int olderThan, int maxRows) {

        ExpressionList<StoredFile> query = DB.find(StoredFile.class).where()
                .eq("deleted", true);

        // olderThan is in days; 0 or a negative value drops the age condition and returns deleted
        // rows of any age.
        if (olderThan > 0) {
            Calendar cal = Calendar.getInstance();
            // With olderThan 30 the cutoff is the current time minus 30 days, and only rows
            // created before it are kept.
            cal.add(Calendar.DAY_OF_YEAR, -olderThan);
            long daysBeforeTimestamp = cal.getTimeInMillis();
            final Timestamp timestampDate = new Timestamp(daysBeforeTimestamp);
            query.lt("created", timestampDate);
        }

        return query
                .setMaxRows(maxRows)
                .orderBy("fileid ASC")
                .findList();
    }

    /**
     * Creating a temp file, the source file is removed after it's stored
     */
    @NotNull
    public static StoredFile createTmpFile() throws Exception {
        // The new temp file is passed with deleteFileAfterCopy true, so only the stored copy
        // remains after addFile returns.
        File tmpFile = FileHelper.createTempFile("", "log");
        return addFile(tmpFile, tmpFile.getName(),
                StoredFileLabel.EMPTY, "Temp File", true);
    }

    /**
     * Throws when the copy does not produce an existing file, so a returned StoredFile always has
     * a saved row and a file on disk.
     */
    @NotNull
    public static StoredFile addFile(File fileObj,
                                     String fileName,
                                     StoredFileLabel label,
                                     String comment,
                                     boolean deleteFileAfterCopy)
            throws Exception
    {

        // The destination is storage dir + type folder (picked from the extension) + a subfolder
        // that addInsideFolder derives from the current date.
        String fullStorageDir = FileHelper.getStorageDir();
        String ext = FileHelper.extension(fileName);
        String fileNameNoExt = FileHelper.getFilenameWithoutExt(fileName);
        String typeDir = FileHelper.getTypeDir(ext);
        String typeDirFolder = FileHelper.typeDirPath(typeDir);
        String fullDestinationPath = FileHelper.combine(fullStorageDir, typeDirFolder);
        String insideFolderDir = FileHelper.addInsideFolder(fullDestinationPath, new Date());

        // Copies under the name without extension plus ext; the file it returns gives the real
        // name on disk, which is what gets recorded below.
        File dstFile = FileHelper.copyFileSafe(log, fileObj,
                fullDestinationPath,
                insideFolderDir,
                fileNameNoExt,
                ext,
                3
        );

        if (dstFile != null && dstFile.exists()) {

            // MimetypesFileTypeMap reads the content type from the file name, not from the file's
            // bytes.
            MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();

            String mimeType = mimeTypesMap.getContentType(dstFile);

            // The stored path leaves out the storage directory, so the row holds a relative path
            // that getFileFullPath later resolves.
            String storedFilePath = FileHelper.combine(typeDirFolder, insideFolderDir);
            storedFilePath = FileHelper.combine(storedFilePath, dstFile.getName());

            final StoredFile dbFile = new StoredFile(storedFilePath,
                    fileName, label, ext,
                    mimeType, comment);

            // updateFileData runs before save so the data column is written in the same insert.
            dbFile.setSize(dstFile.length());
            dbFile.setLibrary(typeDir);
            dbFile.updateFileData();
            dbFile.save();
            // Runs after save because thumbnail files are named by id, which the insert assigns;
            // this removes stale thumbnails left under that id and drops its cached link.
            dbFile.clearThumbnails();


            //Delete the file if temp-file after copying to the new directory
            if (deleteFileAfterCopy) {
                try {
                    fileObj.delete();
                } catch (Exception e) {
                    log.warn("Failure while removing tmp file {}", fileObj, e);
                }
            }

            log.info("Created new file #{}, Path: '{}' (DeleteTmp: {}) (Size: {}).", dbFile.getId(),
                    storedFilePath, deleteFileAfterCopy, dbFile.size());

            return dbFile;
        }
        throw new Exception("Failed while creating the file: " + fileName);
    }


    /**
     * Replaces the disk content of this existing row in place: same id, new path, name, type and
     * size.
     */
    public void updateFile(File fileObj, String fileName)
            throws Exception
    {
        String fullStorageDir = FileHelper.getStorageDir();
        String ext = FileHelper.extension(fileName);
        String fileNameNoExt = FileHelper.getFilenameWithoutExt(fileName);
        String typeDir = FileHelper.getTypeDir(ext);
        String typeDirFolder = FileHelper.typeDirPath(typeDir);
        String fullDestinationPath = FileHelper.combine(fullStorageDir, typeDirFolder);
        // Uses the row's creation date instead of the current date, so the replacement goes into
        // the same dated subfolder scheme as the original.
        String insideFolderDir = FileHelper.addInsideFolder(fullDestinationPath, getCreated());

        File dstFile = FileHelper.copyFileSafe(log, fileObj,
                fullDestinationPath,
                insideFolderDir,
                fileNameNoExt,
                ext,
                3
        );

        if (dstFile != null && dstFile.exists()) {
            MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
            String mimeType = mimeTypesMap.getContentType(dstFile);
            String storedFilePath = FileHelper.combine(typeDirFolder, insideFolderDir);
            storedFilePath = FileHelper.combine(storedFilePath, dstFile.getName());

            // The old full path is read before setFilePath changes filePath, because
            // getFileFullPath is built from that field.
            String oldfullpath = getFileFullPath();
            File oldfile = new File(oldfullpath);

            // Label and comment keep their current values; the other properties are rebuilt from
            // the new copy.
            setFilePath(storedFilePath);
            setFileName(fileName);
            setLabel(getLabel());
            setComment(getComment());
            setExt(ext);
            setMimeType(mimeType);
            setSize(dstFile.length());
            setLibrary(typeDir);
            updateFileData();
            // The old copy is removed only after the row points at the new one, so a failed save
            // leaves the old file still in place.
            save();
            if (oldfile.exists()) {
                //Remove the old stored file
                oldfile.delete();
                String olddirPath = oldfile.getParent();
                Path olddir = Paths.get(olddirPath);
                // The old parent folder is removed only when it holds no files, since other stored
                // files can share the dated folder.
                if (Files.isDirectory(olddir)) {
                    int filesCount = FileHelper.getFilesCount(olddir);
                    if (filesCount == 0) {
                        //Remove its folder once empty
                        log.debug("Deleting it's parent dir: " + olddirPath + ", since it's empty now.");
                        new File(olddirPath).delete();
                    }
                }
            }
            // Thumbnails are keyed by id and would still show the old content, so they are deleted
            // and the cached link dropped.
            clearThumbnails();
            log.info("Updated the file #" + getId()
                    + ", Path: '" + storedFilePath + "'" + " (Size: " + fileSize() + ").");
        } else {
            throw new Exception("Failed while updating the file: #"
                    + getId() + " to be replaced by the file " + fileName);
        }
    }

    /**
     * Writes two files into dir: a JSON of the EXPORT view named <id>.json and the content, named
     * <id>.file or by the original name; any failure is logged and not rethrown.
     */
    public static void ExportStoredFile(@NotNull StoredFile fileObj,
                                        String dir,
                                        boolean origName)
            throws IOException
    {
        try {
            //Reload the file when its path wasn't loaded
            if (fileObj.getFilePath() == null || fileObj.getFilePath().isEmpty()) {
                fileObj = fileObj.reGetFile();
            }

            String mainFile = FileHelper.combine(dir, fileObj.getId() + ".file");
            // With the original name, a name such as "../x" could resolve outside dir, so the
            // canonical-path check rejects it before anything is written.
            if (origName) {
                mainFile = FileHelper.combine(dir, fileObj.getFileName());
                checkInsideDir(dir, new File(mainFile));
            }
            // importFile reads back <id>.json and <id>.file, so only exports with origName false
            // can be restored by that method.
            String modelFile = FileHelper.combine(dir, fileObj.getId() + ".json");

            // The shared mapper is copied before indentation is enabled, so other users of
            // Json.mapper() keep their settings.
            ObjectMapper mapper = Json.mapper().copy();
            mapper.enable(SerializationFeature.INDENT_OUTPUT);
            String jsonStr = mapper.writerWithView(Views.EXPORT.class).writeValueAsString(fileObj);
            try (FileWriter file = new FileWriter(modelFile)) {
                file.write(jsonStr);
                log.info("Exported File id: " + fileObj.getId() + ", to file: " + mainFile);
            }

            Path source = Paths.get(fileObj.getFileFullPath());
            Path target = Paths.get(mainFile);
            // An existing file at the target is overwritten.
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            log.info("Exported File: " + fileObj.getFileFullPath() + ", to: " + mainFile);

        } catch (Exception e) {
            log.error("Failed to export file id: "
                    + fileObj.getId() + ", Error: " + e.getMessage(), e);
        }
    }

    @NotNull
    @Contract("_, _, _, _ -> new")
    public static NOMSFile copyNOMSFile(File fileObj,
                                        String path,
                                        String fileName, String ext)
            throws Exception
    {
        // The destination folder must already exist; it is not created.
        if (!new File(path).exists()) {
            throw new Exception("The path '" + path + "' doesn't exists.");
        }

        String cleanFileName = FileHelper.cleanFileName(fileName);
        File dstFile = new File(path, cleanFileName);

        // On a name clash a unique name is built from the cleaned base name and the given ext, so
        // the existing file is kept.
        if (dstFile.exists()) {
            log.trace("The file: " + dstFile.getAbsolutePath()
                    + ", Already exists, we try generating new path!");
            String filewithoutext = FileHelper.getFilenameWithoutExt(cleanFileName);
            String uniqueFileName = FileHelper.getUniqueFileName(path, filewithoutext, ext);
            dstFile = new File(path, uniqueFileName);
            log.trace("The file: " + dstFile.getAbsolutePath() +
                    ", Generated, copying the file now ...");
        }

        // REPLACE_EXISTING only matters if a file appears at the chosen target between the check
        // and the copy.
        Path src = Paths.get(fileObj.getAbsolutePath());
        Path target = Paths.get(dstFile.getAbsolutePath());
        Files.copy(src, target,
                StandardCopyOption.REPLACE_EXISTING);

        log.debug("File copied from: {}, To: {}", src, target);

        // The NOMSFile gets the absolute path of the copy but the name as the caller passed it,
        // before cleaning.
        return new NOMSFile(0L, dstFile.getAbsolutePath(),
                fileName, true, true);
    }

    public StoredFile reGetFile() {
        // Returns a newly loaded bean by id, or null if the row no longer exists; this instance is
        // left as it is.
        return StoredFile.getbyid(this.getId());
    }
    public void updateFileData() {
        // Delegates to the data object, which reads values from this entity; data must be
        // non-null.
        getData().updateFileData(this);
    }
    @JsonIgnore
    public boolean checkFileExists() {
        // Checks the disk only; a row can exist while its file is missing.
        final File file = new File(getFileFullPath());
        return file.exists();
    }

    /**
     * Equal ids count as the same file; otherwise the two disk copies are compared by MD5.
     */
    public boolean isSameFile(StoredFile secFile) {
        if (secFile != null) {
            if (getId() == secFile.getId()) {
                return true;
            }
            String thisMD5 = getFileMD5();
            // getFileMD5 returns "" when this file cannot be read, and the isEmpty check then
            // makes the result false rather than letting two unreadable files match.
            return !thisMD5.isEmpty() && thisMD5.equals(secFile.getFileMD5());
        }
        return false;
    }
    public boolean isSameId(StoredFile secFile) {
        if (secFile != null) {
            // Compares ids only; a null argument gives false.
            return (getId() == secFile.getId());
        }
        return false;
    }

    @JsonIgnore
    public String getFileMD5() {
        // Streams the whole stored file through the digest, so the cost grows with file size; any
        // read failure gives "".
        try (FileInputStream fis = new FileInputStream(getFileFullPath())) {
            return DigestUtils.md5Hex(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public StoredFile createCopy(StoredFileLabel newlabel)
            throws Exception
    {
        // A null label becomes ACOPY.
        if (newlabel == null)
            newlabel = StoredFileLabel.ACOPY;

        log.info("Creating a copy from file #" + getId());

        // The source stays in place (deleteFileAfterCopy false); addFile makes a new row with a
        // new id and its own dated copy.
        return StoredFile.addFile(new File(getFileFullPath()), getFileName(),
                newlabel, getComment(), false);
    }

    /**
     * Copy the file into the given directory, replacing a file with the same name.
     */
    public NOMSFile copyToDir(String dstDir)
            throws Exception
    {
        // The target name is the stored original name, checked against dstDir so it cannot escape
        // that folder.
        File dstFile = new File(dstDir, getFileName());
        checkInsideDir(dstDir, dstFile);
        // An existing file of the same name is removed first.
        if (dstFile.exists()) {
            dstFile.delete();
            log.debug("Deleting file: " + dstFile.getAbsolutePath());
        }
        FileHelper.copyFile(new File(getFileFullPath()), dstFile);
        // Success is judged by the target existing after the copy; otherwise an exception is
        // thrown.
        if(dstFile.exists()) {
            log.debug("File copied from: " + this.getFileFullPath()
                    + ", To: " + dstFile.getAbsolutePath());
            return new NOMSFile(0L, dstFile.getAbsolutePath(),
                    this.getFileName(), true, true);
        }
        throw new Exception("Failed to copy the file from: "
                + this.getFileFullPath() + ", to: " + dstFile.getAbsolutePath());
    }

    private static void checkInsideDir(String dir, @NotNull File file) throws IOException {
        // Both paths are made canonical, resolving ".." and links, before comparison.
        Path base = new File(dir).getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        // Path.startsWith compares whole name elements, so with dir /exp a file /exp2/a is
        // rejected; the directory itself is rejected too.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("The file '" + file.getPath() + "' is not inside the directory: " + dir);
        }
    }

    /**
     * Imports an exported file back
     * @param filesDir directory that holds the file and json
     */
    @NotNull
    public static StoredFile importFile(String filesDir, long fileId)
        throws Exception
    {
        // Both files are looked up by the id used at export, matching ExportStoredFile's default
        // naming.
        String jsonFile = FileHelper.combine(filesDir, fileId + ".json");
        String dataFile = FileHelper.combine(filesDir, fileId + ".file");

        String filename = "";
        StoredFileLabel label = StoredFileLabel.EMPTY;
        String comment = "";

        JsonNode jsonObj = TextHelper.content2JsonNode(FileHelper.FileBufferReaderUTF8(jsonFile));
        // Missing or null keys keep the defaults: empty name, EMPTY label, empty comment.
        if (jsonObj.hasNonNull("filename")) { filename = jsonObj.get("filename").asText();
        }
        if (jsonObj.hasNonNull("label")) {
            // valueOf throws if the label text is not a constant of StoredFileLabel.
            label = StoredFileLabel.valueOf(jsonObj.get("label").asText());
        }
        if (jsonObj.hasNonNull("comment")) {
            comment = jsonObj.get("comment").asText();
        }

        File dataFileObj = new File(dataFile);
        if (!dataFileObj.exists()) {
            throw new Exception("Data file doesn't exists: " + dataFile);
        }
        // The exported data file is kept, and the row gets a new id rather than the exported one.
        return StoredFile.addFile(dataFileObj, filename, label, comment, false);
    }

    public static int getTotalFiles() {
        // Counts only rows not soft-deleted.
        return DB.find(StoredFile.class).where().eq("deleted", false).findCount();
    }

    //============================================== Methods
    @JsonIgnore
    public String getFileFullPath() {
        // filePath is relative, so moving the storage directory moves where every file resolves.
        String fullStorageDir = FileHelper.getStorageDir();
        return FileHelper.combine(fullStorageDir, getFilePath());
    }

    // File URL Generator Function Cache with expiration
    private static final LoadingCache<StoredFile, String> filesUrls = CacheBuilder.newBuilder()
            .concurrencyLevel(16)
            .maximumSize(10000)
            .expireAfterWrite(2, TimeUnit.HOURS)
            .build(new CacheLoader<StoredFile, String>() {
                // Runs on a cache miss; up to 10000 links are kept, each dropped 2 hours after it
                // was written.
                @Override
                @NotNull
                public String load(@NotNull StoredFile key) {
                    return FileServerHelper.generateDownloadLink(key);
                }
            });

    /**
     * Download link of the file (cached)
     *
     * @return download link, or empty on failure
     */
    @JsonProperty("url")
    public String fileURL() {
        try {
            // Entries are keyed by the entity, whose equality comes from its id, so all beans for
            // the same row share one link.
            String fileUrl = filesUrls.get(this);
            // An empty link clears the whole cache, not just this entry, so the next call for any
            // file builds its link again.
            if (fileUrl.isEmpty()) {
                filesUrls.invalidateAll();
                filesUrls.cleanUp();
            }
            return fileUrl;
        } catch (Exception e) {
            // Only this entry is dropped on failure, and "" is returned.
            filesUrls.invalidate(this);
        }
        return "";
    }
    @JsonIgnore
    public boolean isPDF() {
        // Exact, case-sensitive match on the stored extension.
        return getExt().equals("pdf");
    }
    @JsonIgnore
    public boolean canEmbed() {
        // Only html, pdf, txt and xml count as embeddable.
        return getExt().equals("html") ||
                isPDF()||
                getExt().equals("txt") ||
                getExt().equals("xml");
    }

    /**
     * Thumbnail link cache
     */
    private static final LoadingCache<StoredFile, String> thumbnailUrls = CacheBuilder.newBuilder()
            .concurrencyLevel(12)
            .maximumSize(2000)
            .expireAfterAccess(3, TimeUnit.HOURS)
            .build(
                    new CacheLoader<StoredFile, String>() {
                        // Runs on a cache miss; up to 2000 links are kept, each dropped after 3
                        // hours without access.
                        @Override
                        @NotNull
                        public String load(@NotNull StoredFile key) {
                            return FileServerHelper.generateThumbnailLink(key);
                        }
                    }
            );

    /**
     * Thumbnail link of the file; images and PDFs without one get the default image
     */
    @JsonProperty("thumbnail")
    public String thumbnail() {
        try {
            String thumbnail = thumbnailUrls.get(this);
            if (thumbnail.isEmpty()) //Don't keep an empty link cached
                thumbnailUrls.invalidate(this);
            if (!thumbnail.isEmpty()) {
                return thumbnail;
            } else {
                // Images and PDFs with no link get AppConfig.defaultImage; every other type gets
                // "".
                if (ImageHelper.isImage(this.getMimeType()) || this.isPDF()) {
                    return AppConfig.defaultImage;
                }
            }
        } catch (Exception e) {
            // Drops the entry after a load failure so the next call tries again.
            thumbnailUrls.invalidate(this);
        }
        return "";
    }

    /**
     * Clear all cache for files and thumbnails
     */
    public static void clearAllCache() {
        // invalidateAll marks entries for removal and cleanUp runs the pending removal now.
        filesUrls.invalidateAll();
        filesUrls.cleanUp();
        thumbnailUrls.invalidateAll();
        thumbnailUrls.cleanUp();
    }

    @JsonIgnore
    public String fileSize() {
        // Reads the size string from the data object, not from the size column.
        return getData().getFilesize();
    }
    @JsonIgnore
    public long size() {
        // Same value as getSize, the byte count from the copy.
        return getSize();
    }
    @JsonProperty("icon")
    public String icon() {
        // Icon comes from the extension alone.
        return TextHelper.getFileIcon(getExt());
    }

    @Override
    public String toString() {
        return "StoredFile(" +
                "id=" + getId() +
                ", fileName=" + getFileName() +
                ", ext=" + getExt() +
                ", library=" + getLibrary() +
                ", label=" + getLabel() +
                ", size=" + getSize() +
                ", deleted=" + isDeleted() +
                ", updated=" + getUpdated() +
                ", created=" + getCreated() +
                ')';
    }

    @NotNull
    @Contract("_, _ -> new")
    public static File getThumbnailFile(long fileId, String sizeName) {
        // Thumbnails are spread over 1024 folders, 2000 ids per folder: fileId 4100123 gives
        // 4100123/2000 = 2050, 2050 % 1024 = 2, so "2/4100123-small.jpg"; after 2,048,000 ids the
        // folder numbers start again at 0.
        int num = (int) (fileId / 2000);
        return new File(FileHelper.getThumbnailsDir(), num % 1024 + "/" + fileId + "-" + sizeName + ".jpg");
    }

    public void deleteFile() {
        // Soft delete: the row and the disk copy stay; the row just drops out of getPage and
        // getTotalFiles until purgeFile removes it.
        setDeleted(true);
        this.save();
        log.info("File with #{} deleted.", getId());
    }
    public void purgeFile() {
        try {
            // Thumbnails go first while the id is still known, then the row, then the disk copy.
            clearThumbnails();
            // The row is deleted before the disk copy, so if delete throws (for example on a
            // foreign key) the file stays and the catch block handles it.
            delete();
            String fullPath = getFileFullPath();
            File file = new File(fullPath);
            if (file.exists()) {
                file.delete();
                // The dated folder is removed once it is empty, leaving folders of other files
                // alone.
                FileHelper.deleteIfEmptyDir(file.getParent());
            } else {
                log.warn("File with #" + getId() + ", File: " + fullPath + ", is missing!");
            }
            log.debug("File with #" + getId() + ", was purged from the system, File: '" + fullPath + "'.");
        } catch (Exception e) {
            // Foreign-key failures are passed to StoredFileChecker with the error text instead of
            // being logged as errors.
            if (e.getMessage().contains("foreign key")) {
                StoredFileChecker.checkAndUpdate(this, e.getMessage());
            } else {
                log.error("Failed to delete #" + getId() + ", Error: " + e.getMessage(), e);
            }
        }
    }

    public void clearThumbnails() {
        // Thumbnails exist only for images and PDFs; these six size names are the ones removed.
        if (ImageHelper.isImage(this.getMimeType()) || isPDF()) {
            clearThumbnail("xxlarge");
            clearThumbnail("xlarge");
            clearThumbnail("large");
            clearThumbnail("medium");
            clearThumbnail("small");
            clearThumbnail("original");
        }
        // The cached link is dropped for every type.
        thumbnailUrls.invalidate(this);
    }
    private void clearThumbnail(String sizeName) {
        // The path comes from getThumbnailFile, so it depends on the id being assigned.
        File thumbFile = getThumbnailFile(getId(), sizeName);
        if (thumbFile.exists()) {
            log.debug("Deleting thumbnail for file #" + this.getId() + ", Size: " + sizeName);
            thumbFile.delete();
        }
    }
    //============================================== Properties

    public long getId() {
        // Getters go through the intercept so unloaded properties can be lazy-loaded first.
        return _ebean_get_id();
    }

    public String getFileName() {
        return _ebean_get_fileName();
    }

    public String getComment() {
        return _ebean_get_comment();
    }

    public String getFilePath() {
        return _ebean_get_filePath();
    }

    public String getExt() {
        return _ebean_get_ext();
    }

    public String getMimeType() {
        return _ebean_get_mimeType();
    }

    public String getLibrary() {
        return _ebean_get_library();
    }

    public StoredFileLabel getLabel() {
        return _ebean_get_label();
    }

    public StoredFileData getData() {
        return _ebean_get_data();
    }

    public long getSize() {
        return _ebean_get_size();
    }

    public long getVersion() {
        return _ebean_get_version();
    }

    public boolean isDeleted() {
        return _ebean_get_deleted();
    }

    public Timestamp getUpdated() {
        return _ebean_get_updated();
    }

    public Timestamp getCreated() {
        return _ebean_get_created();
    }

    @JsonProperty("id")
    public void setId(long id) {
        // Jackson can set the id through this setter, for example when reading JSON back.
        _ebean_set_id(id);
    }

    @JsonProperty("filename")
    public void setFileName(String fileName) {
        _ebean_set_fileName(fileName);
    }

    public void setComment(String comment) {
        _ebean_set_comment(comment);
    }

    @JsonProperty("filepath")
    @JsonView(Views.EXPORT.class)
    public void setFilePath(String filePath) {
        _ebean_set_filePath(filePath);
    }

    public void setExt(String ext) {
        _ebean_set_ext(ext);
    }

    public void setMimeType(String mimeType) {
        _ebean_set_mimeType(mimeType);
    }

    @JsonView(Views.EXPORT.class)
    @JsonProperty("lib")
    public void setLibrary(String library) {
        _ebean_set_library(library);
    }

    @JsonView(Views.EXPORT.class)
    public void setLabel(StoredFileLabel label) {
        _ebean_set_label(label);
    }

    @JsonProperty("data")
    public void setData(StoredFileData data) {
        _ebean_set_data(data);
    }

    @JsonIgnore
    public void setSize(long size) {
        _ebean_set_size(size);
    }

    @JsonIgnore
    public void setVersion(long version) {
        _ebean_set_version(version);
    }

    @JsonIgnore
    public void setDeleted(boolean deleted) {
        _ebean_set_deleted(deleted);
    }

    @JsonView(Views.EXPORT.class)
    public void setUpdated(Timestamp updated) {
        _ebean_set_updated(updated);
    }

    @JsonView(Views.EXPORT.class)
    public void setCreated(Timestamp created) {
        _ebean_set_created(created);
    }


    //-------------------------------------------- Ebean enhancement
    public static String[] _ebean_props = new String[]{"id", "fileName", "comment", "filePath", "ext", "mimeType", "library", "label", "data", "size", "version", "deleted", "updated", "created"};
    /**
     * Holds load and change state for the bean; each setter below reports to it.
     */
    protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);
    /**
     * Not serialized; rebuilt on first equals or hashCode after deserialization.
     */
    protected transient Object _ebean_identity;

    /**
     * Index positions in this array are the property indexes that the getters, setters and
     * switches below use, so the order must stay in step with them.
     */
    public String[] _ebean_getPropertyNames() {
        return _ebean_props;
    }

    public String _ebean_getPropertyName(int pos) {
        return _ebean_props[pos];
    }

    public EntityBeanIntercept _ebean_getIntercept() {
        return this._ebean_intercept;
    }

    public EntityBeanIntercept _ebean_intercept() {
        // Makes a new intercept if the field is null, for example after deserialization or
        // reflective construction.
        if (this._ebean_intercept == null) {
            this._ebean_intercept = new EntityBeanIntercept(this);
        }

        return this._ebean_intercept;
    }

    protected long _ebean_get_id() {
        // preGetId is used for the id so that reading it does not cause a lazy load.
        this._ebean_intercept.preGetId();
        return this.id;
    }

    protected void _ebean_set_id(long newValue) {
        // The false flag marks the id as not a tracked change, unlike the other setters, which
        // pass true together with the old value.
        this._ebean_intercept.preSetter(false, 0, this.id, newValue);
        this.id = newValue;
    }

    protected long _ebean_getni_id() {
        return this.id;
    }

    /**
     * The "ni" variants write the field directly and only mark it loaded, so values filled in from
     * the database are not recorded as user changes.
     */
    protected void _ebean_setni_id(long newValue) {
        this.id = newValue;
        this._ebean_intercept.setLoadedProperty(0);
    }

    protected String _ebean_get_fileName() {
        this._ebean_intercept.preGetter(1);
        return this.fileName;
    }

    protected void _ebean_set_fileName(String newValue) {
        // The old value is read through the intercepting getter, so it is loaded before the change
        // is recorded.
        this._ebean_intercept.preSetter(true, 1, this._ebean_get_fileName(), newValue);
        this.fileName = newValue;
    }

    protected String _ebean_getni_fileName() {
        return this.fileName;
    }

    protected void _ebean_setni_fileName(String newValue) {
        this.fileName = newValue;
        this._ebean_intercept.setLoadedProperty(1);
    }

    protected String _ebean_get_comment() {
        this._ebean_intercept.preGetter(2);
        return this.comment;
    }

    protected void _ebean_set_comment(String newValue) {
        this._ebean_intercept.preSetter(true, 2, this._ebean_get_comment(), newValue);
        this.comment = newValue;
    }

    protected String _ebean_getni_comment() {
        return this.comment;
    }

    protected void _ebean_setni_comment(String newValue) {
        this.comment = newValue;
        this._ebean_intercept.setLoadedProperty(2);
    }

    protected String _ebean_get_filePath() {
        this._ebean_intercept.preGetter(3);
        return this.filePath;
    }

    protected void _ebean_set_filePath(String newValue) {
        this._ebean_intercept.preSetter(true, 3, this._ebean_get_filePath(), newValue);
        this.filePath = newValue;
    }

    protected String _ebean_getni_filePath() {
        return this.filePath;
    }

    protected void _ebean_setni_filePath(String newValue) {
        this.filePath = newValue;
        this._ebean_intercept.setLoadedProperty(3);
    }

    protected String _ebean_get_ext() {
        this._ebean_intercept.preGetter(4);
        return this.ext;
    }

    protected void _ebean_set_ext(String newValue) {
        this._ebean_intercept.preSetter(true, 4, this._ebean_get_ext(), newValue);
        this.ext = newValue;
    }

    protected String _ebean_getni_ext() {
        return this.ext;
    }

    protected void _ebean_setni_ext(String newValue) {
        this.ext = newValue;
        this._ebean_intercept.setLoadedProperty(4);
    }

    protected String _ebean_get_mimeType() {
        this._ebean_intercept.preGetter(5);
        return this.mimeType;
    }

    protected void _ebean_set_mimeType(String newValue) {
        this._ebean_intercept.preSetter(true, 5, this._ebean_get_mimeType(), newValue);
        this.mimeType = newValue;
    }

    protected String _ebean_getni_mimeType() {
        return this.mimeType;
    }

    protected void _ebean_setni_mimeType(String newValue) {
        this.mimeType = newValue;
        this._ebean_intercept.setLoadedProperty(5);
    }

    protected String _ebean_get_library() {
        this._ebean_intercept.preGetter(6);
        return this.library;
    }

    protected void _ebean_set_library(String newValue) {
        this._ebean_intercept.preSetter(true, 6, this._ebean_get_library(), newValue);
        this.library = newValue;
    }

    protected String _ebean_getni_library() {
        return this.library;
    }

    protected void _ebean_setni_library(String newValue) {
        this.library = newValue;
        this._ebean_intercept.setLoadedProperty(6);
    }

    protected StoredFileLabel _ebean_get_label() {
        this._ebean_intercept.preGetter(7);
        return this.label;
    }

    protected void _ebean_set_label(StoredFileLabel newValue) {
        this._ebean_intercept.preSetter(true, 7, this._ebean_get_label(), newValue);
        this.label = newValue;
    }

    protected StoredFileLabel _ebean_getni_label() {
        return this.label;
    }

    protected void _ebean_setni_label(StoredFileLabel newValue) {
        this.label = newValue;
        this._ebean_intercept.setLoadedProperty(7);
    }

    protected StoredFileData _ebean_get_data() {
        this._ebean_intercept.preGetter(8);
        return this.data;
    }

    protected void _ebean_set_data(StoredFileData newValue) {
        this._ebean_intercept.preSetter(true, 8, this._ebean_get_data(), newValue);
        this.data = newValue;
    }

    protected StoredFileData _ebean_getni_data() {
        return this.data;
    }

    protected void _ebean_setni_data(StoredFileData newValue) {
        this.data = newValue;
        this._ebean_intercept.setLoadedProperty(8);
    }

    protected long _ebean_get_size() {
        this._ebean_intercept.preGetter(9);
        return this.size;
    }

    protected void _ebean_set_size(long newValue) {
        this._ebean_intercept.preSetter(true, 9, this._ebean_get_size(), newValue);
        this.size = newValue;
    }

    protected long _ebean_getni_size() {
        return this.size;
    }

    protected void _ebean_setni_size(long newValue) {
        this.size = newValue;
        this._ebean_intercept.setLoadedProperty(9);
    }

    protected long _ebean_get_version() {
        this._ebean_intercept.preGetter(10);
        return this.version;
    }

    protected void _ebean_set_version(long newValue) {
        this._ebean_intercept.preSetter(true, 10, this._ebean_get_version(), newValue);
        this.version = newValue;
    }

    protected long _ebean_getni_version() {
        return this.version;
    }

    protected void _ebean_setni_version(long newValue) {
        this.version = newValue;
        this._ebean_intercept.setLoadedProperty(10);
    }

    protected boolean _ebean_get_deleted() {
        this._ebean_intercept.preGetter(11);
        return this.deleted;
    }

    protected void _ebean_set_deleted(boolean newValue) {
        this._ebean_intercept.preSetter(true, 11, this._ebean_get_deleted(), newValue);
        this.deleted = newValue;
    }

    protected boolean _ebean_getni_deleted() {
        return this.deleted;
    }

    protected void _ebean_setni_deleted(boolean newValue) {
        this.deleted = newValue;
        this._ebean_intercept.setLoadedProperty(11);
    }

    protected Timestamp _ebean_get_updated() {
        this._ebean_intercept.preGetter(12);
        return this.updated;
    }

    protected void _ebean_set_updated(Timestamp newValue) {
        this._ebean_intercept.preSetter(true, 12, this._ebean_get_updated(), newValue);
        this.updated = newValue;
    }

    protected Timestamp _ebean_getni_updated() {
        return this.updated;
    }

    protected void _ebean_setni_updated(Timestamp newValue) {
        this.updated = newValue;
        this._ebean_intercept.setLoadedProperty(12);
    }

    protected Timestamp _ebean_get_created() {
        this._ebean_intercept.preGetter(13);
        return this.created;
    }

    protected void _ebean_set_created(Timestamp newValue) {
        this._ebean_intercept.preSetter(true, 13, this._ebean_get_created(), newValue);
        this.created = newValue;
    }

    protected Timestamp _ebean_getni_created() {
        return this.created;
    }

    protected void _ebean_setni_created(Timestamp newValue) {
        this.created = newValue;
        this._ebean_intercept.setLoadedProperty(13);
    }

    /**
     * Reads the raw field by property index without intercepting; unknown indexes throw.
     */
    public Object _ebean_getField(int index) {
        switch(index) {
            case 0:
                return this.id;
            case 1:
                return this.fileName;
            case 2:
                return this.comment;
            case 3:
                return this.filePath;
            case 4:
                return this.ext;
            case 5:
                return this.mimeType;
            case 6:
                return this.library;
            case 7:
                return this.label;
            case 8:
                return this.data;
            case 9:
                return this.size;
            case 10:
                return this.version;
            case 11:
                return this.deleted;
            case 12:
                return this.updated;
            case 13:
                return this.created;
            default:
                throw new RuntimeException("Invalid index " + index);
        }
    }

    /**
     * Same as _ebean_getField but through the intercepting getters, so lazy loading and tracking
     * apply.
     */
    public Object _ebean_getFieldIntercept(int index) {
        switch(index) {
            case 0:
                return this._ebean_get_id();
            case 1:
                return this._ebean_get_fileName();
            case 2:
                return this._ebean_get_comment();
            case 3:
                return this._ebean_get_filePath();
            case 4:
                return this._ebean_get_ext();
            case 5:
                return this._ebean_get_mimeType();
            case 6:
                return this._ebean_get_library();
            case 7:
                return this._ebean_get_label();
            case 8:
                return this._ebean_get_data();
            case 9:
                return this._ebean_get_size();
            case 10:
                return this._ebean_get_version();
            case 11:
                return this._ebean_get_deleted();
            case 12:
                return this._ebean_get_updated();
            case 13:
                return this._ebean_get_created();
            default:
                throw new RuntimeException("Invalid index " + index);
        }
    }

    /**
     * Used when values are filled in from the database: casts each value to the property's type
     * and stores it without marking it changed.
     */
    public void _ebean_setField(int index, Object value) {
        switch(index) {
            case 0:
                // Primitive properties take boxed values; a null value here would throw on
                // unboxing.
                this._ebean_setni_id((Long)value);
                break;
            case 1:
                this._ebean_setni_fileName((String)value);
                break;
            case 2:
                this._ebean_setni_comment((String)value);
                break;
            case 3:
                this._ebean_setni_filePath((String)value);
                break;
            case 4:
                this._ebean_setni_ext((String)value);
                break;
            case 5:
                this._ebean_setni_mimeType((String)value);
                break;
            case 6:
                this._ebean_setni_library((String)value);
                break;
            case 7:
                this._ebean_setni_label((StoredFileLabel)value);
                break;
            case 8:
                this._ebean_setni_data((StoredFileData)value);
                break;
            case 9:
                this._ebean_setni_size((Long)value);
                break;
            case 10:
                this._ebean_setni_version((Long)value);
                break;
            case 11:
                this._ebean_setni_deleted((Boolean)value);
                break;
            case 12:
                this._ebean_setni_updated((Timestamp)value);
                break;
            case 13:
                this._ebean_setni_created((Timestamp)value);
                break;
            default:
                throw new RuntimeException("Invalid index " + index);
        }

    }

    /**
     * Same mapping as _ebean_setField but goes through the tracking setters, so changes count as
     * dirty.
     */
    public void _ebean_setFieldIntercept(int index, Object value) {
        switch(index) {
            case 0:
                this._ebean_set_id((Long)value);
                break;
            case 1:
                this._ebean_set_fileName((String)value);
                break;
            case 2:
                this._ebean_set_comment((String)value);
                break;
            case 3:
                this._ebean_set_filePath((String)value);
                break;
            case 4:
                this._ebean_set_ext((String)value);
                break;
            case 5:
                this._ebean_set_mimeType((String)value);
                break;
            case 6:
                this._ebean_set_library((String)value);
                break;
            case 7:
                this._ebean_set_label((StoredFileLabel)value);
                break;
            case 8:
                this._ebean_set_data((StoredFileData)value);
                break;
            case 9:
                this._ebean_set_size((Long)value);
                break;
            case 10:
                this._ebean_set_version((Long)value);
                break;
            case 11:
                this._ebean_set_deleted((Boolean)value);
                break;
            case 12:
                this._ebean_set_updated((Timestamp)value);
                break;
            case 13:
                this._ebean_set_created((Timestamp)value);
                break;
            default:
                throw new RuntimeException("Invalid index " + index);
        }

    }

    /**
     * None of the 14 properties is embedded, so there is nothing to mark as loaded.
     */
    public void _ebean_setEmbeddedLoaded() {
    }

    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }

    /**
     * Ebean uses this to create empty beans when loading rows.
     */
    public Object _ebean_newInstance() {
        return new StoredFile();
    }

    private Object _ebean_getIdentity() {
        // Synchronized so two threads cannot assign different identities to the same bean.
        synchronized(this) {
            if (this._ebean_identity != null) {
                return this._ebean_identity;
            } else {
                // A saved bean's identity is its id; an unsaved one (id 0) gets a unique Object,
                // so two unsaved beans are never equal.
                if (this._ebean_get_id() != 0L) {
                    this._ebean_identity = this._ebean_get_id();
                } else {
                    this._ebean_identity = new Object();
                }

                // The identity is fixed at the first call; if it was made while the id was 0,
                // later saving does not change it.
                return this._ebean_identity;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (!this.getClass().equals(other.getClass())) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            return this._ebean_getIdentity().equals(((StoredFile)other)._ebean_getIdentity());
        }
    }

    @Override
    public int hashCode() {
        // Uses the same identity as equals, which keeps the Guava caches keyed by StoredFile
        // consistent.
        return this._ebean_getIdentity().hashCode();
    }
}
