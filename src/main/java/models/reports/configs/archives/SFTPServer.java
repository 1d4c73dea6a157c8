package models.reports.configs.archives;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import models.reports.configs.BDistributeArchive;

/**
 * Archive to a folder on an SFTP server. The password is kept as entered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SFTPServer extends BDistributeArchive {

    private String host;
    private int port = 22;
    private String user;
    private String password;
    private String path;

    public SFTPServer() {}

    public SFTPServer(SFTPServer sftpServer) {
        this.setAttachments(sftpServer.isAttachments());
        this.setAttachPrefix(sftpServer.getAttachPrefix());
        this.setAttachSuffix(sftpServer.getAttachSuffix());
        this.setHost(sftpServer.getHost());
        this.setPort(sftpServer.getPort());
        this.setUser(sftpServer.getUser());
        this.setPassword(sftpServer.getPassword());
        this.setPath(sftpServer.getPath());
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

    @Override
    public String getType() {
        return "sftp";
    }

    @Override
    public String getName() {
        return this.getPath();
    }
}
