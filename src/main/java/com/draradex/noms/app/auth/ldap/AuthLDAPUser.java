/*
 * Logs a user in through an LDAP directory and mirrors that user into the local user table.
 * loginAndCreate calls getUser, which binds to the server as the user, searches for the account by
 * escaped name and turns the first hit into an ActiveUser via fillAttToUser. loginAndCreate then
 * finds the local user, creating it or syncing email and names according to the auto-create
 * setting, and records a login activity. Connection settings are copied from AppConfig when an
 * instance is constructed, and every failure in loginAndCreate reaches the caller as an
 * LDAPLoginException.
 */
package com.draradex.noms.app.auth.ldap;

import com.draradex.core.defines.acts.ActivityAction;
import com.draradex.core.helpers.AppConfig;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import models.users.User;

import org.apache.commons.lang3.StringUtils;

import play.Logger;

public class AuthLDAPUser {

    private static final Logger.ALogger logger = Logger.of(AuthLDAPUser.class);

    /**
     * Attribute names read from the search result; a missing one becomes an empty string in the
     * ActiveUser.
     */
    private static final String AD_ATTR_NAME_USER_EMAIL     = "mail";
    private static final String AD_ATTR_NAME_FIRST_NAME     = "givenName";
    private static final String AD_ATTR_NAME_LAST_NAME      = "sn";
    private static final String AD_ATTR_NAME_DESCRIPTION    = "description";

    /**
     * Command-line lookup: args[0] is the login, optionally DOMAIN\name, and args[1] the password;
     * it only binds and fetches attributes, with no local user changes.
     */
    public static void main(String[] args) throws Exception {
        AuthLDAPUser adAuth = new AuthLDAPUser();
        adAuth.getUser(args[0], args[1]);
    }

    //Get values from the AppConfig
    private final String domain = AppConfig.ldap_domain;
    /**
     * Captured when the instance is created; the static info methods below read AppConfig on each
     * call instead.
     */
    private final String ldapURL = AppConfig.ldap_url;
    private final String authType = AppConfig.ldap_authtype;
    private final String searchQuery = AppConfig.ldap_query;
    private final String searchFilter = AppConfig.ldap_search_filter;


    /**
     * Authenticate the user and return the User object.
     * @param userName The username as come from client
     * @param pass the password as typed from client
     * @param ip Client IP Address
     * @param userAgent client UserAgent
     * @return User object; throws if not successful
     */
    public User loginAndCreate(String userName, String pass, String ip, String userAgent) throws LDAPLoginException {
        try {
            // Throws if the bind, the search or the attribute read fails; the catch at the end
            // rewraps all of those.
            ActiveUser ldapUser = getUser(userName, pass);

            String newEmail = (ldapUser.getEmail() == null? "": ldapUser.getEmail());
            String newFirstName = (ldapUser.getFirstName() == null? "": ldapUser.getFirstName());
            String newLastName = (ldapUser.getLastName() == null? "": ldapUser.getLastName());

            if (newEmail.isEmpty()) {
                newEmail = userName + "@" + domain;
                logger.debug("No email found in LDAP setting the username@domain, E-mail: {}", newEmail);
            }
            User loggedUser = User.getuserbyusername(ldapUser.getUsername());

            if (loggedUser == null) {
                // This exception is caught by the outer catch and rewrapped, so the caller sees
                // LDAP Authentication failed: followed by this text.
                if (! isAutoCreate())
                    throw new LDAPLoginException("You specify not automatically create users, Ask your administrator to enable it.");

                userName = ldapUser.getUsername();

                try {
                    // An entry without givenName is not auto-created; the login fails instead.
                    if (newFirstName == null || newFirstName.isEmpty())
                        throw new LDAPLoginException("Failed to get Firstname from server");


                    // The account is created with the password that just passed the LDAP bind, and
                    // saved only after the directory description is set as its comment.
                    User newUser = User.create(userName, newEmail, pass, newFirstName, newLastName, "", null, "", true);
                    newUser.setComment(ldapUser.getDescription());
                    newUser.save();
                    newUser.addActivity(ActivityAction.USER_LDAP_CREATED, 0,0, new String[]{ip, userAgent, ldapURL});

                    logger.info("New LDAP User created with id: " + newUser.getId() + ":" + newUser.getDisplayName());
                    loggedUser = newUser;
                } catch (Exception e) {
                    throw new LDAPLoginException("Failed while auto create user: " + e.getMessage());
                }
            } else if (isAutoCreate()){
                /** Update user if autocreate == true */
                boolean hasChanges = false;

                // Email is overwritten whenever it differs, including with the username@domain
                // fallback; first and last names are only overwritten with non-empty values.
                if (!loggedUser.getEmail().equals(newEmail)) {
                    loggedUser.setEmail(newEmail);
                    hasChanges = true;
                }

                if (!newFirstName.isEmpty() && !loggedUser.getFirstname().equals(newFirstName)) {
                    loggedUser.setFirstname(newFirstName);
                    hasChanges = true;
                }

                if (!newLastName.isEmpty() && !loggedUser.getLastname().equals(newLastName)) {
                    loggedUser.setLastname(newLastName);
                    hasChanges = true;
                }

                // Saves only when something changed, so an unchanged login does not write the
                // record.
                if (hasChanges) {
                    logger.info("User has updated in LDAP: " + loggedUser.getId() + ":" + loggedUser.getDisplayName());
                    loggedUser.save();
                }
            }

            // Recorded for new, updated and unchanged users alike, including existing users when
            // auto-create is off and nothing is synced.
            loggedUser.addActivity(ActivityAction.USER_LDAP_LOGIN, 0,0, new String[]{ip, userAgent});
            return loggedUser;

        } catch ( Exception e ) {
            // Every failure, including the LDAPLoginException thrown above, is logged with its
            // stack trace and rethrown with only the message kept.
            logger.error("Authentication failed: " + e.getMessage(), e);
            throw new LDAPLoginException("LDAP Authentication failed: " + e.getMessage());
        }
    }

