/*
 * Mutable record of one analytics entry: business-partner and contact text, an amount with a
 * separate currency code, a client IP, an attached AdminLog and a few status values. It extends
 * JsonMappedObject typed to itself and adds only plain accessors, so each field is set and read on
 * its own with no validation or derived values.
 */
package models.reports.analytics;

import com.draradex.core.helpers.AdminLog;
import com.draradex.core.helpers.JsonMappedObject;

public class AnalyticsData extends JsonMappedObject<AnalyticsData> {

	private String bpName;
	private String bpCountry;
	private String contactName;
	private String var1Desc;
	private String var2Desc;
	private String var3Desc;
	/**
	 * Held as a double with no link to currency; nothing here checks that the two are set together
	 * or rounds the value.
	 */
	private double amount;
	private String currency;
	private String ip;
	private AdminLog adminLog;
	private boolean autoMode;
	/**
	 * Primitive, so it reads 0, and autoMode and bpFound read false, until a setter is called; a
	 * caller cannot tell an unset value from an explicit 0 or false.
	 */
	private long storedid;
	private boolean bpFound;
	
	public AdminLog getAdminLog() {
		return adminLog;
	}

	public void setAdminLog(AdminLog adminLog) {
		this.adminLog = adminLog;
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public long getStoredid() {
		return storedid;
	}

	public void setStoredid(long storedid) {
		this.storedid = storedid;
	}
	
	public String getBpName() {
		return bpName;
	}

	public void setBpName(String bpName) {
		this.bpName = bpName;
	}

	public String getBpCountry() {
		return bpCountry;
	}

	public void setBpCountry(String bpCountry) {
		this.bpCountry = bpCountry;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getVar1Desc() {
		return var1Desc;
	}

	public void setVar1Desc(String var1Desc) {
		this.var1Desc = var1Desc;
	}

	public String getVar2Desc() {
		return var2Desc;
	}

	public void setVar2Desc(String var2Desc) {
		this.var2Desc = var2Desc;
	}

	public String getVar3Desc() {
		return var3Desc;
	}

	public void setVar3Desc(String var3Desc) {
		this.var3Desc = var3Desc;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isBpFound() {
		return bpFound;
	}

	public void setBpFound(boolean bpFound) {
		this.bpFound = bpFound;
	}

}
