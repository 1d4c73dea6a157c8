/*
 * Pairs a permission type with a role for a drive archive; a new instance defaults to USER and
 * READER, and unknown JSON keys are skipped instead of failing deserialization.
 */
package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.defines.GSuitePermsRole;
import com.draradex.core.defines.GSuitePermsType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GSuitePerms {

    /**
     * These defaults survive when the JSON omits a key; calling a setter with null replaces them
     * with null.
     */
    private GSuitePermsType permissionType = GSuitePermsType.USER;
    private GSuitePermsRole permissionRole = GSuitePermsRole.READER;

    public GSuitePermsType getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(GSuitePermsType permissionType) {
        this.permissionType = permissionType;
    }

    public GSuitePermsRole getPermissionRole() {
        return permissionRole;
    }

    public void setPermissionRole(GSuitePermsRole permissionRole) {
        this.permissionRole = permissionRole;
    }

}
