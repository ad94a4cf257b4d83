/*
 * Collects string and numeric constants in one table: directory and file names under the
 * installation home, configuration property keys, cookie and header names, default values, logging
 * context keys and a fixed coordinate. Its one method, isSensitiveHttpHeader, uses the cookie and
 * header names to decide which HTTP headers count as sensitive.
 */
package com.evreto.commons.types;

import java.io.File;

public class CfgConstants {

    public static final String   ENV_HOME                = "DREAM_HOME";
    public static final String   HOME                     = "evreto.home";
    /**
     * HOME_DEFAULT is a relative path to the parent directory, so any home path built from it
     * depends on the working directory of the process.
     */
    public static final String   HOME_DEFAULT             = "..";
    public static final int      SIMSERIAL                = 10_000;

    public static final String   DB_SQL                   = "hibernate";
    public static final String   DB_NOSQL                 = "mongo";

    // env configurations
    // ---------------------------------------------------------------------------------------
    public static final String   DIR_CONF                 = File.separator + "conf";
    /**
     * Each DIR_ value begins with File.separator and has no trailing separator. Appending DIR_CONF
     * to a base path without a trailing separator therefore gives base/conf on Unix. The FILE_
     * names carry no separator, so one must be added when they are joined to a directory.
     */
    public static final String   DIR_TEMP                 = File.separator + "temp";
    public static final String   DIR_DB                   = File.separator + "db";
    public static final String   DIR_DBBACKUP             = File.separator + "dbbackup";
    public static final String   DIR_UPGRADE              = File.separator + "upgrade";
    public static final String   DIR_LOG                  = File.separator + "log";
    /**
     * The image, backup, data and archive directories sit two levels deep under exchange, and each
     * segment is joined with File.separator so the path suits the platform.
     */
    public static final String   DIR_IMAGES               = File.separator + "exchange" + File.separator + "images";
    public static final String   DIR_IMAGES_BACKUP        = File.separator + "exchange" + File.separator + "backup";
    public static final String   DIR_COLLECTION           = File.separator + "exchange" + File.separator + "data";
    public static final String   DIR_COLLECTION_ARCHIVE   = File.separator + "exchange" + File.separator + "archive";
    public static final String   DIR_INSTALLER            = File.separator + ".install4j";           
    public static final String   FILE_LOGS                = "tds.log";
    public static final String   FILE_ENVIRONMENT         = "environment.properties";
    public static final String   FILE_MONGO               = "mongo.properties";
    public static final String   FILE_LOG4J_PROPS         = "log4j.properties";
    public static final String   FILE_REALM_PROPS         = "realm.properties";
    /**
     * FILE_INSTALLER_RESPONSE and FILE_I4J_VARFILE hold the same file name, so changing only one
     * of them makes the two name different files.
     */
    public static final String   FILE_INSTALLER_RESPONSE  = "response.varfile";
    public static final String   FILE_SSL_STORE           = "tds.store";
    public static final String   FILE_PESSL_CONF          = "pessl.properties";
    public static final String   FILE_TILES_CONF          = "tiles.json";
    public static final String   FILE_I4J_VARFILE         = "response.varfile";
    public static final String   VERSIONS_CONF            = "versions.properties";
    public static final String   DIR_MAP                  = File.separator + "maps";   
    /**
     * The extension includes its leading dot, so it is appended directly to a base name, as in
     * name + .tgmap.
     */
    public static final String   MAP_FILE_EXTENSION       = ".tgmap";             
    

    
    // tds prop keys
    // ---------------------------------------------------------------------------------------
    public static final String   PROP_DATABASE_TYPE       = "com.evreto.database";
    /**
     * Property keys are full dotted names. Many use the com.evreto.dream prefix, but the web
     * trace, MQTT, update, server, monitoring and other keys use different prefixes, so look up
     * the exact string instead of assuming one pattern.
     */
    public static final String   PROP_LOG_SERVER_ENABLED  = "com.evreto.dream.logServerEnabled";
    public static final String   PROP_LOG_SERVER_HOST     = "com.evreto.dream.logServerHost";
    public static final String   PROP_LOG_SERVER_PORT     = "com.evreto.dream.logServerPort";   
    public static final String   PROP_LOG_SERVLET         = "com.evreto.dream.logServlet";
    public static final String   PROP_LOG_SERVER_LEVEL    = "com.evreto.dream.logServerLevel";
    public static final String   PROP_LOG_SERVER_APP      = "com.evreto.dream.logServerApp";
    public static final String   PROP_LOG_WEBTRACE        = "com.evreto.server.web.trace";
    public static final String   PROP_DB_IMAGES           = "com.evreto.dream.dbImages";
    /**
     * The error limit and the two polling rate keys pair with DEFAULT_COMM_ERRORS,
     * DEFAULT_POLLING_RATE1 and DEFAULT_POLLING_RATE2 by name only; nothing in this class links a
     * key to its default.
     */
    public static final String   PROP_COMM_MAX_ERRORS     = "com.evreto.dream.maxErrors";
    public static final String   PROP_COMM_POLLING_RATE1  = "com.evreto.dream.pollingRate1";
    public static final String   PROP_COMM_POLLING_RATE2  = "com.evreto.dream.pollingRate2";
    public static final String   PROP_COMM_TARGET_PORT    = "com.evreto.dream.comm.targetPort";
    public static final String   PROP_COMM_SERVER_HOST    = "com.evreto.dream.comm.serverHost";
    public static final String   PROP_COMM_SERVER_PORT    = "com.evreto.dream.comm.serverPort";
    /**
     * The MQTT url key lacks the dream segment found in the neighbouring comm keys.
     */
    public static final String   PROP_COMM_MQTT_URL       = "com.evreto.comm.mqtt.url";
    public static final String   PROP_COMM_SOCK_NODELAY   = "com.evreto.dream.comm.sockNoDelay";
    public static final String   PROP_COMM_SOCK_KEEPALIVE = "com.evreto.dream.comm.sockKeepAlive";
    public static final String   PROP_COMM_ACCEPT_THREADS = "com.evreto.dream.comm.maxAcceptors";
    public static final String   PROP_COMM_SOCK_STREAM_RX = "com.evreto.dream.comm.streamingRx";
    /**
     * These are the update site keys; DEFAULT_UPDATE_SITE below matches them by name only.
     */
    public static final String   PROP_UPDATE_SITE         = "com.evreto.update.url";
    public static final String   PROP_UPDATE_MD5          = "com.evreto.update.md5";
    public static final String   PROP_UPDATE_DESCRIPTOR   = "com.evreto.update.descriptor";
    public static final String   PROP_UPDATE_USER         = "com.evreto.update.userName";
    public static final String   PROP_UPDATE_PWD          = "com.evreto.update.userPassword";
    public static final String   PROP_UPDATE_SCRIPT       = "com.evreto.update.script";
    /**
     * Mail server settings sit under com.evreto.dream.smtp, while PROP_EMAIL_ENABLED and
     * PROP_EMAIL_RETRY_RATE sit under a separate email segment.
     */
    public static final String   PROP_SMTP_SERVER         = "com.evreto.dream.smtp.server";
    public static final String   PROP_SMTP_PORT           = "com.evreto.dream.smtp.port";
    public static final String   PROP_SMTP_ACCOUNT        = "com.evreto.dream.smtp.account";
    public static final String   PROP_SMTP_PWD            = "com.evreto.dream.smtp.pwd";
    public static final String   PROP_SMTP_FROM           = "com.evreto.dream.smtp.from";
    public static final String   PROP_SMTP_SECURITY       = "com.evreto.dream.smtp.security";
    public static final String   PROP_SUPPORT_EMAIL       = "com.evreto.dream.support.email";
    public static final String   PROP_EMAIL_ENABLED       = "com.evreto.dream.email.enabled";
    public static final String   PROP_EMAIL_RETRY_RATE    = "com.evreto.dream.email.retryRate";
    public static final String   PROP_WRAPPER_CONF        = "com.evreto.dream.wrapper.conf";
    /**
     * The access mode, collect, report and version keys switch to the com.evreto.server prefix.
     */
    public static final String   PROP_ACCESS_MODE         = "com.evreto.server.accessMode";
    public static final String   PROP_COLLECT_REDUCE      = "com.evreto.server.collectReduce";
    public static final String   PROP_REPORTS_ENABLED     = "com.evreto.server.reports";
    public static final String   PROP_REPORTS_DELAY       = "com.evreto.server.reports.delay";
    public static final String   PROP_VERSION_DOG         = "com.evreto.server.versionDog";
    /**
     * The monitoring thresholds are keys only; this class defines no defaults for them.
     */
    public static final String   PROP_MON_THREADS         = "com.evreto.monitoring.highThreadCount";
    public static final String   PROP_MON_LOWMEM          = "com.evreto.monitoring.lowMemoryThreshold";
    public static final String   PROP_MON_LOWMEM_COUNT    = "com.evreto.monitoring.lowMemoryCount";
    /**
     * Unlike the other keys, these two have no com.evreto prefix.
     */
    public static final String   PROP_MON_SYSSTART        = "systemStart";
    public static final String   PROP_MON_SYSSTOP         = "systemStop";
    /**
     * These trigger keys sit under com.evreto.cron; this class does not fix the format of their
     * values.
     */
    public static final String   PROP_CRON_HEARTBEAT      = "com.evreto.cron.sysHeartBeatTrigger";
    public static final String   PROP_CRON_TIMESYNC       = "com.evreto.cron.timeSyncTrigger";
    public static final String   PROP_CRON_IMAGEBACKUP    = "com.evreto.cron.imageBackupTrigger";
    public static final String   PROP_CRON_COLLECT        = "com.evreto.cron.collectionTrigger";
    public static final String   PROP_CRON_WEATHER        = "com.evreto.cron.weatherTrigger";
    public static final String   PROP_UNFUDDLE_TEMPLATE   = "com.evreto.unfuddle.template";
    public static final String   PROP_UNFUDDLE_URL        = "com.evreto.unfuddle.url";
    public static final String   PROP_UNFUDDLE_USER       = "com.evreto.unfuddle.user";
    public static final String   PROP_UNFUDDLE_PWD        = "com.evreto.unfuddle.pwd";
    public static final String   PROP_UNFUDDLE_SCOPE      = "com.evreto.unfuddle.scope";
    /**
     * PROP_GOOGLE_MAPS_TZ extends the PROP_GOOGLE_MAPS key with a .tz suffix, so a prefix search
     * for the maps key also matches it.
     */
    public static final String   PROP_GOOGLE_MAPS         = "com.evreto.google.maps";
    public static final String   PROP_GOOGLE_MAPS_TZ      = "com.evreto.google.maps.tz";
    /**
     * The firewall keys share com.evreto.firewall, but PROP_FWALL_OFFENSE_TIME maps to
     * suspectTime, not offenseTime.
     */
    public static final String   PROP_FWALL_JAIL_TIME     = "com.evreto.firewall.jailTime";
    public static final String   PROP_FWALL_OFFENSE_TIME  = "com.evreto.firewall.suspectTime";
    public static final String   PROP_FWALL_MAX_OFFENSES  = "com.evreto.firewall.maxOffenses";
    public static final String   PROP_FWALL_ENABLED       = "com.evreto.firewall.enabled";
    public static final String   PROP_FWALL_IGNOREX       = "com.evreto.firewall.ignorex";
    /**
     * The SSL port, store and pass keys live under the comm segment; FILE_SSL_STORE above is a
     * file name, separate from the PROP_SSL_STORE key.
     */
    public static final String   PROP_SSL_PORT            = "com.evreto.dream.comm.ssl.port";
    public static final String   PROP_SSL_STORE           = "com.evreto.dream.comm.ssl.store";
    public static final String   PROP_SSL_PASS            = "com.evreto.dream.comm.ssl.pass";
    /**
     * These are three thread-pool sizing keys under com.evreto.server.jetty.
     */
    public static final String   PROP_JETTY_THREADS       = "com.evreto.server.jetty.maxThreads";
    public static final String   PROP_JETTY_ACCEPTORS     = "com.evreto.server.jetty.nofAcceptors";
    public static final String   PROP_JETTY_SELECTORS     = "com.evreto.server.jetty.nofSelectors";
    public static final String   PROP_FCM_ENABLED         = "com.evreto.fcm.enabled";
    public static final String   PROP_FCM_URL             = "com.evreto.fcm.url";
    public static final String   PROP_FCM_KEY             = "com.evreto.fcm.key";
    public static final String   PROP_FCM_POOLSIZE        = "com.evreto.fcm.poolsize";
    public static final String   PROP_FCM_RETRIES         = "com.evreto.fcm.retries";
    /**
     * These are the cluster mode, node list and heartbeat keys. ClusterMode uses lowercase
     * constant names, so a mode value parsed with valueOf must match that case exactly.
     */
    public static final String   PROP_CLUSTER_MODE        = "com.evreto.server.cluster.mode";
    public static final String   PROP_CLUSTER_NODES       = "com.evreto.server.cluster.nodes";
    public static final String   PROP_CLUSTER_HEARTBEAT   = "com.evreto.server.cluster.heartbeat";
    /**
     * The data log keys under com.evreto.datalog cover time to live, a month count, three index
     * keys and a query limit.
     */
    public static final String   PROP_DLOG_TTL            = "com.evreto.datalog.ttl"; 
    public static final String   PROP_DLOG_MONTHS         = "com.evreto.datalog.months";
    public static final String   PROP_DLOG_INDEX_E        = "com.evreto.datalog.index.events";
    public static final String   PROP_DLOG_INDEX_O        = "com.evreto.datalog.index.obs";
    public static final String   PROP_DLOG_INDEX_IRR      = "com.evreto.datalog.index.irr";
    public static final String   PROP_DLOG_QUERY_LIMIT    = "com.evreto.datalog.queryLimit"; 
    public static final String   PROP_GIS_INDEX           = "com.evreto.gis.index";
    public static final String   PROP_GIS_IPRESOLVER      = "com.evreto.gis.ipresolver";
    /**
     * Sensitive-parameter, abbreviation and REST limit keys share the com.evreto.server.web
     * prefix.
     */
    public static final String   PROP_SENSITIVE_PARAMETERS = "com.evreto.server.web.sensitiveParameters"; 
    /**
     * The six REST range limit keys differ only in the rate word of their last segment, one for
     * each rate from None to Yearly.
     */
    public static final String   PROP_ABBREVIATION_ENABLED = "com.evreto.server.web.abbreviationEnabled";
    public static final String   PROP_REST_TARGETS_LIMIT   = "com.evreto.server.web.rest.targetsLimit";
    public static final String   PROP_REST_RATE_NONE_RANGE_LIMIT = "com.evreto.server.web.rest.rateNoneRangeLimit";
    public static final String   PROP_REST_RATE_HOURLY_RANGE_LIMIT = "com.evreto.server.web.rest.rateHourlyRangeLimit";
    public static final String   PROP_REST_RATE_DAILY_RANGE_LIMIT = "com.evreto.server.web.rest.rateDailyRangeLimit";
    public static final String   PROP_REST_RATE_WEEKLY_RANGE_LIMIT = "com.evreto.server.web.rest.rateWeeklyRangeLimit";
    public static final String   PROP_REST_RATE_MONTHLY_RANGE_LIMIT = "com.evreto.server.web.rest.rateMonthlyRangeLimit";
    public static final String   PROP_REST_RATE_YEARLY_RANGE_LIMIT = "com.evreto.server.web.rest.rateYearlyRangeLimit";
    

