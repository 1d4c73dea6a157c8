package models.acl;

/**
 * Type of the transient ACLMapper property aclState. No code names a state yet.
 */
public enum ACLState {
}
