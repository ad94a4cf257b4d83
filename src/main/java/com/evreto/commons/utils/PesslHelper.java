/*
 * Reads fields out of station and sensor maps parsed by Gson and turns them into names, labels,
 * time zones, intervals, locations, sensor types and units, and also loads a properties
 * configuration. Each static reader walks nested StringMap keys and catches any exception. A
 * missing key, wrong type or bad number therefore gives a fallback value (null, zero, one hour,
 * the default zone, UNKNOWN, NONE or an empty list) rather than an error, so callers cannot tell a
 * missing field from a real fallback.
 */
package com.evreto.commons.utils;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.server.core.data.ObjectLocation;

import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTimeZone;
import org.springframework.util.StringUtils;

/**
 * a class to get some easy access to PESSL related entities
 */
public class PesslHelper {
    private PropertiesConfiguration config;

    /**
     * A load failure becomes IllegalStateException, so an instance built this way always has a
     * configuration.
     */
    public PesslHelper() {
        //populate props
        try {
            config = new PropertiesConfiguration(Environment.getPesslConfigFileName());
        } catch (Exception e) {
            throw new IllegalStateException("PESSL configuration is not available");
        }
    }

    /**
     * Any load failure is swallowed and leaves config null, so getProps must be checked for null.
     */
    public PesslHelper(String fileName) {
        try {
            config = new PropertiesConfiguration(fileName);
        } catch (Exception e) {
            config = null;
        }
    }

    public PropertiesConfiguration getProps() {
        return config;
    }

