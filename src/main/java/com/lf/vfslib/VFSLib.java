package com.lf.vfslib;

import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxFileProvider;
import com.lf.vfslib.gdrive.GDriveFileProvider;
import com.lf.vfslib.lang.ReflectionUtils;
import com.lf.vfslib.s3.S3FileProvider;

import java.io.File;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * A factory methods class for enabling some VFSLib file system providers.
 * Dropbox, Google Drive, Amazon S3 file system providers can be enabled via a
 * specific method. Supplying appropriate configuration options, the method will
 * register that file system to the given file system manager.
 * 
 * In addition, this class provides methods to change the scheme of all file
 * system providers supported by VFSLib.
 * 
 */
public class VFSLib {

	/**
	 * A public shared singleton instance of the VFSLib class
	 */
	protected static VFSLib sharedInstance = null;

	/**
	 * String containing scheme for Dropbox file system provider
	 */
	protected String schemeDropbox = "dropbox";

	/**
	 * String containing scheme for Google Drive file system provider
	 */
	protected String schemeGoogleDrive = "gdrive";

	/**
	 * String containing scheme for Amazon S3 file system provider
	 */
	protected String schemeAmazonS3 = "s3";

	/**
	 * 
	 * Lazy-initializing method that returns a shared singleton instance of
	 * VFSLib class
	 * 
	 * @return public shared singleton instance of VFSLib
	 */
	public synchronized static VFSLib getSharedInstance() {
		// Lazily created under the class lock, so concurrent first callers share one instance.
		// Scheme changes made through it apply to every later addProvider call that uses it.
		if (sharedInstance == null) {
			sharedInstance = new VFSLib();
		}
		return sharedInstance;
	}

	// ---------------------------------------------------------------------------
	// Drop box methods
	// ---------------------------------------------------------------------------

	/**
	 * Changes scheme for Dropbox file system provider.
	 * 
	 * @param scheme
	 *            scheme for Dropbox file system provider
	 */
	public void setSchemeDropbox(String scheme) {
		if (scheme == null)
			throw new NullPointerException();
		// A blank or whitespace-only scheme is logged and then rejected. A non-blank value is
		// stored untrimmed, so " dropbox" stays as given.
		if (scheme.trim().isEmpty()) {
			VFSLibSettings.logMessage("VFSLIB-0013", Level.WARNING);
			throw new IllegalArgumentException(VFSLibSettings
					.getUserMessage("VFSLIB-0013"));
		}
		this.schemeDropbox = scheme;
	}

	/**
	 * Returns scheme for Dropbox file system provider.
	 * 
	 * @return scheme for Dropbox file system provider
	 */
	public String getSchemeDropbox() {
		return schemeDropbox;
	}

	/**
	 * Creates and registers a Drop box file system to the given file system
	 * manager
	 * 
	 * @param manager2Use
	 *            file system manager for the new file system
	 * @param appkey
	 *            Dropbox application key of the application
	 * @param appsecret
	 *            Dropbox application secret of the application
	 * @param clientidentifier
	 *            an identifier for the application, made up of the name of your
	 *            application plus a version string (e.g. "MyApp-1")
	 * @return a reference to the Dropbox provider registered, null if a problem
	 *         arose opening the file system
	 */
	public DbxFileProvider addProviderDropbox(
			DefaultFileSystemManager manager2Use, String appkey,
			String appsecret, String clientidentifier) {
		if (manager2Use == null)
			throw new NullPointerException();
		if (appkey == null)
			throw new NullPointerException();
		if (appsecret == null)
			throw new NullPointerException();
		if (clientidentifier == null)
			throw new NullPointerException();
		
		// The Dropbox classes are reached only by name through reflection, so this class loads
		// without the Dropbox jar. When the jar is absent the caller gets null instead of an
		// exception.
		if (!checkLibsDropbox())
			return null;
		
		
		// Create Dropbox config and client
        Object appinfo =  
			ReflectionUtils.newInstance(
			"com.dropbox.core.DbxAppInfo",
			new String[]{"java.lang.String", "java.lang.String"},
			appkey,
			appsecret
			);
        // The client identifier is the only argument the request config is built from here.
        Object reqconfig =  
        	ReflectionUtils.newInstance(
			"com.dropbox.core.DbxRequestConfig",
			new String[]{"java.lang.String"},
			clientidentifier
			);
		
		// The overload checks the libraries again. This costs one more class lookup but keeps that
		// overload correct when it is called directly.
		return addProviderDropbox(manager2Use, appinfo, reqconfig);
	}
	
