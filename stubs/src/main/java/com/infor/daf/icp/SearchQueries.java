// Stand-in for SearchQueries of the IDM client library (com.infor.daf.icp), which no registry serves.
// It talks to the IDM service named in the .ionapi key file; stubs.idm.IdmServer is the plain service.
package com.infor.daf.icp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The queries of one search, tried in order.
 */
public class SearchQueries {
    private final List<SearchQuery> queries = new ArrayList<>();

    public SearchQueries(SearchQuery... queries) {
        this.queries.addAll(Arrays.asList(queries));
    }

    public List<SearchQuery> getQueries() {
        return queries;
    }
}
