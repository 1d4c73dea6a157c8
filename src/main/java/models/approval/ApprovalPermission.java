/*
 * Decides whether a user may approve, deny or release an approval document. It returns true when
 * the action is allowed and throws ApprovalException in every other case, so callers never see
 * false. Approve and deny depend on the document's last item: the document must be awaiting
 * signature, and the user must be that item's manager, or its backup manager when the map level
 * enables backups. Release needs an approved document and then either the "releasebyall" setting,
 * the document's buyer or the user who performed the last item.
 */
package models.approval;

import com.draradex.core.exceptions.ApprovalException;

import models.system.SettingProperty;
import models.users.User;

public class ApprovalPermission {

    /**
     * True only when the ApprovalAllowReleaseFor setting is exactly "releasebyall"; the same check
     * is repeated inline for release.
     */
    public static boolean isReleaseAll() {
        return SettingProperty.getSettingsString("ApprovalAllowReleaseFor").equals("releasebyall");
    }

    public boolean hasPermission(User currentUser, ApprovalDocument _document, String action) throws ApprovalException {

        // Comparison is case-insensitive, so "APPROVE" and "approve" behave the same; error
        // messages show the lowercased form.
        action = action.toLowerCase();

        ApprovalDocumentItem lastItem = _document.getLastItem();

        if (action.equals("Approve".toLowerCase()) || action.equals("Deny".toLowerCase())) {
            ApprovalMapLevel mapLevel = lastItem.getLevelObject();
            if (mapLevel == null) {
                throw new ApprovalException("Could'nt find ApprovalMapLevel for Document Last Item: " + lastItem.getId());
            }
            boolean isTobeSigned = _document.getStatus().equals(ApprovalStatus.STATUS_TO_BE_SIGNED);
            boolean isManager = lastItem.getManager().getId() == currentUser.getId();
            boolean isBackup = lastItem.getBackupManager() != null && lastItem.getBackupManager().getId() == currentUser.getId();
            _document.getRunItem().logger().debug("ApprovalActsAPI - Permission " + action + " -  User: " + currentUser.getUsername() + ", "
                    + "ToBeSigned: " + isTobeSigned + ", IsManager: " + isManager + ", IsBackup: " + isBackup + ", "
                    + "IsActivebackup: " + mapLevel.isActivebackup());

            if (isTobeSigned) {
                // A backup manager qualifies only while mapLevel.isActivebackup() is set; the
                // assigned manager always qualifies.
                if (isManager || (mapLevel.isActivebackup() && isBackup)) {
                    _document.getRunItem().logger().debug("ApprovalActsAPI - Permission " + action + " -  User: " + currentUser.getUsername()
                            + ", Granted Permission.");
                    return true;
                }
            }
            throw new ApprovalException("You don't have permission to " + action + " this document!");
        } else if (action.equals("Release".toLowerCase())) {

            boolean isApproved = _document.getStatus().equals(ApprovalStatus.STATUS_APPROVED);
            boolean releaseByAll = SettingProperty.getSettingsString("ApprovalAllowReleaseFor").equals("releasebyall");
            boolean isBuyer = _document.getBuyer().getId() == currentUser.getId();
            // Here the manager is whoever performed the last item, not the item's assigned
            // manager.
            boolean isManager = lastItem.getPerformedBy().getId() == currentUser.getId();

            _document.getRunItem().logger().debug("ApprovalActsAPI - Permission Release -  User: " + currentUser.getUsername() + ", "
                    + "Approved: " + isApproved + ", ReleaseByAll: " + releaseByAll + ", IsBuyer: " + isBuyer + ", IsManager: " + isManager);
            if (isApproved) {
                if (releaseByAll || isBuyer || isManager) {
                    _document.getRunItem().logger().debug("ApprovalActsAPI - Permission Release -  User: " + currentUser.getUsername()
                            + ", Granted Permission.");
                    return true;
                }
            }
            throw new ApprovalException("You don't have permission to release this document!");
        }

        // Reached for any action other than approve, deny or release.
        throw new ApprovalException("Unknown action '" + action + "'!");
    }
}
