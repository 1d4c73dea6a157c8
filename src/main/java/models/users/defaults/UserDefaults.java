/*
 * Holds one user's default settings as a Lombok-generated bean that Jackson maps while skipping
 * unknown JSON fields: a printer, the supplier and customer address book names, a home page, an
 * auto-save flag and the ids of recently used schemas.
 */
package models.users.defaults;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import models.print.CloudPrinter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class UserDefaults implements Serializable{
    
    private static final Logger log = LoggerFactory.getLogger(UserDefaults.class);
    
    private CloudPrinter printer;
    private String supplierAddressBookName;
    private String customerAddressBookName;
    private String homePage = "";
    private boolean b2DataAutoSave;
    private List<Integer> recentUsedSchemas = new ArrayList();
    
    /**
     * A new instance starts with an empty home page and auto-save switched on.
     */
    public UserDefaults() {
        setHomePage("");
        this.setB2DataAutoSave(true);
    }
    
    @JsonIgnore
    public CloudPrinter getPrinterObj(){
        if (this.getPrinter() != null){
            return CloudPrinter.getbyid(this.getPrinter().getId());
        }
        return null;
    }
}