    /*
     * cookie names
     */
    public static final String   COOKIE_SPOT              = "spot-sid";
    /**
     * COOKIE_SPOT holds the same string as HEADER_SID below, so one name serves as both a cookie
     * and a header.
     */
    public static final String   COOKIE_ADMIN             = "admin-sid";
    public static final String   COOKIE_REST              = "rest-sid";
    
    /*
     * headers used in API calls
     */
    public static final String   HEADER_API_KEY           = "tlg-api-key";
    /**
     * isSensitiveHttpHeader checks these header names and all three cookie names, so a new session
     * or key header must be added there as well.
     */
    public static final String   HEADER_SID               = "spot-sid";
    public static final String   HEADER_VERSION           = "tlg-app-ver";

    
    /*
     *  defaults
     */       
    public static final String   DEFAULT_SERVER_HOST      = "srv.vendor.example";
    public static final String   DEFAULT_UPDATE_SITE      = "http://update.vendor.example/updates/tds";
    public static final String   DEFAULT_LOG_SERVLET      = "http://lfs.vendor.example:8050/receivers/spot";
    public static final String   DEFAULT_USER             = "";
    public static final String   DEFAULT_PWD              = "";
    /**
     * DEFAULT_LOG_SERVER_HOST and DEFAULT_LOG_SERVER_PORT form one host and port pair, separate
     * from DEFAULT_LOG_SERVLET, which is a full URL with its own port.
     */
    public static final String   DEFAULT_LOG_SERVER_HOST  = "lfs.vendor.example";
    public static final int      DEFAULT_LOG_SERVER_PORT  = 55200;
    /**
     * No unit is declared for these ints, so a new value is read in whatever unit each consumer
     * assumes.
     */
    public static final int      DEFAULT_READ_TIMEOUT     = 30;
    public static final int      DEFAULT_POLLING_RATE1    = 10;
    public static final int      DEFAULT_POLLING_RATE2    = 300;
    public static final int      DEFAULT_COMM_ERRORS      = 2;
    public static final int      DEFAULT_MAX_QUERY        = 65000;
    

