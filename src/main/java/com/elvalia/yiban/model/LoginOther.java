/*
 * Holds six String values: access_token, usid, expires_in, platformName, iconURL and userName.
 * Unlike Login it has no parse method, so it is filled through its setters or by a caller's own
 * JSON binding.
 */
package com.elvalia.yiban.model;

public class LoginOther extends Base {

    private String access_token;
    private String usid;
    /**
     * expires_in is a String, so any arithmetic on it needs an explicit number parse by the
     * caller.
     */
    private String expires_in;
    /**
     * The last three property names are camelCase while the first three use underscores, so a
     * setter call must use each spelling as written.
     */
    private String platformName;
    private String iconURL;
    private String userName;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUsid() {
        return usid;
    }

    public void setUsid(String usid) {
        this.usid = usid;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
