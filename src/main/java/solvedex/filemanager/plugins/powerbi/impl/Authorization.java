package solvedex.filemanager.plugins.powerbi.impl;

// Contains the username and the authorization code
public class Authorization {
    // name of the authorized user
    public String username;
    // authorization code
    public String code;
}
