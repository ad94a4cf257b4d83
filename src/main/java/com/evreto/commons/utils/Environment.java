/*
 * Holds the server's configuration in one static PropertiesConfiguration, read from
 * environment.properties in the conf directory under a home directory. Every directory and file
 * path is derived from the in-memory evreto.home value. load must run before any getter, because
 * the getters dereference the properties field, which stays null until then. load also copies all
 * values into the JVM system properties, expands ${name} references and empties the temp
 * directory. reload re-reads the same file, save writes it back and copies it out again, and the
 * typed getters fall back to the given default when a value is missing or cannot be converted.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.AccessMode;
import com.evreto.commons.types.CfgConstants;
import com.evreto.commons.types.ClusterMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Environment {

    /**
     * Null until load; load and reload replace it with a new instance rather than changing the old
     * one.
     */
    private static PropertiesConfiguration properties = null;

    /**
     * Uses the relative path .. as home, so files resolve against the parent of the working
     * directory.
     */
    public static void load() throws Exception {
        load("..");
    }

    public static void load(String home) throws Exception {
        // A null home falls back to the DREAM_HOME environment variable; if that is unset too,
        // loading fails.
        if (home == null) {
            home = getEnvironmentVariable("DREAM_HOME");
            if (home == null) {
                throw new Exception("DREAM_HOME is not set");
            }
        }
        // Builds home, then DIR_CONF, then the separator and environment.properties, the same path
        // getEnvironmentFileName builds later.
        String fileName = String.format("%s%s%s%s", home, CfgConstants.DIR_CONF, File.separator, "environment.properties");
        properties = new PropertiesConfiguration(fileName);
        // evreto.home is set in memory only; every directory getter depends on it.
        properties.setProperty("evreto.home", home);

        // Substitution runs after evreto.home is set, so values can refer to ${evreto.home}. The
        // temp directory is then emptied on every load.
        substituteVariables();
        cleanTempDirectory();
    }

    public static void reload() throws Exception {
        // Does nothing before the first load, since the file name depends on evreto.home.
        if (properties == null) {
            return;
        }
        // The reloaded file lacks the evreto.home value set in load, so it is carried over into
        // the new properties.
        String home = getHomeDirectory();
        properties = new PropertiesConfiguration(getEnvironmentFileName());
        properties.setProperty("evreto.home", home);
        substituteVariables();
    }

    /**
     * Writes the current values back to the file they were loaded from, then copies every non-null
     * value into the system properties so both agree.
     */
    public static void save() throws Exception {
        properties.save();
        Iterator<?> it = properties.getKeys();

        while (it.hasNext()) {
            String key = it.next().toString();
            Object value = properties.getProperty(key);
            if (value != null) {
                System.setProperty(key, value.toString());
            }
        }
    }

    /**
     * Reads a variable by running cmd.exe /c echo %NAME% and taking the first output line. When
     * the variable is unset, cmd echoes the text %NAME% unchanged, which is mapped to null; a
     * failure to start the process also gives null.
     */
    public static String getEnvironmentVariable(String name) {
        try {
            String var = null;
            Process p = Runtime.getRuntime().exec("cmd.exe /c echo %" + name + "%");
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            var = br.readLine();
            br.close();
            if (var == null || var.equals("%" + name + "%")) {
                return null;
            }
            return var;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Copies each value into the system properties, then expands at most one ${...} reference per
     * value. Only the first opening marker and the next closing brace are looked at, and the
     * result is written to both the configuration and the system properties. A value with an
     * unclosed reference is copied unchanged.
     */
    public static void substituteVariables() {
        Iterator it = properties.getKeys();

        while (it.hasNext()) {
            String key = it.next().toString();
            String value = properties.getProperty(key).toString();
            System.setProperty(key, value);

            int start = value.indexOf("${");
            if (start == -1) {
                continue;
            }

            start += 2;

            int end = value.indexOf('}', start);
            if (end == -1) {
                continue;
            }

            String propName = value.substring(start, end);
            String propValue = properties.getString(propName);
            // Example: "${evreto.home}/db" with evreto.home "C:\t" becomes "C:\t/db". An undefined
            // name is inserted as the text "null".
            value = value.substring(0, start - 2) + propValue + value.substring(end + 1);
            properties.setProperty(key, value);
            System.setProperty(key, value);
        }
    }

    /**
     * Creates the log directory if needed and reads the log4j.properties in the conf directory. It
     * then points the LOG_FILE appender's File at the given file name inside the log directory,
     * reconfigures log4j for the whole JVM and returns the named logger. mkdir creates only the
     * last level of the path.
     */
    public static Logger makeLoger(String catName, String file) throws Exception {
        try {
            String dir = getLogDirectoryName();
            String prop = getLog4jPropertiesFileName();

            File f = new File(dir);
            f.mkdir();
            Properties props = new Properties();
            InputStream is = new FileInputStream(prop);
            props.load(is);
            is.close();

            props.setProperty("log4j.appender.LOG_FILE.File", dir + File.separator + file);
            PropertyConfigurator.configure(props);

            return Logger.getLogger(catName);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Creates the temp directory on each call if it is missing, so callers can write into the
     * returned path at once.
     */
    public static String getTempDirectory() {
        String tempdir = getHomeDirectory() + File.separator + CfgConstants.DIR_TEMP;
        File file = new File(tempdir);
        file.mkdir();
        return tempdir;
    }

    /**
     * Deletes everything inside the temp directory but keeps the directory itself; errors are
     * ignored.
     */
    public static void cleanTempDirectory() {
        try {
            FileUtils.cleanDirectory(new File(getTempDirectory()));
        } catch (Exception e) {
        }
    }

    public static String getConfDirectory() {
        return properties.getProperty("evreto.home") + CfgConstants.DIR_CONF;
    }

    public static String getHomeDirectory() {
        return properties.getString("evreto.home");
    }

    public static String getInstallerDirectory() {
        return properties.getProperty("evreto.home") + CfgConstants.DIR_INSTALLER;
    }

    public static String getWarDirectory() {
        return String.format("%s%sweb", getHomeDirectory(), File.separator);
    }

    /**
     * Static content lives in the web directory's temp subfolder. The base always uses a forward
     * slash, so home C:\t gives C:\t\web/temp.
     */
    public static String getStaticContentBase() {
        return "/temp";
    }

    public static String getStaticContentDirectory() {
        return String.format("%s%s", getWarDirectory(), getStaticContentBase());
    }

    public static String getLogDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_LOG;
    }

    public static String getDatabaseBackupDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_DBBACKUP;
    }

    public static String getUpgradeDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_UPGRADE;
    }

    public static String getImagesDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_IMAGES;
    }

    public static String getImagesBackupDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_IMAGES_BACKUP;
    }

    public static String getCollectionDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_COLLECTION;
    }

    public static String getCollectionArchiveDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_COLLECTION_ARCHIVE;
    }

    /**
     * For serial number 1234 this gives the images directory, the separator and 1234.img.
     */
    public static String makeTargetImageFileName(int serialNumber) {
        return String.format("%s%s%d.img", getImagesDirectoryName(), File.separator, serialNumber);
    }

    /**
     * Names carry the current time to the second, in day-month-year-hour-minute-second order.
     */
    public static String makeDatabaseBackupFileName() {
        SimpleDateFormat dtf = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
        return String.format("%s%sdbackup-%s.zip", getDatabaseBackupDirectoryName(), File.separator, dtf.format(new Date(System.currentTimeMillis())));
    }

    public static String makeDatabaseBackupFileName(String fileName) {
        return String.format("%s%s%s", getDatabaseBackupDirectoryName(), File.separator, fileName);
    }

    /**
     * Names the file after the current time in milliseconds, with no extension. Only the path is
     * built; the file itself is not created.
     */
    public static File makeRandomTempFile() {
        return new File(String.format("%s%s%d", getTempDirectory(), File.separator, System.currentTimeMillis()));
    }

    /**
     * Same naming as makeRandomTempFile, but in the static content directory and with the given
     * extension after a dot.
     */
    public static File makeDownloadableFile(String extention) {
        return new File(String.format("%s%s%d.%s", getStaticContentDirectory(), File.separator, System.currentTimeMillis(), extention));
    }

    public static String getLog4jPropertiesFileName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_CONF + File.separator + "log4j.properties";
    }

    public static String getInternalLogFileName() {
        return getLogDirectoryName() + File.separator + "tds.log";
    }

    public static String getRealmFileName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_CONF + File.separator + "realm.properties";
    }

    public static String getEnvironmentFileName() {
        return String.format("%s%s%s", getConfDirectory(), File.separator, "environment.properties");
    }

    public static String getMongoFileName() {
        return String.format("%s%s%s", getConfDirectory(), File.separator, "mongo.properties");
    }

    public static String getPesslConfigFileName() {
        return String.format("%s%s%s", getConfDirectory(), File.separator, "pessl.properties");
    }

    public static String getTileProvidersFileName() {
        return String.format("%s%s%s", getConfDirectory(), File.separator, "tiles.json");
    }

    public static String getVersionsFileName() {
        return String.format("%s%s%s", getConfDirectory(), File.separator, "versions.properties");
    }

    public static String getMapsDirectoryName() {
        return properties.getString("evreto.home") + CfgConstants.DIR_MAP;
    }

    public static String getInstallerResponseFileName() {
        return String.format("%s%s%s", getInstallerDirectory(), File.separator, "response.varfile");
    }

    /**
     * Returns def when the key is absent.
     */
    public static String getString(final String name, final String def) {
        return properties.getString(name, def);
    }

    /**
     * Changes the in-memory value only; the system properties are not touched, and save writes the
     * value to the file.
     */
    public static void setString(final String name, final String value) {
        properties.setProperty(name, value);
    }

    /**
     * Returns a new map of every key that commons-configuration's getKeys(prefix) selects, with
     * their raw values.
     */
    public static Map<String, Object> getBy(final String prefix) {
        Map<String, Object> map = Maps.newHashMap();

        Iterator<String> it = properties.getKeys(prefix);
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, properties.getProperty(key));
        }

        return map;
    }

    /**
     * A value that cannot be converted yields def instead of an exception.
     */
    public static boolean getBoolean(final String name, final boolean def) {
        try {
            return properties.getBoolean(name, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInteger(final String name, final int def) {
        try {
            return properties.getInt(name, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLong(final String name, final long def) {
        try {
            return properties.getLong(name, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static float getFloat(final String name, final float def) {
        try {
            return properties.getFloat(name, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Returns a new mutable list on each call, empty when the key is absent.
     */
    public static List<String> getList(final String name) {
        String[] arr = properties.getStringArray(name);
        if (arr != null && arr.length > 0) {
            return Lists.newArrayList(arr);
        }
        return Lists.newArrayList();
    }

    /**
     * The mode is stored as an ordinal index, so 0 means AccessMode.values()[0]. A non-numeric,
     * negative or too large value lands in the catch and gives NORMAL, and a missing key gives
     * NORMAL through the default.
     */
    public static AccessMode getAccessMode() {
        try {
            final int value = properties.getInt("com.evreto.server.accessMode", AccessMode.NORMAL.ordinal());
            return AccessMode.values()[value];
        } catch (Exception e) {
            return AccessMode.NORMAL;
        }
    }

    /**
     * Same ordinal scheme as getAccessMode, defaulting to ClusterMode.disabled.
     */
    public static ClusterMode getClusterMode() {
        try {
            final int value = properties.getInt("com.evreto.server.cluster.mode", ClusterMode.disabled.ordinal());
            return ClusterMode.values()[value];
        } catch (Exception e) {
            return ClusterMode.disabled;
        }
    }

    /**
     * Builds a new list of 13 fixed locales on every call, in this order; iw is the code Java uses
     * for Hebrew.
     */
    public static List<Locale> getSupportedLocales() {
        List<Locale> locales = Lists.newArrayList();
        locales.add(LocaleUtils.toLocale("en_US"));
        locales.add(LocaleUtils.toLocale("fr_FR"));
        locales.add(LocaleUtils.toLocale("de_DE"));
        locales.add(LocaleUtils.toLocale("iw_IL"));
        locales.add(LocaleUtils.toLocale("es_ES"));
        locales.add(LocaleUtils.toLocale("it_IT"));
        locales.add(LocaleUtils.toLocale("ru_RU"));
        locales.add(LocaleUtils.toLocale("zh_CN"));
        locales.add(LocaleUtils.toLocale("ja_JP"));
        locales.add(LocaleUtils.toLocale("tr_TR"));
        locales.add(LocaleUtils.toLocale("pt_PT"));
        locales.add(LocaleUtils.toLocale("ka_GE"));
        locales.add(LocaleUtils.toLocale("nl_NL"));
        return locales;
    }

    /**
     * The SSL key store file sits in the conf directory.
     */
    public static String getDefaultSslStore() {
        return String.format("%s%s%s", getConfDirectory(), File.separator, "tds.store");
    }
    
    public static String getDefaultSslStorePass() {
        return "OBF:1mf31i271k1n1jg41v981v9e1jd61jyb1hzj1mbj";
    }
}
