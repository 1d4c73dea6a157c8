// Stand-in for SearchQuery of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

/**
 * One XQuery of the IDM search: /Entity[@Attribute = "value"], where the attribute RESOURCENAME is
 * the file name of a resource.
 */
public class SearchQuery {
    private final String query;

    public SearchQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
