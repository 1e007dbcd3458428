package solvedex.filemanager.plugins.tsuplink;

import solvedex.traffic.formats.IdDesc;

/**
 *
 * Cloud server types. Defines what is required, what can be updated to
 * refresh the server (for when the user did not have the chance to select
 * every field - they should only need to select what they are missing)
 */
public enum CloudServerType {
   trafficserver {
        // Trafficserver needs both a URL and a datasource ID, and isRequired below must list the
        // same fields.
        public void assertIsSet(ServerConnectionDetails conn) throws Exception {
            //require a full URL+DatasourceID
            assertVariable(conn.cloudserverurl, UplinkPropertyID.cloudserverurl);
            assertVariable(conn.datasourceid, UplinkPropertyID.datasourceid);
        }
        public boolean isRequired(IdDesc id) {
            if(id == UplinkPropertyID.datasourceid)
                return true;
            if(id == UplinkPropertyID.cloudserverurl)
                return true;
            return false;
        }
    },
    relay {
        // Relay needs only the datasource ID.
        public void assertIsSet(ServerConnectionDetails conn) throws Exception {
            assertVariable(conn.datasourceid, UplinkPropertyID.datasourceid);
        }
        public boolean isRequired(IdDesc id) {
            if(id == UplinkPropertyID.datasourceid)
                return true;
            return false;
        }
    },
    /**
     * Sftp keeps the default rules: nothing is required and assertIsSet accepts anything.
     */
    sftp;

    public boolean isRequired(IdDesc id) {
        return false;
    }
    
    /**
     * Checks the values to see they are valid for this
     * server type
     * @param conn
     * @throws Exception - if any of the fields are not valid for that cloud server type
     */
    public void assertIsSet(ServerConnectionDetails conn) throws Exception {
        //DO NOTHING
    }

    /**
     * A null or empty value is rejected, and the exception message is the field's description so
     * it can be shown to the user.
     */
    protected void assertVariable(String value, IdDesc name) throws Exception {
        if(value == null || value.length() == 0) 
            throw new Exception(name.getDescription());
    }
}
