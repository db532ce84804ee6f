package com.lf.vfslib.core;

import com.lf.vfslib.lang.StringUtils;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.resource.ResourceLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class VFSLibSettings holds global settings for various properties, such as
 * the assigned default logger or the user locale. It also provides access to
 * the user interface resources used. Moreover, shared instances of the
 * {@link VFSFileSystemManager} class are provided with specific settings to manage resources.
 * 
 * This class also offers class (static) methods for logging and getting messages from
 * the internationalized resources given.
 * 
 */
public class VFSLibSettings {

	/**
	 * A globally shared instance of the VFSLibSettings
	 */
    protected static VFSLibSettings sharedInstance;

    /**
     * A globally shared instance of the file system manager for the network. Local,
     * archive and temporary protocols are removed from this manager.
     **/
    protected static VFSFileSystemManager vfsManagerNetwork;

    /**
     * A globally shared instance of the file system manager enabling all protocols.
     **/
    protected static VFSFileSystemManager vfsManagerAllProtocols;

    /**
     * Prefix used by all message codes used by VFSLib other components. 
     */
    public static final String MSG_PREFIX = "VFSLIB";
    /**
     * String to prefix all log entries posted to the assigned logger by components of VFSLib.
     */
    public static final String LOG_PREFIX = "[vfslib] ";
    
    /**
     * The user locale to be used by VFSLib
     */
    protected Locale userLocale;

    /**
     * The UI resource bundle providing all text resources used in the VFSLib user interface
     */
    protected ResourceBundle texts;

    /**
     * Resource bundle to translate a message code into a full text.
     */
    protected ResourceBundle mcodes;

    /**
     * Locale used for logging.
     */
    protected final Locale logLocale;

    /**
     * Logger used by VFSLib
     */
    protected Logger logger;

    /**
     * Deployment properties of VFSLib, loaded from deploy.properties
     */
    protected final Properties version;

