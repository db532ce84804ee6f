package com.lf.vfslib.net;

import com.lf.vfslib.VFSLib;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxFileSystemConfigBuilder;
import com.lf.vfslib.gdrive.GDriveFileSystemConfigBuilder;
import com.lf.vfslib.s3.S3FileSystemConfigBuilder;

import java.beans.Beans;
import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Class implements common functionality for all connections.
 */
public class VFSConnection {
    public static final String VAR_CONNECTION_ID = "VAR_CONNECTION_ID";
    public static final String VAR_CONNECTION_NAME = "VAR_CONNECTION_NAME";
    public static final String VAR_PROTOCOL = "VAR_PROTOCOL";

    public static final String VAR_EXPERT_MAX_WAIT = "VAR_EXPERT_MAX_WAIT";
    public static final String VAR_EXPERT_MAX_WAIT_SECONDS = "VAR_EXPERT_MAX_WAIT_SECONDS";
    public static final String VAR_EXPERT_KEEP_ALIVE = "VAR_EXPERT_KEEP_ALIVE";
    public static final String VAR_EXPERT_KEEP_ALIVE_SECONDS = "VAR_EXPERT_KEEP_ALIVE_SECONDS";
    public static final String VAR_EXPERT_KEEP_ALIVE_PING = "VAR_EXPERT_KEEP_ALIVE_PING";
    public static final String VAR_EXPERT_KEEP_ALIVE_RESOLVE = "VAR_EXPERT_KEEP_ALIVE_RESOLVE";
    public static final String VAR_EXPERT_DISPLAY_BEFORE = "VAR_EXPERT_DISPLAY_BEFORE";
    public static final String VAR_EXPERT_ENCODING = "VAR_EXPERT_ENCODING";

    public static final String PARAM_HOST = "PARAM_HOST";
    public static final String PARAM_PORT = "PARAM_PORT";
    public static final String PARAM_PATH = "PARAM_PATH";
    public static final String PARAM_USER = "PARAM_USER";
    public static final String PARAM_USER_PASSWORD = "PARAM_USER_PWD";
    public static final String PARAM_SAVE_PASSWORD = "PARAM_SAVE_PWD";

    protected VFSFileSystemManager vfsManager = null;
    protected Properties props = null;
    protected FileSystemOptions options = null;

