/*
 * Mutable holder for one saved basic-auth login, tied to protocol, host, port and realm; every
 * field is set through its setter and no value is checked, so an unset id or port stays 0 and
 * unset strings stay null.
 */
package de.rendavia.mticket.model.htaccess;

/**
 * Stored HTTP basic-auth credentials for one protocol, host, port and realm.
 */
public class HtaccessEntry {
    /**
     * Record id; 0 until setId is called.
     */
    private int id;
    private String protocol;
    /**
     * Kept apart from host, so the same host on two ports can hold different credentials.
     */
    private int port;
    private String host;
    private String realm;
    private String username;
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