    /* Info function */

    public static boolean isEnabled() {
        // Static, so LoginCheck can decide before it constructs an instance.
        return AppConfig.ldap_enabled;
    }
    public static boolean isFallBack() {
        return AppConfig.ldap_fallback;
    }
    public boolean isAutoCreate() {
        return AppConfig.ldap_autocreate;
    }


    /**
     * Authenticate with specific user and return active user
     * Getting LDAPS and LDAP working.
     */
    private ActiveUser getUser(String inputUserName, String pass) throws Exception {
        InitialDirContext context = null;
        String domain = this.domain;
        String userName = inputUserName;

        if (inputUserName.contains("\\")) {
            int index = inputUserName.indexOf('\\');
            domain = inputUserName.substring(0, index);
            userName = inputUserName.substring(index + 1);
            logger.info(
                    "Changing the domain from: {}, to: {}, User from {}, to: {}",
                    this.domain, domain, inputUserName, userName
            );
        }

        logger.info("Authenticating to: " + ldapURL + ", User:" + userName + "@" + domain  + " ...");
        // Checked before connecting: an LDAP simple bind with an empty password is an
        // unauthenticated bind that servers may accept, so an empty password is refused here
        // rather than sent.
        if (StringUtils.isEmpty(pass)) {
            throw new Exception("Password must not be empty.");
        }
        Properties props = new Properties();
        props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        props.put(Context.PROVIDER_URL, ldapURL);
        props.put(Context.SECURITY_AUTHENTICATION, authType);
        props.put(Context.SECURITY_PRINCIPAL, userName + "@" + domain);
        props.put(Context.SECURITY_CREDENTIALS, pass);

        if (ldapURL.toUpperCase().startsWith("LDAPS://")) {
            props.put(Context.SECURITY_PROTOCOL, "ssl");
            props.put(Context.SECURITY_AUTHENTICATION,"simple");
            props.put("java.naming.ldap.factory.socket", "com.draradex.noms.app.auth.ldap.LDAPSSLFactory");
        }

        // Constructing the context performs the bind, so wrong credentials throw here, before the
        // try, with no context left to close.
        context = new InitialDirContext(props);
        logger.info("Connection with LDAP server {} has been established now checking the user {} ...", ldapURL, userName + "@" + this.domain);
        try {
            NamingEnumeration<SearchResult> userDataBysAMAccountName = getUserDataBysAMAccountName(context, searchQuery, userName);
            // Only the first result is used, matching the count limit of one set on the search.
            if (userDataBysAMAccountName != null && userDataBysAMAccountName.hasMoreElements()) {
                try {
                    return fillAttToUser(userDataBysAMAccountName.nextElement(), userName);
                } finally {
                    //Closing the NamingEnumeration
                    userDataBysAMAccountName.close();
                }
            } else {
                throw new Exception("The user '" + userName + "' doesn't exists in your search.");
            }
        } catch (Exception e) {
            logger.warn(
                    "Failed to fetch user info for '" + userName + "' server: " + ldapURL + ", Error: " + e.getMessage(), e
            );
            throw e;
        } finally {
            // Runs after success and failure alike; an error while closing is ignored so it cannot
            // replace the result or the original exception.
            try {
                context.close();
            } catch (Exception ignored) {}
        }
    }


