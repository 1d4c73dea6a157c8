// Stand-in for the job description of the separate SharePoint library, which no registry serves:
// the site and account (Global) and the files to upload or the list to read (Items).
package com.draradex.sharepoint.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

/**
 * Exported as &lt;bshare copyservices versionservices&gt;&lt;global&gt;url, username, password,
 * setup, debug, override, createfolder&lt;/global&gt;&lt;items&gt;&lt;item&gt;...&lt;/item&gt;&lt;/items&gt;&lt;/bshare&gt;.
 * copyservices: files are uploaded with their column values; versionservices: an overridden file
 * becomes a new version of the stored one.
 */
@XmlRootElement(name = "bshare")
@XmlAccessorType(XmlAccessType.FIELD)
public class BShare {

    @XmlAttribute
    public boolean copyservices;
    @XmlAttribute
    public boolean versionservices;

    @XmlElement(name = "global")
    private Global global = new Global();
    @XmlElement(name = "items")
    private Items items = new Items();

    public Global getGlobal() {
        return global;
    }

    public Items getItems() {
        return items;
    }

    public void exportXml(String path) throws IOException, JAXBException {
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("Can't create the folder of " + path);
        }
        Marshaller marshaller = JAXBContext.newInstance(BShare.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(this, file);
    }

    /**
     * The site (url), its account, and how uploads behave: setup reads only, debug logs each call,
     * override replaces an existing file, createfolder makes a missing folder.
     */
    @Getter
    @Setter
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Global {
        private String url;
        private String username;
        private String password;
        private boolean setup;
        private boolean debug;
        private boolean override;
        private boolean createfolder;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Items {
        @XmlElement(name = "item")
        private List<Item> items = new ArrayList<>();

        public void addItem(Item item) {
            items.add(item);
        }

        public List<Item> getItems() {
            return items;
        }
    }
}
