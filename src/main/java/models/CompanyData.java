/*
 * Holds per-company settings that are stored as a JSON object, keeping unknown keys ignored on
 * read. It carries a contact counter that starts at 0, a contact prefix that defaults to "Con",
 * and three company ids, for bp, contacts and address books, which are 0 unless set.
 */
package models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draradex.core.helpers.JsonMappedObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompanyData extends JsonMappedObject<CompanyData> {

    private int contactFreeNum = 0;
    private String contactPrefix;
    private int bpCompId;
    private int contCompId;
    private int addBookCompId;

    public CompanyData() {
        this.setContactPrefix("Con");
    }

    public int getContactFreeNum() {
        return contactFreeNum;
    }

    public void setContactFreeNum(int contactFreeNum) {
        this.contactFreeNum = contactFreeNum;
    }

    public String getContactPrefix() {
        return contactPrefix;
    }

    public void setContactPrefix(String contactPrefix) {
        this.contactPrefix = contactPrefix;
    }

    public int getBpCompId() {
        return bpCompId;
    }

    public void setBpCompId(int bpCompId) {
        this.bpCompId = bpCompId;
    }

    public int getAddBookCompId() {
        return addBookCompId;
    }

    /**
     * The parameter is named linkCompId but the value is stored as the address-book company id.
     */
    public void setAddBookCompId(int linkCompId) {
        this.addBookCompId = linkCompId;
    }

    public int getContCompId() {
        return contCompId;
    }

    public void setContCompId(int contCompId) {
        this.contCompId = contCompId;
    }

}