    /**
     * Builds the filter from the escaped name: the built-in person and user filter on
     * sAMAccountName, or the configured filter with its first <userName> filled in.
     */
    private NamingEnumeration<SearchResult> getUserDataBysAMAccountName(InitialDirContext context, String searchBase, String username) throws Exception {
        String safeUsername = escapeFilterValue(username);
        String filter = "(&(&(objectClass=person)(objectCategory=user))(sAMAccountName=" + safeUsername + "))";

        if (!searchFilter.isEmpty()) {
            // A configured filter without the placeholder would match regardless of the login, so
            // it is rejected.
            if (!searchFilter.contains("<userName>")) {
                throw new Exception("Search Filter must contains a filter contains <userName>, " +
                        "For example: (&(&(objectClass=person)(objectCategory=user))(sAMAccountName=<userName>))");
            }

            // Only the first placeholder is filled; any later <userName> stays literal.
            filter = StringUtils.replaceOnce(searchFilter, "<userName>", safeUsername);
        }


        SearchControls searchControls = new SearchControls();
        // Subtree scope searches everything below the search base, not just its direct children.
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchControls.setCountLimit(1);

        try {
            logger.debug("Looking up user using the filter: " + filter);
            return context.search(searchBase, filter, searchControls);
        } catch (Exception e) {
            logger.error("Error searching LDAP with the filter " + filter);
            throw e;
        }
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP search filter.
     */
    private static String escapeFilterValue(String value) {
        // Escapes per RFC 4515 in one pass, so inserted backslashes are never escaped again, e.g.
        // a*b(c) becomes a\2ab\28c\29; a null value throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    private ActiveUser fillAttToUser(SearchResult userData, String userName) throws Exception {
        ActiveUser activeUser = new ActiveUser();
        // The username is the one passed in, not a value read from the directory entry.
        activeUser.setUsername(userName);
        Attributes attributes = userData.getAttributes();

        //log all the attributes
        NamingEnumeration<?> ae = attributes.getAll();
        // Logs every value of every attribute at debug level; below, only the first value of each
        // mapped attribute is kept.
        while (ae.hasMoreElements()) {
            Attribute attr = (Attribute)ae.next();
            String attrId = attr.getID();
            for (NamingEnumeration<?> value = attr.getAll(); value.hasMore();) {
                String thing = value.next().toString();
                logger.debug(attrId + ": " + thing);
            }
        }
        logger.debug("- Distinguished Name: " + userData.getNameInNamespace() );


        if (attributes.get(AD_ATTR_NAME_USER_EMAIL) != null) {
            activeUser.setEmail(attributes.get(AD_ATTR_NAME_USER_EMAIL).get().toString());
        } else {
            activeUser.setEmail("");
        }

        if(attributes.get(AD_ATTR_NAME_FIRST_NAME)!=null){
            activeUser.setFirstName(attributes.get(AD_ATTR_NAME_FIRST_NAME).get().toString());
        } else {
            activeUser.setFirstName("");
        }

        if(attributes.get(AD_ATTR_NAME_LAST_NAME)!=null){
            activeUser.setLastName(attributes.get(AD_ATTR_NAME_LAST_NAME).get().toString());
        } else {
            activeUser.setLastName("");
        }

        if(attributes.get(AD_ATTR_NAME_DESCRIPTION)!=null){
            activeUser.setDescription(attributes.get(AD_ATTR_NAME_DESCRIPTION).get().toString());
        } else {
            activeUser.setDescription("");
        }

        logger.info("User data fetched successfully.");
        logger.debug("First: " + activeUser.getFirstName() + ", Last: " + activeUser.getLastName() +
                ", E-Mail: " + activeUser.getEmail() + ", Description: " + activeUser.getDescription());

        return activeUser;
    }

    /**
     * converts Domain name to DC.
     * example.local to DC=example,DC=local
     */
    private static String toDC(String domainName) {
        // Empty labels are skipped, e.g. a..b gives DC=a,DC=b, and an empty input gives an empty
        // string.
        StringBuilder buf = new StringBuilder();
        for (String token : domainName.split("\\.")) {
            if(token.length()==0)   continue; // defensive check
            if(buf.length()>0)  buf.append(",");
            buf.append("DC=").append(token);
        }
        return buf.toString();
    }

}