	/**
	 * Creates and registers a Drop box file system to the given file system
	 * manager.
	 * 
	 * @param manager2Use
	 *            file system manager for the new file system
	 * @param appinfo
	 *            an instance of DbxAppInfo.
	 * @param reqconfig
	 *            an instance of DbxRequestConfig
	 * @return a reference to the Dropbox provider registered, null if a problem
	 *         arose opening the file system
	 */
	public DbxFileProvider addProviderDropbox(
			DefaultFileSystemManager manager2Use,
			Object appinfo, Object reqconfig) {
		if (manager2Use == null)
			throw new NullPointerException();
		if (appinfo == null)
			throw new NullPointerException();
		if (reqconfig == null)
			throw new NullPointerException();
		
		// Repeated because callers may pass their own DbxAppInfo and DbxRequestConfig objects and
		// skip the String overload.
		if (!checkLibsDropbox())
			return null;
		
		// Add drop box file system
		boolean added = false;
		DbxFileProvider provider = null;
		try {
			provider = new DbxFileProvider(appinfo, reqconfig, this);
			// The scheme is read at registration time. Calling setSchemeDropbox afterwards does
			// not move an already registered provider.
			manager2Use.addProvider(this.schemeDropbox, provider);
			// Set only after addProvider returns, so a provider that was built but failed to
			// register is reported as null.
			added = true;
		} catch (Exception ex) {
			// The exception is swallowed after a log entry and a line on stderr, so the caller
			// learns of the failure only from the null result.
			VFSLibSettings.logMessage("VFSLIB-0017", Level.WARNING);
			System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0017"));
		}
		return added ? provider : null;
	}

	/**
	 * Returns true if the DropBox library is available in the classpath
	 * 
	 * @return true if the DropBox library is available in the classpath
	 */
	protected static boolean checkLibsDropbox() {
		try {
			// A class from the v2 API package is probed. A jar without that package counts as
			// missing.
			Class.forName("com.dropbox.core.v2.files.FileMetadata");
			return true;
		} catch (Exception ex) {
		}
        // Reached only when the probe class could not be loaded.
        VFSLibSettings.logMessage("VFSLIB-0016", Level.WARNING);
        return false;
	}

	// ---------------------------------------------------------------------------
	// Google drive methods
	// ---------------------------------------------------------------------------

	/**
	 * Changes scheme for Google Drive file system provider.
	 * 
	 * @param scheme
	 *            scheme for Google Drive file system provider
	 */
	public void setSchemeGoogleDrive(String scheme) {
		if (scheme == null)
			throw new NullPointerException();
		if (scheme.trim().isEmpty()) {
			VFSLibSettings.logMessage("VFSLIB-0018", Level.WARNING);
			throw new IllegalArgumentException(VFSLibSettings
					.getUserMessage("VFSLIB-0018"));
		}
		this.schemeGoogleDrive = scheme;
	}

	/**
	 * Returns scheme for Google Drive file system provider.
	 * 
	 * @return scheme for Google Drive file system provider
	 */
	public String getSchemeGoogleDrive() {
		return schemeGoogleDrive;
	}