    /*
     * mapped diagnostic context keys
     */
    public static final String   MDC_USER                 = "user";
    /**
     * These are the keys for per-request values placed in the logging MDC; a log layout must use
     * these exact strings to print them.
     */
    public static final String   MDC_SESSION_ID           = "sessionID";
    public static final String   MDC_TARGET_ID            = "targetID";
    
    /*
     * general
     */
    public static final double   HOME_LATITUDE            = 32.8773721;
    /**
     * This is a fixed latitude and longitude pair in decimal degrees, and nothing in this class
     * reads it from configuration.
     */
    public static final double   HOME_LONGITUDE           = 35.0959113;
    

    /**
     * @param name the header name
     * @return true if the header value should be masked when logged
     */
    public static boolean isSensitiveHttpHeader(String name) {
        // A null name returns false instead of throwing. Other names match without regard to case,
        // as HTTP header names do, so Spot-SID and SPOT-SID both return true.
        if (name==null) return false;
        // Header and cookie names are checked alike. Because HEADER_SID and COOKIE_SPOT hold the
        // same string, either check matches spot-sid.
        return    name.equalsIgnoreCase(HEADER_API_KEY) 
                ||name.equalsIgnoreCase(HEADER_SID) 
                ||name.equalsIgnoreCase(COOKIE_SPOT) 
                ||name.equalsIgnoreCase(COOKIE_ADMIN) 
                ||name.equalsIgnoreCase(COOKIE_REST);
        
    }
    
    
}
