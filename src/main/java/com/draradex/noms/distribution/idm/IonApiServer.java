/*
 * Wraps a repository Connection built from credentials text in OAuth2 mode and connected during
 * construction; getConnection returns that connection.
 */
package com.draradex.noms.distribution.idm;

import com.infor.daf.icp.CMException;
import com.infor.daf.icp.Connection;

public class IonApiServer {
    private Connection connection = null;

    public IonApiServer(String fileContent) throws CMException {
        connection = new Connection(null, null, fileContent, Connection.AuthenticationMode.OAUTH2);
        connection.connect();
    }

    public Connection getConnection() {
        return connection;
    }
}