    /**
     * Internal do not use.
     *
     * @throws InstantiationException if not in design time
     */
    public VFSConnection() throws InstantiationException {
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Construct new connection with default values.
     *
     * @param vfsmanager the internal filesystem manager shared instance
     * @param id         the parameter-sharing unique connection ID
     * @throws NullPointerException if one of parameters are null
     */
    public VFSConnection(VFSFileSystemManager vfsmanager, String id) {
        if (vfsmanager == null)
            throw new NullPointerException();
        if (id == null)
            throw new NullPointerException();

        vfsManager = vfsmanager;
        props = new Properties();
        options = new FileSystemOptions();

        // init default values
        props.setProperty(VAR_CONNECTION_ID, id);
        props.setProperty(VAR_CONNECTION_NAME, "");
        props.setProperty(VAR_PROTOCOL, "");
        props.setProperty(VAR_EXPERT_MAX_WAIT, Boolean.FALSE.toString());
        props.setProperty(VAR_EXPERT_MAX_WAIT_SECONDS, "30");    // 30 sec
        props.setProperty(VAR_EXPERT_KEEP_ALIVE, Boolean.FALSE.toString());
        props.setProperty(VAR_EXPERT_KEEP_ALIVE_SECONDS, "60");    // 1 min
        props.setProperty(VAR_EXPERT_KEEP_ALIVE_PING, Boolean.TRUE.toString());
        props.setProperty(VAR_EXPERT_KEEP_ALIVE_RESOLVE, Boolean.FALSE.toString());
        props.setProperty(VAR_EXPERT_DISPLAY_BEFORE, Boolean.FALSE.toString());
        props.setProperty(VAR_EXPERT_ENCODING, "");
        props.setProperty(PARAM_HOST, "");
        props.setProperty(PARAM_PORT, "-1");
        props.setProperty(PARAM_PATH, "");
        props.setProperty(PARAM_USER, "");
        props.setProperty(PARAM_USER_PASSWORD, "");
        props.setProperty(PARAM_SAVE_PASSWORD, Boolean.FALSE.toString());
    }

    /**
     * Construct new connection with predefined values.
     *
     * @param vfsmanager the internal filesystem manager shared instance
     * @param id         the parameter-sharing unique connection ID
     * @param props      the settings
     * @param options    the filesystem options
     * @throws NullPointerException if one of parameters are null
     */
    public VFSConnection(VFSFileSystemManager vfsmanager, String id, Properties props, FileSystemOptions options) {
        if (vfsmanager == null)
            throw new NullPointerException();
        if (id == null)
            throw new NullPointerException();
        if (props == null)
            throw new NullPointerException();
        if (options == null)
            throw new NullPointerException();

        this.vfsManager = vfsmanager;
        this.props = props;
        this.props.setProperty(VAR_CONNECTION_ID, id);
        this.options = options;
    }

    /**
     * Get the filesystem manager from this instance.
     *
     * @return the filesystem manager
     */
    public VFSFileSystemManager getFileSystemManager() {
        return vfsManager;
    }

    /**
     * Get the filesystem options from this instance.
     *
     * @return the filesystem options
     */
    public FileSystemOptions getFileSystemOptions() {
        return options;
    }

    /**
     * Set the filesystem options in this instance.
     *
     * @param options the filesystem options
     */
    public void setFileSystemOptions(FileSystemOptions options) {
        this.options = options;
    }

    /**
     * Tells whether we have any filesystem options at all.
     *
     * @return true if we have any filesystem options, false otherwise
     */
    public boolean hasFileSystemOptions() {
        return VFSUtils.hasFileSystemOptions(options);
    }

    /**
     * Tells whether this connection is valid and available by the instantiated manager.
     *
     * @return true if it is valid, false otherwise
     */
    public boolean isAvailable() {
        try {
            String[] schemes = vfsManager.getSchemes();
            String protocol = this.getProtocol(null);
            return elementOf(protocol, schemes);    // is the protocol one of the supported schemes
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the unique ID of this connection.
     *
     * @param fallback the default value
     * @return the ID
     */
    public String getID(String fallback) {
        return props.getProperty(VAR_CONNECTION_ID, fallback);
    }

    /**
     * Get the name of this connection.
     *
     * @param fallback the default value
     * @return the name
     */
    public String getName(String fallback) {
        return props.getProperty(VAR_CONNECTION_NAME, fallback);
    }

    /**
     * Set the name of this connection.
     *
     * @param value the valid value
     */
    public void setName(String value) {
        if (value != null)
            props.setProperty(VAR_CONNECTION_NAME, value);
        else
            props.remove(VAR_CONNECTION_NAME);
    }

    /**
     * Get the protocol of this connection.
     *
     * @param fallback the default value
     * @return the protocol
     */
    public String getProtocol(String fallback) {
        return props.getProperty(VAR_PROTOCOL, fallback);
    }

    /**
     * Set the protocol of this connection.
     *
     * @param value the valid value
     */
    public void setProtocol(String value) {
        if (value != null)
            props.setProperty(VAR_PROTOCOL, value);
        else
            props.remove(VAR_PROTOCOL);
    }

    /**
     * Get the max-wait-mode.
     *
     * @param fallback the default value
     * @return the max-wait-mode
     */

    public boolean getMaxWait(boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(VAR_EXPERT_MAX_WAIT, String.valueOf(fallback)));
    }

    /**
     * Get the max-wait-delay of this connection.
     *
     * @param fallback the default value
     * @return the max-wait-delay
     */
    public int getMaxWaitSeconds(int fallback) {
        return Integer.parseInt(props.getProperty(VAR_EXPERT_MAX_WAIT_SECONDS, String.valueOf(fallback)));
    }

    /**
     * Get the keep-alive-mode.
     *
     * @param fallback the default value
     * @return the keep-alive-mode
     */

    public boolean getKeepAlive(boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(VAR_EXPERT_KEEP_ALIVE, String.valueOf(fallback)));
    }

    /**
     * Get the keep-alive-delay of this connection.
     *
     * @param fallback the default value
     * @return the keep-alive-delay
     */
    public int getKeepAliveSeconds(int fallback) {
        return Integer.parseInt(props.getProperty(VAR_EXPERT_KEEP_ALIVE_SECONDS, String.valueOf(fallback)));
    }

    /**
     * Get the keep-alive-ping-mode.
     *
     * @param fallback the default value
     * @return the ping-mode
     */

    public boolean getKeepAlivePing(boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(VAR_EXPERT_KEEP_ALIVE_PING, String.valueOf(fallback)));
    }

