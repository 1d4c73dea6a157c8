/*
 * Exception that carries the container, user, subject and cached permission behind a failed ACL
 * check, and builds its text on demand in getMessage. With a container set, the message names the
 * user and the line from ACLPermissionCheck.displayPermissionLine, worded as an explicit deny when
 * the cached permission denies, or as missing access otherwise. Without a container it falls back
 * to the constructor message plus a retry hint.
 */
package com.draradex.noms.acls;

import java.util.List;

import models.acl.ACLContainer;
import models.acl.ACLPermCache;
import models.acl.defines.ACLSubject;
import models.users.User;

public class ACLNoPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	private ACLContainer aclContainer;
	private User user;
	private ACLSubject subject;
	private ACLPermCache perm;
	private List<String> tables;

	public ACLNoPermissionException(String message) {
		super(message);
	}
	
	public ACLNoPermissionException(ACLContainer aclContainer, User user, ACLSubject subject, ACLPermCache perm)  {
		// The base message stays empty here because getMessage builds the text from the fields set
		// below.
		super("");
		setAclContainer(aclContainer);
		setUser(user);
		setSubject(subject);
		setPerm(perm);
	}

	@Override
	public String getMessage() {
		if (this.getAclContainer() != null) {
		  String displayPermission = 
        ACLPermissionCheck.displayPermissionLine(this.getAclContainer(), this.getSubject());
			// The deny wording applies only when a permission exists and denies; a null permission
			// or an allowing one falls through to the missing-access wording.
			if (perm != null && !perm.isAllow()) { //Deny message ...
        if (perm.getRegEx() != null && !perm.getRegEx().isEmpty()) {
          displayPermission += ", RegExp: " + perm.getRegEx();
        }

				// The user must be set whenever a container is, since getUsername is called on
				// both branches without a null check.
				String message = 
            getUser().getUsername() + " have Deny access to " + 
            displayPermission;
				if (!perm.getGroupName().isEmpty()) {
					return message + ", because you belong to group '"+perm.getGroupName()+"'";
				}
			  return message;
			} else {
        String returnMessage = 
            getUser().getUsername() +
            " don't have access to " + displayPermission;
        // Tables are only filled through setTables; the constructors leave them null, so nothing
        // is appended unless a caller sets them.
        if (this.getTables() != null && !this.getTables().isEmpty()) {
          return returnMessage + ", Tables: " + String.join(",", this.getTables());
        }
      	return returnMessage;
			}
		} else {
			return super.getMessage() + " - Try again after a few seconds, if the problem persists contact your administrator.";
		}
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ACLContainer getAclContainer() {
		return aclContainer;
	}

	public void setAclContainer(ACLContainer aclContainer) {
		this.aclContainer = aclContainer;
	}

	public ACLPermCache getPerm() {
		return perm;
	}

	public void setPerm(ACLPermCache perm) {
		this.perm = perm;
	}

	public ACLSubject getSubject() {
		return subject;
	}

	public void setSubject(ACLSubject subject) {
		this.subject = subject;
	}

	public List<String> getTables() {
		return tables;
	}

	public void setTables(List<String> tables) {
		this.tables = tables;
	}
	
	
}