    /**
     * Default constructor for the VFSLibSettings class.
     */
    public VFSLibSettings() {

        // The first instance ever constructed, including one made with new directly, becomes the
        // shared one. Later instances never replace it.
        if (sharedInstance == null)
            sharedInstance = this;

        // Avoid apache libraries showing up messages
        System.setProperty("org.apache.commons.logging.Log", 
        		"org.apache.commons.logging.impl.NoOpLog");

        // Log locale is fixed to English regardless of the user locale.
        logLocale = Locale.ENGLISH;
        
        // Get build version
        version = new Properties();
        // A read failure aborts construction with an unchecked exception, so no settings
        // instance exists without deploy properties.
        try (InputStream istream = ResourceLocator.class.getResourceAsStream("deploy.properties")) {
            version.load(istream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Fix initial logging resource
        Logger nologger = Logger.getLogger(getClass().getName());
        // Logging is off until setLogger installs a logger. Messages logged before then are
        // discarded.
        nologger.setLevel(Level.OFF);
        this.logger = nologger;

        // Fix initial locale
        try {
            // This also sets the JVM-wide default locale to English as a side effect.
            setUserLocale(Locale.ENGLISH);
        } catch (Exception ex) {
        }

        // Get internationalize texts
        try {
            // A missing bundle leaves texts null, and check() reports it.
            texts = ResourceBundle.getBundle(VFSLibSettings.class.getName() + "_texts");
        } catch (Exception ex) {
        }

        // Get message code translations
        try {
            // If this fails, mcodes stays null and message lookups have nothing to translate from.
            mcodes = ResourceBundle.getBundle(VFSLibSettings.class.getName() + "_mcodes");
        } catch (Exception ex) {
        }

    }

    /**
     * A globally shared instance of the network file system manager
     * 
     * @return the shared instance of a {@link VFSFileSystemManager}
     */
    public static synchronized VFSFileSystemManager getManagerNetwork() {
    	// Created once. Local, in-memory, temporary and archive schemes are dropped, so this
    	// manager keeps only the remaining network schemes.
    	if (vfsManagerNetwork == null) {
    		// Create manager
        	vfsManagerNetwork = new VFSFileSystemManager();
        	// Remove unwanted providers
        	String ignore[] = {
        			"ram", 
        			"res", 
        			"tmp", 
        			"ear", 
        			"jar", 
        			"par", 
        			"sar", 
        			"war", 
        			"ejb3", 
        			"bz2", 
        			"file", 
        			"gz", 
        			"tar", 
        			"tbz2", 
        			"tgz", 
        			"zip"
        	};
        	for (String protocol : ignore)
        		vfsManagerNetwork.removeOperationProvider(protocol);
        }
        return vfsManagerNetwork;
    }

    /**
     * A globally shared instance of a file system manager enabling all 
     * protocols supported.
     * 
     * @return the shared instance of a {@link VFSFileSystemManager}
     */
    public static synchronized VFSFileSystemManager getManagerAllProtocols() {
    	// Unlike the network manager, no providers are removed.
    	if (vfsManagerAllProtocols == null) {
    		vfsManagerAllProtocols = new VFSFileSystemManager();
        }
        return vfsManagerAllProtocols;
    }
    
    /**
     * Checks whether all resources were instantiated and get accessible.
     */
    public void check() {

        // Check locale texts
        if (texts != null) {
            logger.log(Level.CONFIG, LOG_PREFIX + "Internationalized texts successfully loaded");
        } else {
            logger.log(Level.SEVERE, MSG_PREFIX + "-0005: Internationalized texts could not be found");
        }
        // Code -0000 serves as a probe: a null result means the message code bundle could not be
        // used.
        String test = getUserMessage(MSG_PREFIX + "-0000");
        if (test != null) {
            logger.log(Level.CONFIG, LOG_PREFIX + "Message codes successfully loaded");
        } else {
            logger.log(Level.SEVERE, MSG_PREFIX + "-0002: Message codes not available");
        }

        // Check build version
        if (version.getProperty("VERSION") != null) {
            logger.log(Level.CONFIG, LOG_PREFIX + "Build properties successfully loaded");
        } else {
            logger.log(Level.SEVERE, MSG_PREFIX + "-0003: Build properties not available");
        }

    }

    /**
     * Returns the logger used by VFSLib.
     *
     * @return the logger used by VFSLib
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * Sets a new logger for VFSLib.
     *
     * @param logger a new logger for the assembly
     */
    public void setLogger(Logger logger) {
        // Null is rejected, so the logger field is never null after construction. The confirmation
        // is written through the new logger.
        if (logger != null) {
            this.logger = logger;
            this.logger.log(Level.CONFIG, LOG_PREFIX + "Setting new logger with log level " + logger.getLevel());
        } else {
            throw new NullPointerException("Invalid logger");
        }
    }

    /**
     * Returns the UI locale used by VFSLib.
     *
     * @return the UI locale used by VFSLib
     */
    public Locale getUserLocale() {
        return userLocale;
    }

    /**
     * Sets a new locale for the assembly.
     *
     * @param locale the new user locale
     * @throws IllegalArgumentException Illegal argument if the locale is not supported
     */
    public void setUserLocale(Locale locale)
            throws IllegalArgumentException {
        // Any English locale, such as en_US, is reduced to plain ENGLISH. Every other language,
        // including a null locale, is refused.
        if (locale.getLanguage().equals("en")) {
            Locale.setDefault(Locale.ENGLISH);
            userLocale = Locale.getDefault();
        } else {
            throw new IllegalArgumentException("Locale " + locale + " is currently not supported");
        }
    }

    /**
     * Returns the locale used to write log records.
     *
     * @return the locale used to write log records.
     */
    public Locale getLogLocale() {
        return logLocale;
    }

    /**
     * Returns the deployment properties of the assembly.
     *
     * @return deployment properties
     */
    public Properties getDeployProps() {
        return version;
    }

    /**
     * Returns the current release notes for the assembly as a byte list.
     *
     * @return current release notes for the assembly.
     */
    public byte[] getReleaseNotes() {
        // Copies in 1024-byte chunks. A 2500-byte file takes three reads: 1024 + 1024 + 452.
        byte[] buffer = new byte[1024];
        // Input stream
        try (InputStream istream = ResourceLocator.class.getResourceAsStream("release_notes.xml")) {
            // Output stream
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            // Copy all bytes to output
            int len = 0;
            while ((len = istream.read(buffer)) != -1) {
                ostream.write(buffer, 0, len);
            } // end while
            ostream.flush();
            return ostream.toByteArray();
        } catch (Exception ex) {
            // Any failure, including a missing release notes resource, yields null instead of an
            // exception.
            return null;
        }
    }

    /**
     * Returns a global instance of the {@link VFSLibSettings}
     *
     * @return global instance of the {@link VFSLibSettings}
     */
    public static synchronized VFSLibSettings getSharedInstance() {
        // Because the constructor also claims the shared slot, an instance built earlier with new
        // is returned here instead of a second one.
        if (sharedInstance == null)
            sharedInstance = new VFSLibSettings();
        return sharedInstance;
    }

    /**
     * Writes a message to the VFSLib logging resource.
     *
     * @param level level of the message
     * @param message message itself
     */
    public static void log(Level level, String message) {
        // The first log call creates the shared settings, which loads deploy.properties and the
        // bundles.
        VFSLibSettings settings = VFSLibSettings.getSharedInstance();
        settings.getLogger().log(level, LOG_PREFIX + message);
    }

    /**
     * Posts an exception to the VFSLib logging resource.
     *
     * @param level level of the message
     * @param throwable exception to be logged
     */
    public static void log(Level level, Throwable throwable) {
        VFSLibSettings settings = VFSLibSettings.getSharedInstance();
        settings.getLogger().log(level, LOG_PREFIX, throwable);
    }

    /**
     * Posts a message to the VFSLib logging resource.
     *
     * @param level level of the message
     * @param message message to log
     */
    public static void logMessage(Level level, String message) {
        VFSLibSettings settings = VFSLibSettings.getSharedInstance();
        settings.getLogger().log(level, LOG_PREFIX + message);
    }

    /**
     * Writes a user message to the logging resource of VFSLib.
     *
     * @param code message code to write the translated message to the logging
     * @param level level of the message
     */
    public static void logMessage(String code, Level level) {
        VFSLibSettings settings = VFSLibSettings.getSharedInstance();
        // The translated text is logged without LOG_PREFIX. An unknown code makes the message
        // null.
        String message = VFSLibSettings.getUserMessage(code);
        settings.getLogger().log(level, message);
    }

    /**
     * Returns a message from the resource bundle containing message codes.
     *
     * @param code message code to be translated
     * @return translated message
     */
    public static String getUserMessage(String code) {
        try {
            VFSLibSettings settings = VFSLibSettings.getSharedInstance();
            // A missing key or message code bundle gives null, so callers must handle a null
            // message.
            return (settings.mcodes != null) ? settings.mcodes.getString(code) : null;
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    /**
     * Returns a localized text from the bundled resource.
     *
     * @param variable instance holding the localized text
     * @return localized text
     */
    public static String getUserText(String variable) {
        String value = null;
        try {
            VFSLibSettings settings = VFSLibSettings.getSharedInstance();
            if (settings.texts != null)
                value = settings.texts.getString(variable);
        } catch (MissingResourceException ex) {
        }
        // Falls back to the key itself, so a missing text shows as its variable name.
        return (value != null) ? value : variable;
    }

    /**
     * Returns a localized text from the bundled resource and replace template values.
     *
     * @param variable instance holding the localized text
     * @param regex search pattern
     * @param replacement replacement pattern
     * @return localized text
     */
    public static String getUserText(String variable, String[] regex, String[] replacement) {
        try {
            String value = getUserText(variable);
            // Only true when variable is null, since getUserText otherwise returns the text or the
            // key.
            if (value == null)
                return variable;
            int i = 0;
            // Pairs are applied in index order, so each later pattern sees the output of the
            // earlier ones. The replacement array needs at least as many entries as the regex
            // array.
            while (i < regex.length) {
                value = StringUtils.safeReplaceAll(value, regex[i], replacement[i]);
                i++;
            }
            return value;
        } catch (Exception ex) {
            // Any failure, such as mismatched array lengths, returns the raw key instead of the
            // looked-up text.
            return variable;
        }
    }

}
