package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.reports.configs.BDistributeArchive;

/**
 * Archive to a folder on an FTP server, over FTPS when ssl is set. The password is kept as
 * entered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FTPServer extends BDistributeArchive {

    private String host;
    private int port = 21;
    private String user;
    private String password;
    private String path;
    private boolean ssl;

    public FTPServer() {}

    public FTPServer(FTPServer ftpServer) {
        this.setAttachments(ftpServer.isAttachments());
        this.setAttachPrefix(ftpServer.getAttachPrefix());
        this.setAttachSuffix(ftpServer.getAttachSuffix());
        this.setHost(ftpServer.getHost());
        this.setPort(ftpServer.getPort());
        this.setUser(ftpServer.getUser());
        this.setPassword(ftpServer.getPassword());
        this.setPath(ftpServer.getPath());
        this.setSsl(ftpServer.isSsl());
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    @Override
    public String getType() {
        return "ftp";
    }

    @Override
    public String getName() {
        return this.getPath();
    }
}