    /**
     * Get the keep-alive-resolve-mode.
     *
     * @param fallback the default value
     * @return the resolve-mode
     */

    public boolean getKeepAliveResolve(boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(VAR_EXPERT_KEEP_ALIVE_RESOLVE, String.valueOf(fallback)));
    }

    /**
     * Get the listing-display-before mode.
     *
     * @param fallback the default value
     * @return the listing-display-before
     */
    public boolean getDisplayBefore(boolean fallback) {
        return Boolean.parseBoolean(props.getProperty(VAR_EXPERT_DISPLAY_BEFORE, String.valueOf(fallback)));
    }

    /**
     * Get the encoding of this connection.
     *
     * @param fallback the default value
     * @return the encoding
     */
    public String getEncoding(String fallback) {
        return props.getProperty(VAR_EXPERT_ENCODING, fallback);
    }

    /**
     * Get the host of this connection.
     *
     * @param fallback the default value
     * @return the host
     */
    public String getHost(String fallback) {
        return props.getProperty(PARAM_HOST, fallback);
    }

    /**
     * Get the port of this connection.
     *
     * @param fallback the default value
     * @return the port
     */
    public int getPort(int fallback) {
        return Integer.parseInt(props.getProperty(PARAM_PORT, String.valueOf(fallback)));
    }

    /**
     * Get the path of this connection.
     *
     * @param fallback the default value
     * @return the path
     */
    public String getPath(String fallback) {
        return props.getProperty(PARAM_PATH, fallback);
    }

    /**
     * Get the user of this connection.
     *
     * @param fallback the default value
     * @return the user
     */
    public String getUser(String fallback) {
        return props.getProperty(PARAM_USER, fallback);
    }

    /**
     * Set user for this connection.
     *
     * @param user not null
     */
    public void setUser(String user) {
        props.setProperty(PARAM_USER, user);
    }

    /**
     * Get the password of this connection.
     *
     * @param fallback the default value
     * @return the password
     */
    public String getPassword(String fallback) {
        return props.getProperty(PARAM_USER_PASSWORD, fallback);
    }

    /**
     * Set password for this connection.
     *
     * @param password not null
     */
    public void setPassword(String password) {
        props.setProperty(PARAM_USER_PASSWORD, password);
    }

    /**
     * Get the save-password flag for connection.
     *
     * @param save the parameter
     * @return save-password flag
     */
    public boolean getSavePassword(boolean save) {
        return Boolean.parseBoolean(props.getProperty(PARAM_SAVE_PASSWORD, String.valueOf(save)));
    }


    /**
     * Set the save-password flag for connection.
     *
     * @param save the flag
     */
    public void setSavePassword(boolean save) {
        props.setProperty(PARAM_SAVE_PASSWORD, String.valueOf(save));
    }

    /**
     * Get all settings for this connection.
     *
     * @return the settings
     */
    public Properties getSettings() {
        return props;
    }

    /**
     * Tells whether this connection has any settings at all.
     *
     * @return true if it has some settings, false otherwise
     */
    public boolean hasSettings() {
        return !props.isEmpty();
    }

    // static methods

    /**
     * Get a unique connection ID.
     *
     * @param connections the vector with connections
     * @return a unique ID string
     */
    public static String getUniqueConnectionID(Vector<VFSConnection> connections) {
        // get all connection ids
        int size = connections.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; i++)
            ids[i] = connections.elementAt(i).getID("");
        // check, if this ID is already defined
        String test = UUID.randomUUID().toString();
        while (elementOf(test, ids))
            test = UUID.randomUUID().toString();
        return test;
    }

    /**
     * Create new connection instance with default values.
     *
     * @param vfsmanager the internal vfsmanager instance
     * @param protocol   the protocol of this connection
     * @param id         the ID of this connection
     * @return new connection instance with default values, or null
     */
    public static VFSConnection createConnection(VFSFileSystemManager vfsmanager, String protocol, String id) {
        if ((vfsmanager == null) || (protocol == null)) return null;
        VFSConnection connection = new VFSConnection(vfsmanager, id);
        connection.setProtocol(protocol);
        connection.setFileSystemOptions(getDefaultFileSystemOptions(protocol, null));
        return connection;
    }

    /**
     * Create new connection instance with predefined values.
     *
     * @param vfsmanager the internal vfsmanager instance
     * @param protocol   the protocol of this connection
     * @param id         the ID of this connection
     * @param config     the properties for the connection
     * @return new connection instance with predefined values, or null
     */
    public static VFSConnection createConnection(VFSFileSystemManager vfsmanager, String protocol, String id, Properties config, FileSystemOptions options) {
        if ((vfsmanager == null) || (protocol == null)) return null;
        VFSConnection connection = new VFSConnection(vfsmanager, id, config, options);
        connection.setProtocol(protocol);
        return connection;
    }

    @Override
    public String toString() {
        return getID(null);
    }

    /**
     * Check the availability of the host in the connection.
     *
     * @return true if successful, false otherwise
     */
    public boolean isConnected() {
        return VFSUtils.available(VFSUtils.getURL(vfsManager, getRootURI(), this));
    }

    /**
     * Get the host, that is always available separately for any type of connection.
     *
     * @return the host
     */
    public String getURIHost() {
        try {
            VFSURI uri = new VFSURI(getURI());
            return uri.getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Check, if all parameters of this connection set and valid.
     *
     * @param connections the vector of all connections
     * @return error message if not valid, null otherwise
     */
    public String isValid(Vector<VFSConnection> connections) {
        String protocol = getProtocol("");
        if (protocol.equals(VFSLib.getSharedInstance().getSchemeDropbox()) || protocol.equals(VFSLib.getSharedInstance().getSchemeGoogleDrive()) || protocol.equals(VFSLib.getSharedInstance().getSchemeAmazonS3())) {
            boolean unique = true;
            if ((connections != null) && (!connections.isEmpty()))
                unique = this.checkUniqueUser(connections);
            // user must be unique
            if (!unique)
                return VFSLibSettings.getUserText(VFSConnection.class.getName() + "_USER_NOT_UNIQUE", new String[]{"(%scheme%)"}, new String[]{protocol});
            // protocol specific
            if (protocol.equals(VFSLib.getSharedInstance().getSchemeDropbox())) {
                String token = new DbxFileSystemConfigBuilder().getAccessToken(options);
                if ((token == null) || (token.trim().isEmpty()))
                    return VFSLibSettings.getUserText(VFSConnection.class.getName() + "_INVALID_EMPTY_TOKEN");
            } else if (protocol.equals(VFSLib.getSharedInstance().getSchemeGoogleDrive())) {
                String token = new GDriveFileSystemConfigBuilder().getAccessToken(options);
                if ((token == null) || (token.trim().isEmpty()))
                    return VFSLibSettings.getUserText(VFSConnection.class.getName() + "_INVALID_EMPTY_TOKEN");
            } else if (protocol.equals(VFSLib.getSharedInstance().getSchemeAmazonS3())) {
                String accesskey = new S3FileSystemConfigBuilder().getAccessKeyID(options);
                String secretkey = new S3FileSystemConfigBuilder().getSecretKey(options);
                String bucket = new S3FileSystemConfigBuilder().getBucketName(options);
                if ((accesskey == null) || (accesskey.trim().isEmpty()) || (secretkey == null) || (secretkey.trim().isEmpty()) || (bucket == null) || (bucket.trim().isEmpty()))
                    return VFSLibSettings.getUserText(VFSConnection.class.getName() + "_INVALID_S3_PARAMS");
            }
        } else {
        	boolean unique = true;
            if ((connections != null) && (!connections.isEmpty()))
                unique = this.checkUniqueName(connections);
            // name must be unique
            if (!unique)
                return VFSLibSettings.getUserText(VFSConnection.class.getName() + "_NAME_NOT_UNIQUE");
            if (this.getURI() == null)
                return VFSLibSettings.getUserText(VFSConnection.class.getName() + "_INVALID_CONNECTION");
        }
        return null;
    }

    /**
     * Check, if this host is reachable.
     *
     * @return true if it is reachable, false otherwise
     */
    public boolean isReachable() {
        FileObject target = null;
        try {
            target = vfsManager.resolveFile(getURI(), this);
        } catch (Exception | Error e) {
        }
        return target != null;
    }

    /**
     * Get a safe clone of this connection instance only, not of the internal manager.
     *
     * @return the clone
     * @throws CloneNotSupportedException
     */
    @Override
    public VFSConnection clone() throws CloneNotSupportedException {
        Properties temp = new Properties();
        temp.putAll(props);
        FileSystemOptions options = (FileSystemOptions) this.options.clone();
        return new VFSConnection(vfsManager, getID(null), temp, options);

    }

    /**
     * Get the URI of this connection.
     * <p>
     * Format is: [protocol]://[host]:[port]/[path].
     *
     * @return the URI
     */
    public String getURI() {
        return getURI(null, null);
    }

    /**
     * Get the URI of this connection, password and user optionally.
     * <p>
     * Format is: [protocol]://[[user]:[password]@][host]:[port]/[path].
     *
     * @param username if null the default user is used
     * @param password if null the default password is used
     * @return the URI
     */
    public String getURI(String username, String password) {
        try {
            String userinfo = null;
            // check username
            if (username == null)
                username = getUser("");
            if (password == null)
                password = getPassword("");
            if (!username.isEmpty()) {
                userinfo = username;
                if (!password.isEmpty()) {
                    userinfo += ':' + password;
                }
            }
            VFSURI uri = new VFSURI(getProtocol(null), userinfo, getHost(null), getPort(-1), getPath(null), null, null);
            return uri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the root URI of this connection.
     * <p>
     * Format is: [protocol]://[host]:[port].
     *
     * @return the URI
     */
    public String getRootURI() {
        return getRootURI(null, null);
    }

    /**
     * Get the root URI of this connection, password and user optionally.
     * <p>
     * Format is: [protocol]://[[user]:[password]@][host]:[port].
     *
     * @param username if null the default user is used
     * @param password if null the default password is used
     * @return the URI
     */
    public String getRootURI(String username, String password) {
        try {
            String userinfo = null;
            // check username
            if (username == null)
                username = getUser("");
            if (password == null)
                password = getPassword("");
            if (!username.isEmpty()) {
                userinfo = username;
                if (!password.isEmpty()) {
                    userinfo += ':' + password;
                }
            }
            VFSURI uri = new VFSURI(getProtocol(null), userinfo, getHost(null), getPort(-1), null, null, null);
            return uri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the displayed URI of this connection, password excluded.
     * <p>
     * Format is: [protocol]://[['user']@][host]:[port]/[path].
     *
     * @return the URI
     */
    public String getDisplayURI() {
        try {
            String userinfo = null;
            // check username
            if (!getUser("").isEmpty()) {
                userinfo = getUser("");
            }
            VFSURI uri = new VFSURI(getProtocol(null), userinfo, getHost(null), getPort(-1), getPath(null), null, null);
            return uri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Check whether parameter URI references data of this connection.
     * <p>
     * The parameter will be compared with the one from {@link #getDisplayURI()}.
     *
     * @param url         the parameter URI
     * @param compareuser also compare the username?
     * @return true if applicable, false otherwise
     */
    public boolean isApplicable(String url, boolean compareuser) {
        try {
            String userinfo = null;
            // check username
            if (!getUser("").isEmpty()) {
                userinfo = getUser("");
            }
            // File names drop the scheme's default port and lower the host's case, so both sides do.
            int port = getPort(-1) == VFSUtils.getDefaultPort(getProtocol(null)) ? -1 : getPort(-1);
            VFSURI uri = new VFSURI(getProtocol(null), compareuser ? userinfo : null, getHost(null).toLowerCase(Locale.ROOT), port, null, null, null);
            String displayuri = uri.toString();
            uri = new VFSURI(VFSUtils.getDisplayURIUsernameOnly(url, null));
            port = uri.getPort() == VFSUtils.getDefaultPort(uri.getScheme()) ? -1 : uri.getPort();
            uri = new VFSURI(uri.getScheme(), compareuser ? uri.getUserInfo() : null, uri.getHost().toLowerCase(Locale.ROOT), port, null, null, null);
            String paramuri = uri.toString();
            // compare
            return displayuri.equals(paramuri);
        } catch (Exception e) {
            return false;
        }
    }

    // helpers

    /**
     * Get default FileSystemOptions suitable for this scheme.
     *
     * @param scheme   the scheme
     * @param encoding the encoding
     * @return the options
     */
    public static FileSystemOptions getDefaultFileSystemOptions(String scheme, String encoding) {
        FileSystemOptions options = new FileSystemOptions();
        if (scheme == null) return options;

        try {
            switch (scheme) {
                case "sftp": {
                    SftpFileSystemConfigBuilder builder = SftpFileSystemConfigBuilder.getInstance();
                    builder.setStrictHostKeyChecking(options, "yes");
                    builder.setUserDirIsRoot(options, false);
                    builder.setIdentityProvider(options, new IdentityProvider[0]);
                }
                break;
                case "ftp": {
                    FtpFileSystemConfigBuilder builder = FtpFileSystemConfigBuilder.getInstance();
                    builder.setPassiveMode(options, false);
                    builder.setUserDirIsRoot(options, false);
                    if ((encoding != null) && (!encoding.trim().isEmpty()))
                        builder.setControlEncoding(options, encoding);
                }
                break;
                case "ftps": {
                    FtpsFileSystemConfigBuilder builder = FtpsFileSystemConfigBuilder.getInstance();
                    builder.setPassiveMode(options, false);
                    builder.setUserDirIsRoot(options, false);
                    if ((encoding != null) && (!encoding.trim().isEmpty()))
                        builder.setControlEncoding(options, encoding);
                }
                break;
            }
        } catch (Throwable te) {
        }

        try {
            VFSLib vfslib = VFSLib.getSharedInstance();
            // native schemes
            if (scheme.equals(vfslib.getSchemeDropbox())) {
                // do nothing
            } else if (scheme.equals(vfslib.getSchemeGoogleDrive())) {
                GDriveFileSystemConfigBuilder builder = GDriveFileSystemConfigBuilder.getSharedInstance();
                builder.setUseTrash(options, true);
            } else if (scheme.equals(vfslib.getSchemeAmazonS3())) {
                // do nothing
            }
        } catch (Throwable te) {
        }

        return options;
    }

    /**
     * Check, if the username is unique according to other connections.
     *
     * @param connections the vector with all connections
     * @return true if unique, false otherwise
     */
    public boolean checkUniqueUser(Vector<VFSConnection> connections) {
        if (connections == null)
            throw new NullPointerException();
        try {
            // check all remaining connections
            String username = getUser("");
            String protocol = getProtocol("");
            for (VFSConnection next : connections) {
                // skip myself (check also the ID)
                if ((next == this) || (next.getID("").equals(getID(""))))
                    continue;
                // scheme...
                String protocol2 = next.getProtocol("");
                if (!protocol.equals(protocol2))
                    continue;
                // ok, get the username
                String username2 = next.getUser("");
                if (username.equals(username2)) {
                    // not unique
                    return false;
                }
            }
            // unique
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check, if the name is unique according to other connections.
     *
     * @param connections the vector with all connections
     * @return true if unique, false otherwise
     */
    public boolean checkUniqueName(Vector<VFSConnection> connections) {
        if (connections == null)
            throw new NullPointerException();
        try {
            // check all remaining connections
            String name = getName("");
            for (VFSConnection next : connections) {
                // skip myself (check also the ID)
                if ((next == this) || (next.getID("").equals(getID(""))))
                    continue;
                // ok, get the name
                String name2 = next.getName("");
                if (name.equals(name2)) {
                    // not unique
                    return false;
                }
            }
            // unique
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check, if there is an object in an array.
     *
     * @param object the object to be checked
     * @param array  the array
     * @return true if there is an object in an array, false otherwise
     */
    public static boolean elementOf(Object object, Object array) {
        if (array.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(array); i++) {
                Object arrayobj = Array.get(array, i);
                if ((arrayobj != null) && (arrayobj.equals(object))) return true;
            }
        }
        return false;
    }

}
