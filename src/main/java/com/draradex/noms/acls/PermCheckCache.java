/*
 * Holds a container, a user and a subject, and bases equality and hashing on the container id, the
 * user id and the subject. Two instances built from the same three values therefore match in
 * hash-based collections.
 */
package com.draradex.noms.acls;

import com.fasterxml.jackson.annotation.JsonIgnore;

import models.acl.ACLContainer;
import models.acl.defines.ACLSubject;
import models.users.User;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PermCheckCache {

    private ACLContainer acl;
    private User user;
    private ACLSubject subject;

    public PermCheckCache(ACLContainer container, User user, ACLSubject subject) {
        this.setAcl(container);
        this.setUser(user);
        this.setSubject(subject);
    }

    /**
     * Uses the same three values as equals. The fields have setters, so changing one after the
     * object is used as a map key leaves the entry stored under its old hash.
     */
    @Override
    @JsonIgnore
    public int hashCode() {
        return new HashCodeBuilder()
                .append(getAcl().getId())
                .append(getSubject())
                .append(getUser().getId())
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // All three fields of both objects must be non-null, since each is dereferenced without a
        // check.
        if (obj == null) {
            return false;
        }
        PermCheckCache other = (PermCheckCache) obj;
        if (!other.getAcl().getId().equals(this.getAcl().getId())) {
            return false;
        }
        if (other.getUser().getId() != (this.getUser().getId())) {
            return false;
        }
        return other.getSubject().equals(this.getSubject());
    }

    @Override
    public String toString() {
        return "ACL: " + this.acl.getId() + ", User: " + this.user.getUsername() + ", Subject: " + this.subject;
    }

    public void setAcl(ACLContainer acl) {
        this.acl = acl;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSubject(ACLSubject subject) {
        this.subject = subject;
    }

    public ACLContainer getAcl() {
        return acl;
    }

    public User getUser() {
        return user;
    }

    public ACLSubject getSubject() {
        return subject;
    }
}