    public static String getStationName(StringMap station) {
        try {
            StringMap name = (StringMap)station.get("name");
            return name.get("original").toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds "name, description", falling back to info.device_name. String.format prints a null
     * argument as "null", so a station with neither key still gets a label such as "North, null";
     * only a missing info map gives null.
     */
    public static String getStationLabel(StringMap station) {
        try {
            StringMap info = (StringMap)station.get("info");
            Object description = info.get("description");
            if (description == null) {
                description = info.get("device_name");
            }
            return String.format("%s, %s", getStationName(station), description);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * timezone_offset is read as minutes and converted to milliseconds after the cast cuts it to
     * whole minutes, e.g. "90.5" gives 90 * 60000 = 5,400,000. A missing or unparsable offset
     * gives 0.
     */
    public static long getStationTimeZoneOffset(StringMap station) {
        try {
            StringMap info = (StringMap)station.get("config");
            return 60000L * (long)Float.parseFloat(info.get("timezone_offset").toString());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * An unknown zone id makes DateTimeZone.forID throw, which falls back to the JVM default zone
     * just as a missing position or timezoneCode does.
     */
    public static DateTimeZone getStationTimeZone(StringMap station) {
        try {
            StringMap info =  (StringMap)station.get("position");
            String tzid = info.get("timezoneCode").toString();
            return DateTimeZone.forID(tzid);
        } catch (Exception e) {
            return DateTimeZone.getDefault();
        }
    }

    @SuppressWarnings("unchecked")
    public static ObjectLocation getStationLocation(StringMap stationInfo) {
        try {
            // The ID comes from the hash of the station name, so stations with equal names share
            // an ID; a null name throws and the method returns null.
            ID oid = new ID(1002, getStationName(stationInfo).hashCode());

            StringMap map = (StringMap)stationInfo.get("position");
            map = (StringMap)map.get("geo");
            // The first and second coordinates are passed to ObjectLocation in that order; fewer
            // than two entries throws and gives null.
            List<Double> list = (List<Double>)map.get("coordinates");

            ObjectLocation location = new ObjectLocation(oid, list.get(0), list.get(1));
            location.setProperty("stationInfo", new Gson().toJson(stationInfo));

            return location;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * transfer_interval, or else fixed_transfer_interval, is read as minutes and returned in
     * milliseconds, e.g. 15 gives 900,000.
     */
    public static long getStationTransferInterval(StringMap station) {
        final long HOUR = 60*60000;
        long value = HOUR;

        try {
            StringMap info = (StringMap)station.get("config");

            Object interval = info.get("transfer_interval");
            if (interval == null) {
                interval = info.get("fixed_transfer_interval");
            }

            value = 60000L * (long)Float.parseFloat(interval.toString());
            // A zero result, including values under one minute such as "0.5" that the cast cuts to
            // 0, is thrown so the catch applies the one-hour default.
            if (value == 0) {
                throw new Exception("no transfer interval");
            }
        } catch (Exception e) {
            value = HOUR;
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public static List<String> getSensorAggregations(StringMap sensor) {
        List<String> list = Lists.newArrayList();
        try {
            // aggr may be a list of names or a map whose keys are the names. A missing aggr is
            // null, fails the list test and makes keySet throw; that and any other type leave the
            // list empty.
            Object aggr = sensor.get("aggr");
            if (aggr instanceof List<?>) {
                List<String> aggrs = (List<String>)aggr;
                list.addAll(aggrs);
            }
            else {
                StringMap map = (StringMap)aggr;
                list.addAll(map.keySet());
            }
        }
        catch(Exception e) {}

        return list;
    }

    /**
     * The lowercased name is matched by substring in the order below and the first hit wins, which
     * is why "soil temperature" is tested before "temperature"; e.g. "Soil temperature 10cm" gives
     * SOIL_TEMPERATURE. A missing name gives UNKNOWN.
     */
    public static SensorType getSensorType(StringMap sensor) {
        try {
            String string = sensor.get("name").toString().toLowerCase();
            if(StringUtils.isEmpty(string)) {
                return SensorType.UNKNOWN;
            }
            else if (string.contains("wind direction")) {
                return SensorType.WIND_DIR;
            }
            else if (string.contains("wind speed")) {
                return SensorType.WIND_SPEED;
            }
            else if (string.contains("leaf wetness")) {
                return SensorType.LEAF_WETNESS;
            }
            else if (string.contains("soil temperature")) {
                return SensorType.SOIL_TEMPERATURE;
            }
            else if (string.contains("temperature")) {
                return SensorType.TEMPERATURE;
            }
            else if (string.contains("humidity")) {
                return SensorType.HUMIDITY;
            }
            else if (string.contains("dew point")) {
                return SensorType.DEW_POINT;
            }
            else if (string.contains("soil moisture")) {
                return SensorType.SOIL_MOISTURE;
            }
            else if (string.contains("permittivity")) {
                return SensorType.DIALECTRIC_PERMITTIVITY;
            }
            else if (string.contains("solar radiation")) {
                return SensorType.UV_RADIATION;
            }
            else if (string.contains("precipitation")) {
                return SensorType.PRECIPITATION;
            }
            else if (string.contains("eto")) {
                return SensorType.EVAPOTRANSPIRATION;
            }
            else if (string.contains("evapo")) {
                return SensorType.EVAPOTRANSPIRATION;
            }
            else if (string.contains("vpd")) {
                return SensorType.PRESSURE;
            }
            else {
                return SensorType.UNKNOWN;
            }
        }
        catch(Exception e) {
            return SensorType.UNKNOWN;
        }
    }

    /**
     * Units are compared as whole lowercased strings, not substrings, so "mm/h" gives NONE.
     */
    public static Units getSensorUnits(StringMap sensor) {
        try {
            String string = sensor.get("unit").toString().toLowerCase();
            if(StringUtils.isEmpty(string)) {
                return Units.NONE;
            }
            else if (string.equals("min")) {
                return Units.MIN;
            }
            else if (string.equals("w/m2")) {
                return Units.WM2;
            }
            else if (string.equals("mm")) {
                return Units.MM;
            }
            else if (string.equals("m/s")) {
                return Units.MS;
            }
            else if (string.equals("%")) {
                return Units.PERCENT;
            }
            else if (string.equals("mbar")) {
                return Units.MILLIBAR;
            }
            else if (string.equals("cbar")) {
                return Units.CENTIBAR;
            }
            else if (string.length() == 2 && StringUtils.endsWithIgnoreCase(string, "C")) {
                return Units.GRADC;
            }
            else if (string.length() == 2 && StringUtils.endsWithIgnoreCase(string, "F")) {
                return Units.GRADF;
            }
            else {
                return Units.NONE;
            }
        }
        catch(Exception e) {
            return Units.NONE;
        }
    }

    /**
     * True once active sensors have covered all four listed groups. Groups are compared by their
     * string form, so a numeric group read as the double 1.0 matches "1.0". An empty list, or an
     * exception such as a null sensor, gives false.
     */
    public static boolean hasEt(List<StringMap> sensors) {
        List<String> checklist = Lists.newArrayList("1.0", "2.0", "4.0", "6.0");

        try {
            for (StringMap sensor : sensors) {
                Object active = sensor.get("isActive");
                if (active != null && Boolean.parseBoolean(active.toString())) {
                    Object group = sensor.get("group");
                    if (group != null) {
                        checklist.remove(group.toString());
                    }
                }

                if (checklist.isEmpty()) {
                    return true;
                }
            }
        }
        catch(Exception e) {}

        return checklist.isEmpty();
    }

}