	/**
	 * Creates and registers a Google Drive file system to the given file system
	 * manager
	 * 
	 * @param manager2Use
	 *            file system manager for the new file system
	 * @param clientsecretjson
	 *            json definition of the client secret
	 * @param appname
	 *            an identifier for the application, made up of the name of your
	 *            application plus a version string (e.g. "MyApp-1")
	 * @param accesstype
	 *            optional access type parameter such as online or offline
	 * @param tokensdir
	 *            directory to store tokens in; use null to use a memory data
	 *            store
	 * @return a reference to the Google Drive provider registered, null if a
	 *         problem arose opening the file system
	 */
	public GDriveFileProvider addProviderGoogleDrive(
			DefaultFileSystemManager manager2Use, String clientsecretjson,
			String appname, String accesstype, File tokensdir) {
		if (manager2Use == null)
			throw new NullPointerException();
		if (clientsecretjson == null)
			throw new NullPointerException();
		if (appname == null)
			throw new NullPointerException();
		
		// All Google classes below are named as strings, so this check must come before any of
		// them are touched.
		if (!checkLibsGoogleDrive())
			return null;

		// Create the authorization flow
		Object httpTransport = 
			ReflectionUtils.invokeStatic(
			"com.google.api.client.googleapis.javanet.GoogleNetHttpTransport",
			"newTrustedTransport",
			new String[]{});
		Object jsonFactory = 
			ReflectionUtils.invokeStatic(
			"com.google.api.client.json.gson.GsonFactory",
			"getDefaultInstance",
			new String[] {});
		// The single DriveScopes.DRIVE scope is requested, and the list cannot be modified.
		String scope = (String) ReflectionUtils.getStaticField(
				"com.google.api.services.drive.DriveScopes", "DRIVE");
		List<String> scopes = Collections.singletonList(scope);
		// The client secret JSON is parsed from memory, so no secrets file is needed on disk.
		Object clientsecrets = ReflectionUtils.invokeStatic(
				"com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets",
				"load",
				new String[]{
					"com.google.api.client.json.JsonFactory",
					"java.io.Reader"
				},
				jsonFactory,
				new StringReader(clientsecretjson));
		Object datastorefactory = null;
		// With a directory, tokens persist across runs. With null they live in memory and are lost
		// when the process ends.
		if (tokensdir != null) {
			datastorefactory = 
				ReflectionUtils.newInstance(
				"com.google.api.client.util.store.FileDataStoreFactory",
				new String[]{
					"java.io.File"
				},
				tokensdir);
		} else {
			datastorefactory = 
				ReflectionUtils.newInstance(
				"com.google.api.client.util.store.MemoryDataStoreFactory",
				new String[] {});
		}
		Object authflowbuilder = 
			ReflectionUtils.newInstance(
			"com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow$Builder",
			new String[]{
				"com.google.api.client.http.HttpTransport",
				"com.google.api.client.json.JsonFactory",
				"com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets",
				"java.util.Collection"
			},
			httpTransport,
			jsonFactory,
			clientsecrets,
			scopes);
		// Both setters must run before build, because the built flow takes its settings from the
		// builder at that point.
		ReflectionUtils.invoke(authflowbuilder,
				"setDataStoreFactory",
				new String[]{
					"com.google.api.client.util.store.DataStoreFactory"
				},
				datastorefactory);
		// The access type is passed through unchecked and may be null, since the parameter is
		// optional.
		ReflectionUtils.invoke(authflowbuilder,
				"setAccessType",
				new String[]{
					"java.lang.String"
				},
				accesstype);
		Object authflow = 
			ReflectionUtils.invoke(authflowbuilder,
			"build",
			new String[] {});
		
		// Delegates so that a prebuilt flow and a flow built here register the same way.
		return addProviderGoogleDrive(manager2Use, authflow, appname);
	}

