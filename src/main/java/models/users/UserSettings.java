/*
 * Holds a user's number and date formatting, mail-sending, SMTP and signature settings as a
 * Jackson-serializable bean whose plain accessors come from Lombok. The constructor seeds
 * defaults, and initData then applies password changes from a JSON payload, storing the SMTP and
 * signature passwords only as EncryptAES output. The getCurrent accessors resolve an effective
 * value by falling back from the user's own field to a system setting and then to a fixed default,
 * and they appear in JSON output only. The decrypting getters are kept out of JSON entirely.
 */
package models.users;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.draradex.core.defines.Justify;
import com.draradex.core.security.EncryptAES;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;
import models.print.CloudPrinter;
import models.system.SettingProperty;
import models.system.StoredFile;

import org.jetbrains.annotations.NotNull;

/**
 * Unknown keys in incoming JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Slf4j
public class UserSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SIGNTYPE_NONE = "none";
    public static final String SIGNTYPE_REGULAR = "regular";
    public static final String SIGNTYPE_DIGITAL = "digital";
    public static final String SIGNTYPE_DIGITALANDIMG = "digitalimg";

    /**
     * Excluded from the generated equals, hashCode and toString, so two settings that differ only
     * in printer compare equal.
     */
    @Deprecated
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private CloudPrinter printer;
 
    private String thouSepInput;
    private String thouSepOutput;
    private String decimalSepInput;
    private String dateOrder;
    private String timezone;

    private String senderEmail;
    private String supervisorEmail;
    private String sendType;

    private String smtpHost;
    private int smtpPort;
    private String smtpUser;
    /**
     * Written by initData as encrypted text or an empty string; use getSmtpPassDecrypted for the
     * plain value.
     */
    private String smtpPass;
    private boolean smtpSSL;
    private boolean smtpTls;
    private boolean smtpAuth;

    private String signType;
    private StoredFile digiSignFile;
    private String signPassword;
    private StoredFile signature;
    private String signPosition;
    private int signScale;
    private boolean signBorder;
    private int signBorderWidth;
    private int signBorderHeight;

    private boolean mailClientOpen;
    private UserClientFooterType mailClientFooter;
    private String msgEncoding;
    private String footer;
    private boolean htmlFooter;

    /**
     * The separators start as empty strings, which the getCurrent accessors treat as unset, so the
     * system setting or fixed default applies until the user picks one.
     */
    public UserSettings() {
        this.setSignType(SIGNTYPE_NONE);
        this.setSignBorderWidth(0);
        this.setSignBorderHeight(0);
        this.setSignPosition(Justify.LEFT.getValue());
        this.setSignScale(100);
        this.setSendType("default");
        this.setThouSepInput("");
        this.setDecimalSepInput("");
        this.setThouSepOutput("");
        this.setMailClientFooter(UserClientFooterType.Suite);
    }

    /**
     * Each password key is handled the same way. A missing or null key leaves the password alone,
     * an empty string clears it, and the literal e-m-p-t-ypass also leaves it unchanged. Any other
     * text is encrypted and stored. The SMTP password is handled first, so a failure while
     * encrypting the signature password throws after the SMTP change is already applied.
     */
    public void initData(@NotNull JsonNode settingsJson) {

        if (settingsJson.hasNonNull("smtpPassNew")) {
            String newPassword = settingsJson.get("smtpPassNew").asText();
            if (newPassword.isEmpty()) {
                this.setSmtpPass("");
                log.info("Removed SMTP password.");
            } else if (!newPassword.equals("e-m-p-t-ypass")) {
                try {
                    this.setSmtpPass(EncryptAES.encrypt(newPassword));
                    log.info("Changing SMTP password with encryption.");
                } catch (Exception e) {
                    // Wrapping the failure stops the caller from saving a plain-text password.
                    throw new IllegalStateException("Could not encrypt SMTP password.", e);
                }
            }
        }

        if (settingsJson.hasNonNull("signPasswordNew")) {
            String newPassword = settingsJson.get("signPasswordNew").asText();
            if (newPassword.isEmpty()) {
                this.setSignPassword("");
                log.info("Removed Signature password.");
            } else if (!newPassword.equals("e-m-p-t-ypass")) {
                try {
                    this.setSignPassword(EncryptAES.encrypt(newPassword));
                    log.info("Changing Signature password with encryption.");
                } catch (Exception e) {
                    throw new IllegalStateException("Could not encrypt Signature password.", e);
                }
            }
        }
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getCurrentDateOrder () {
        try {
            String dateOrder = this.getDateOrder();
            if (dateOrder == null || dateOrder.isEmpty()) {
                dateOrder = SettingProperty.getSettingsString("DateOrder");
                if (dateOrder == null || dateOrder.isEmpty()) {
                    dateOrder = "ddmmyyyy";
                }
            }
            return dateOrder;
        } catch (Exception e) {
            return "";
        }
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getCurrentThouSepInput () {
        try {
            String inpThouSep = this.getThouSepInput();
            if (inpThouSep == null || inpThouSep.isEmpty()) {
                inpThouSep = SettingProperty.getSettingsString("ThouSepInput");
                if (inpThouSep == null || inpThouSep.isEmpty()) {
                    inpThouSep = ",";
                }
            }
            return inpThouSep;
        } catch (Exception e) {
            return "";
        }
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getCurrentThouSepOutput () {
        try {
            String outThouSep = this.getThouSepOutput();
            if (outThouSep == null || outThouSep.isEmpty()) {
                outThouSep = SettingProperty.getSettingsString("ThouSepOutput");
                if (outThouSep == null || outThouSep.isEmpty()) {
                    outThouSep = ",";
                }
            }
            return outThouSep;
        } catch (Exception e) {
            return "";
        }
    }

    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    public String getCurrentDecimalSepInput () {
        try {
            String inpDecimalSep = this.getDecimalSepInput();
            if (inpDecimalSep == null || inpDecimalSep.isEmpty()) {
                inpDecimalSep = SettingProperty.getSettingsString("DecimalSepInput");
                if (inpDecimalSep == null || inpDecimalSep.isEmpty()) {
                    inpDecimalSep = ".";
                }
            }
            return inpDecimalSep;
        } catch (Exception e) {
            return "";
        }
    }

    @JsonIgnore
    public String getSmtpPassDecrypted () {
        try {
            return EncryptAES.decrypt(smtpPass);
        } catch (Exception e) {
            return smtpPass;
        }
    }

    @JsonIgnore
    public String getSignPassDecrypted () {
        try {
            return EncryptAES.decrypt(signPassword);
        } catch (Exception e) {
            return signPassword;
        }
    }

    /* Deprecated Items */

    @Deprecated
    public CloudPrinter getPrinter() {
        return printer;
    }

    @Deprecated
    @JsonIgnore
    public CloudPrinter getPrinterObj() {
        if (this.getPrinter() != null) {
            return CloudPrinter.getbyid(this.getPrinter().getId());
        }
        return null;
    }

    @Deprecated
    public void setPrinter(CloudPrinter printer) {
        this.printer = printer;
    }

}
