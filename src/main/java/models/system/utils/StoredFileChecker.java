/*
 * Handles database error messages raised around stored files, and sweeps report-run files that
 * nothing references. checkAndUpdate pulls a table name out of the message with parseTableName.
 * When that table is one of the report tables, it relabels the file, clears its deleted flag and
 * writes it back. removeUnusedFiles works the other way, marking unreferenced report-run files as
 * deleted with one SQL update.
 */
package models.system.utils;

import com.draradex.core.defines.StoredFileLabel;
import com.draradex.core.helpers.TextHelper;

import io.ebean.DB;
import io.ebean.SqlUpdate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.system.StoredFile;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoredFileChecker {

    private static final Logger log = LoggerFactory.getLogger(StoredFileChecker.class);

    /**
     * Only the three report tables cause a write. Any other table, or a message with no quoted
     * table, is only logged, and the file is left unchanged.
     */
    public static void checkAndUpdate(StoredFile file, String errorMessage) {
        String tableName = parseTableName(errorMessage);

        // Parsing the table name
        if (tableName != null) {
            // The comparison ignores case, so REPORTS matches as well.
            if (tableName.equalsIgnoreCase("reports")) {
                file.setLabel(StoredFileLabel.REPORTFILE);
                file.setDeleted(false);
                file.update();

                log.info("The file {} has been updated and un-deleted since its used in reports table successfully.", file.getId());
            } else if (tableName.equalsIgnoreCase("reports_runs") || tableName.equalsIgnoreCase("reports_runs_items")) {
                file.setLabel(StoredFileLabel.REPORTRUN);
                file.setDeleted(false);
                file.update();

                log.info("The file {} has been marked as undeleted since its used in reports run table {}", file.getId(), tableName);
            } else {
                log.warn("The error is related to table '{}', Full DB Error: {}", tableName, errorMessage);
            }
        } else {
            // unrecognised error; maybe this is not related to the stored file update process
            log.warn("The error not related to any table ignoring, Full DB Error: {}", errorMessage);
        }
    }

    @Nullable
    private static String parseTableName(String errorMessage) {
        // Matches the first backtick-quoted pair, such as `appdb`.`reports_runs`, and keeps the
        // second part, giving reports_runs. The lazy groups stop at the nearest closing backtick.
        String regex = "`(.*?)`\\.`(.*?)`";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(errorMessage);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }

    public static int removeUnusedFiles() {
        long startTime = TextHelper.startTime();
        // Sets deleted only on rows labelled ReportRun and not yet deleted whose file id appears
        // in none of the listed report columns. The method returns the row count the database
        // reports as changed.
        String updateQuery = "UPDATE files " +
                "SET deleted = 1 " +
                "WHERE files.label LIKE 'ReportRun' " +
                "AND deleted = 0 " +
                // Check for table - 1
                "AND NOT EXISTS (SELECT * FROM reports_runs WHERE repbpffile = files.fileid OR reptxtfile = files.fileid OR reprtffile = files.fileid) " +
                // Check for table - 2
                "AND NOT EXISTS (SELECT * FROM reports WHERE repfile_fileid = files.fileid " +
                "OR rep_bpffile_fileid = files.fileid " +
                "OR rep_rtffile_fileid = files.fileid) " +
                // Check for table - 3
                "AND NOT EXISTS (SELECT * FROM reports_runs_items WHERE outputfile = files.fileid)";

        SqlUpdate query = DB.sqlUpdate(updateQuery);
        int count = query.execute();
        log.info("Unused files have been marked as deleted successfully, total: {}, Took {}", count, TextHelper.endTime(startTime));

        return count;
    }
}
