/*
 * Holds the settings for an IDM archive destination: a name, override, revision and
 * unique-attribute options, a list of IDMMapRow mappings, and in-memory sync state in lastEntities
 * and synced. Mappings enter through setMapping, which copies each row, or through AddMapRow,
 * which appends to the list getMapping returns. getType reports "idm" and getName the configured
 * name.
 */
package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.noms.distribution.idm.IDMEntity;

import java.util.ArrayList;
import java.util.List;

import models.reports.configs.BDistributeArchive;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IDM extends BDistributeArchive {

    private String name;
    private boolean override;
    private boolean createRevision;
    private boolean uniqueAttr;
    private String uniqueAttrKey;
    private String uniqueAttrValue;
    private List<IDMMapRow> mapping;
    /**
     * Starts as an empty list; setLastEntities stores the caller's list itself rather than a copy.
     */
    private List<IDMEntity> lastEntities = new ArrayList<>();
    private boolean synced = false;

    /**
     * The empty mapping list lets AddMapRow append straight away.
     */
    public IDM() {
        this.setMapping(new ArrayList<>());
    }

    public IDM(String inName, boolean inOverride) {
        this.setName(inName);
        this.setOverride(inOverride);
        this.setMapping(new ArrayList<>());
    }

    /**
     * Copies the inherited attachment flag, prefix and suffix plus each setting; mapping rows are
     * copied through setMapping, while lastEntities and synced are not copied, so the new object
     * starts with an empty list and synced false.
     */
    public IDM(IDM idm) throws Exception {
        this.setAttachments(idm.isAttachments());
        this.setMapping(idm.getMapping());
        this.setName(idm.getName());
        this.setUniqueAttr(idm.isUniqueAttr());
        this.setUniqueAttrKey(idm.getUniqueAttrKey());
        this.setUniqueAttrValue(idm.getUniqueAttrValue());
        this.setCreateRevision(idm.isCreateRevision());
        this.setOverride(idm.isOverride());
        this.setAttachPrefix(idm.getAttachPrefix());
        this.setAttachSuffix(idm.getAttachSuffix());
    }

    /**
     * The value goes to IDMMapRow as both value and computedValue. computedValue is not
     * serialized, so only the value slot survives a JSON round trip; type is not stored.
     */
    public void AddMapRow(String name, String type, String value) {
        this.getMapping().add(new IDMMapRow(name, value, value));
    }

    @Override
    public String getType() {
        return "idm";
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOverride() {
        return override;
    }

    /**
     * Returns the live internal list, so adding to it, as AddMapRow does, changes this object.
     */
    public List<IDMMapRow> getMapping() {
        return mapping;
    }

    /**
     * Builds a fresh list of IDMMapRow copies, so later edits to the caller's list or its rows do
     * not reach this object; a null argument throws NullPointerException at size().
     */
    public void setMapping(List<IDMMapRow> mapping) {
        this.mapping = new ArrayList<>();
        for (int i = 0; i < mapping.size(); i++) {
            this.mapping.add(new IDMMapRow(mapping.get(i)));
        }
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public String getUniqueAttrKey() {
        return uniqueAttrKey;
    }

    public void setUniqueAttrKey(String uniqueAttrKey) {
        this.uniqueAttrKey = uniqueAttrKey;
    }

    public String getUniqueAttrValue() {
        return uniqueAttrValue;
    }

    public void setUniqueAttrValue(String uniqueAttrValue) {
        this.uniqueAttrValue = uniqueAttrValue;
    }

    public boolean isCreateRevision() {
        return createRevision;
    }

    public void setCreateRevision(boolean createRevision) {
        this.createRevision = createRevision;
    }

    public List<IDMEntity> getLastEntities() {
        return lastEntities;
    }

    public void setLastEntities(List<IDMEntity> lastEntities) {
        this.lastEntities = lastEntities;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isUniqueAttr() {
        return uniqueAttr;
    }

    public void setUniqueAttr(boolean uniqueAttr) {
        this.uniqueAttr = uniqueAttr;
    }
}