	/**
	 * Creates and registers a Google Drive file system to the given file system
	 * manager.
	 * 
	 * @param manager2Use
	 *            file system manager for the new file system
	 * @param authflow
	 *            an instance of GoogleAuthorizationCodeFlow.
	 * @param appname
	 *            an identifier for the application, made up of the name of your
	 *            application plus a version string (e.g. "MyApp-1")
	 * @return a reference to the Google Drive provider registered, null if a
	 *         problem arose opening the file system
	 */
	public GDriveFileProvider addProviderGoogleDrive(
			DefaultFileSystemManager manager2Use, Object authflow, String appname) {
		if (manager2Use == null)
			throw new NullPointerException();
		if (authflow == null)
			throw new NullPointerException();
		if (appname == null)
			throw new NullPointerException();
		
		// Repeated for callers who build their own GoogleAuthorizationCodeFlow and call this
		// overload directly.
		if (!checkLibsGoogleDrive())
			return null;

		// Add Google Drive file system
		boolean added = false;
		GDriveFileProvider provider = null;
		try {
			provider = new GDriveFileProvider(authflow, appname, this);
			// The Google Drive scheme is captured now. Changing it later does not affect this
			// registration.
			manager2Use.addProvider(this.schemeGoogleDrive, provider);
			// Only a provider that was registered is returned. Otherwise the result is null.
			added = true;
		} catch (Exception ex) {
			VFSLibSettings.logMessage("VFSLIB-0019", Level.WARNING);
			System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0019"));
		}
		return added ? provider : null;
	}

	/**
	 * Returns true if the Google Drive library is available in the classpath
	 * 
	 * @return true if the Google Drive library is available in the classpath
	 */
	protected static boolean checkLibsGoogleDrive() {
		try {
			// The Drive model class stands in for the whole Drive API client library.
			Class.forName("com.google.api.services.drive.model.File");
			return true;
		} catch (Exception ex) {
		}
        VFSLibSettings.logMessage("VFSLIB-0020", Level.WARNING);
        return false;
	}

	// ---------------------------------------------------------------------------
	// Amazon S3
	// ---------------------------------------------------------------------------
	
	/**
	 * Changes scheme for Amazon S3 file system provider.
	 * 
	 * @param scheme
	 *            scheme for Amazon S3 file system provider
	 */
	public void setSchemeAmazonS3(String scheme) {
		if (scheme == null)
			throw new NullPointerException();
		if (scheme.trim().isEmpty()) {
			VFSLibSettings.logMessage("VFSLIB-0022", Level.WARNING);
			throw new IllegalArgumentException(VFSLibSettings
					.getUserMessage("VFSLIB-0022"));
		}
		this.schemeAmazonS3 = scheme;
	}

	/**
	 * Returns scheme for Amazon S3 file system provider.
	 * 
	 * @return scheme for Amazon S3 file system provider
	 */
	public String getSchemeAmazonS3() {
		return schemeAmazonS3;
	}

	/**
	 * Creates and registers an Amazon S3 file system to the given file system
	 * manager.
	 * 
	 * @param manager2Use
	 *            file system manager for the new file system
	 * @return a reference to the Amazon S3 provider registered, null if a problem
	 *         arose opening the file system
	 */
	public S3FileProvider addProviderAmazonS3(
			DefaultFileSystemManager manager2Use) {
		if (manager2Use == null)
			throw new NullPointerException();
		// No credentials are passed here. The provider receives only this VFSLib instance.
		if (!checkLibsAmazonS3())
			return null;
		
		// Add amazon S3 file system
		boolean added = false;
		S3FileProvider provider = null;
		try {
			provider = new S3FileProvider(this);
			manager2Use.addProvider(this.schemeAmazonS3, provider);
			added = true;
		} catch (Exception ex) {
			VFSLibSettings.logMessage("VFSLIB-0023", Level.WARNING);
			System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0023"));
		}
		return added ? provider : null;
	}
	
	/**
	 * Returns true if the AWS S3 library is available in the classpath
	 * 
	 * @return true if the AWS S3 library is available in the classpath
	 */
	protected static boolean checkLibsAmazonS3() {
		try {
			// Probes a class from the AWS SDK for Java v2 package, so a v1 SDK alone counts as
			// missing.
			Class.forName("software.amazon.awssdk.services.s3.model.S3Object");
			return true;
		} catch (Exception ex) {
        	VFSLibSettings.logMessage("VFSLIB-0024", Level.WARNING);
			return false;
		}
	}

}
