/*
 * Defines the sensor kinds a controller reports and converts them to and from integer codes with
 * the paired switches in fromIDD and toIDD. It also supplies a default unit and a default min/max
 * range per kind, and two preset groups of weather kinds. sortedValues gives an alphabetical
 * listing with UNKNOWN first. UNKNOWN stands for any code without a case, and it encodes to 0.
 * Because 0 decodes back to UNKNOWN, every constant survives a toIDD/fromIDD round trip.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Codes come from the two switches, not from ordinal(), so declaration order is not code order:
 * LEAF_WETNESS is declared right after LEAF_TEMPERATURE, yet its code is 29 against 23. A new
 * constant needs a case in both fromIDD and toIDD, or it will decode as UNKNOWN and encode as 0.
 */
public enum SensorType {
    UNKNOWN,

    TEMPERATURE,
    HUMIDITY,
    TENSIOMETER,
    WATER_PRESSURE,
    RADIATION,
    EC,
    PH,
    FLOW,
    PHYTO,
    WIND_SPEED,
    WIND_DIR,
    DEDROMETER,
    ATM_PRESSURE,
    DAILY_RAIN,

    RAIN_RATE,
    UV_RADIATION,
    EVAPOTRANSPIRATION,
    DEW_POINT,

    DIFF_PRESSURE,
    PRESSURE,
    STEM_DIAMETER,
    FRUIT_DIAMETER,

    LEAF_TEMPERATURE,
    LEAF_WETNESS,
    SOIL_MOISTURE,
    VWC_MAS1,
    SOIL_TEMPERATURE,
    DIALECTRIC_PERMITTIVITY,
    PAR,

    HOURS,
    TACHOMETER,
    VOLTMETER,
    OIL_PRESSURE,
    ENGINE_TEMPERAURE,
    DISCHARGE_PRESSURE,

    LEVEL,
    PRECIPITATION,
    PLANT_LENGTH,
    VWC_TERROS10,
    CO2_LEVEL,


    POWER,
    CHARGING,
    CONCENTRATION,


    ;

    /**
     * Decodes by explicit switch rather than by position in values(). Codes 1 to 39 and 42 to 45
     * are mapped; 0, negatives, 40, 41 and anything above 45 fall to the default and give UNKNOWN.
     * For example, fromIDD(42) returns CO2_LEVEL and fromIDD(40) returns UNKNOWN.
     */
    public static SensorType fromIDD(int t) {
        switch (t) {
            case 1:
                return TEMPERATURE;
            case 2:
                return HUMIDITY;
            case 3:
                return TENSIOMETER;
            case 4:
                return WATER_PRESSURE;
            case 5:
                return RADIATION;
            case 6:
                return EC;
            case 7:
                return PH;
            case 8:
                return FLOW;
            case 9:
                return PHYTO;
            case 10:
                return WIND_SPEED;
            case 11:
                return WIND_DIR;
            case 12:
                return DEDROMETER;
            case 13:
                return ATM_PRESSURE;
            case 14:
                return DAILY_RAIN;
            case 15:
                return RAIN_RATE;
            case 16:
                return UV_RADIATION;
            case 17:
                return EVAPOTRANSPIRATION;
            case 18:
                return DEW_POINT;
            case 19:
                return DIFF_PRESSURE;
            case 20:
                return PRESSURE;
            case 21:
                return STEM_DIAMETER;
            case 22:
                return FRUIT_DIAMETER;
            case 23:
                return LEAF_TEMPERATURE;
            case 24:
                return SOIL_MOISTURE;
            case 25:
                return VWC_MAS1;
            case 26:
                return SOIL_TEMPERATURE;
            case 27:
                return DIALECTRIC_PERMITTIVITY;
            case 28:
                return PAR;
            case 29:
                return LEAF_WETNESS;
            case 30:
                return HOURS;
            case 31:
                return TACHOMETER;
            case 32:
                return VOLTMETER;
            case 33:
                return OIL_PRESSURE;
            case 34:
                return ENGINE_TEMPERAURE;
            case 35:
                return DISCHARGE_PRESSURE;
            case 36:
                return LEVEL;
            case 37:
                return PRECIPITATION;
            case 38:
                return PLANT_LENGTH;
            case 39:
                return VWC_TERROS10;
            // The code jumps from 39 to 42 here, so 40 and 41 have no case and decode to UNKNOWN.
            case 42:
                return CO2_LEVEL;
            case 43:
                return POWER;
            case 44:
                return CHARGING;
            case 45:
                return CONCENTRATION;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Returns a long while fromIDD takes an int, so a caller must narrow the value to pass it
     * back. UNKNOWN reaches the default and yields 0, which fromIDD turns back into UNKNOWN.
     */
    public long toIDD() {
        switch (this) {
            case TEMPERATURE:
                return 1;
            case HUMIDITY:
                return 2;
            case TENSIOMETER:
                return 3;
            case WATER_PRESSURE:
                return 4;
            case RADIATION:
                return 5;
            case EC:
                return 6;
            case PH:
                return 7;
            case FLOW:
                return 8;
            case PHYTO:
                return 9;
            case WIND_SPEED:
                return 10;
            case WIND_DIR:
                return 11;
            case DEDROMETER:
                return 12;
            case ATM_PRESSURE:
                return 13;
            case DAILY_RAIN:
                return 14;
            case RAIN_RATE:
                return 15;
            case UV_RADIATION:
                return 16;
            case EVAPOTRANSPIRATION:
                return 17;
            case DEW_POINT:
                return 18;
            case DIFF_PRESSURE:
                return 19;
            case PRESSURE:
                return 20;
            case STEM_DIAMETER:
                return 21;
            case FRUIT_DIAMETER:
                return 22;
            case LEAF_TEMPERATURE:
                return 23;
            case SOIL_MOISTURE:
                return 24;
            case VWC_MAS1:
                return 25;
            case SOIL_TEMPERATURE:
                return 26;
            case DIALECTRIC_PERMITTIVITY:
                return 27;
            case PAR:
                return 28;
            case LEAF_WETNESS:
                return 29;
            case HOURS:
                return 30;
            case TACHOMETER:
                return 31;
            case VOLTMETER:
                return 32;
            case OIL_PRESSURE:
                return 33;
            case ENGINE_TEMPERAURE:
                return 34;
            case DISCHARGE_PRESSURE:
                return 35;
            case LEVEL:
                return 36;
            case PRECIPITATION:
                return 37;
            case PLANT_LENGTH:
                return 38;
            case VWC_TERROS10:
                return 39;
            case CO2_LEVEL:
                return 42;
            case POWER:
                return 43;
            case CHARGING:
                return 44;
            case CONCENTRATION:
                return 45;
            default:
                return 0;
        }
    }

    /**
     * Builds a new mutable ArrayList on each call, holding 11 kinds with ATM_PRESSURE first, so a
     * caller may change the list without affecting later calls.
     */
    public static List<SensorType> toDavisRelated() {
        List<SensorType> ret = Lists.newArrayList();
        ret.add(ATM_PRESSURE);
        ret.add(TEMPERATURE);
        ret.add(HUMIDITY);
        ret.add(WIND_SPEED);
        ret.add(WIND_DIR);
        ret.add(RADIATION);
        ret.add(DAILY_RAIN);
        ret.add(RAIN_RATE);
        ret.add(UV_RADIATION);
        ret.add(EVAPOTRANSPIRATION);
        ret.add(DEW_POINT);
        return ret;
    }

    /**
     * Depends on toDavisRelated handing back a fresh modifiable list: it appends LEAF_WETNESS as
     * the 12th and last entry instead of copying.
     */
    public static List<SensorType> toWeatherRelated() {
        List<SensorType> ret = toDavisRelated();
        ret.add(LEAF_WETNESS);
        return ret;
    }

    /**
     * Several kinds share a case group. TEMPERATURE, ENGINE_TEMPERAURE, DEW_POINT and both leaf
     * and soil temperatures give GRADC, and LEAF_WETNESS counts in HOUR like HOURS. Kinds with no
     * case, such as TENSIOMETER, EC, PH, FLOW, PAR, PRESSURE and UNKNOWN, give Units.NONE.
     */
    public Units toDefaultUnits() {
        switch (this) {
            case TEMPERATURE:
            case ENGINE_TEMPERAURE:
                return Units.GRADC;
            case HUMIDITY:
            case LEVEL:
                return Units.PERCENT;
            case RADIATION:
                return Units.WM2;
            case WIND_SPEED:
                return Units.KMH;
            case WIND_DIR:
                return Units.GRAD;
            case ATM_PRESSURE:
            case OIL_PRESSURE:
                return Units.BAR;
            case DAILY_RAIN:
                return Units.MM;
            case RAIN_RATE:
                return Units.MMH;
            case UV_RADIATION:
                return Units.UV;
            case EVAPOTRANSPIRATION:
            case STEM_DIAMETER:
            case FRUIT_DIAMETER:
            case PRECIPITATION:
            case PLANT_LENGTH:
                return Units.MM;
            case DEW_POINT:
                return Units.GRADC;
            case LEAF_TEMPERATURE:
            case SOIL_TEMPERATURE:
                return Units.GRADC;
            case SOIL_MOISTURE:
                return Units.PERCENT;
            case LEAF_WETNESS:
            case HOURS:
                return Units.HOUR;
            case TACHOMETER:
                return Units.RPM;
            case VOLTMETER:
            case CHARGING:
                return Units.V;
            case CO2_LEVEL:
                return Units.PPM;
            case POWER:
                return Units.KW;
            case CONCENTRATION:
                return Units.MGL;
            default:
                return Units.NONE;
        }

    }

    /**
     * Returns a (min, max) pair of floats. Only the listed kinds have their own bounds, for
     * example WIND_DIR 0 to 359 and SOIL_TEMPERATURE -30 to 75. The rest, including UNKNOWN,
     * HUMIDITY-like percent kinds and unlisted ones such as EC, get 0 to 100.
     */
    public Pair<Float, Float> toDefaultRanges() {
        // A new default pair is built on each call before the switch. It is returned only when no
        // case matches.
        Pair<Float, Float> defaults = new Pair<>(0f, 100f);
        switch (this) {
            case TEMPERATURE:
                return new Pair<>(-50f, 100f);
            case HUMIDITY:
                return new Pair<>(0f, 100f);
            case RADIATION:
                return new Pair<>(0f, 2000f);
            case WIND_SPEED:
                return new Pair<>(0f, 50f);
            case WIND_DIR:
                return new Pair<>(0f, 359f);
            case DEDROMETER:
                return new Pair<>(0f, 11f);
            case ATM_PRESSURE:
                return new Pair<>(0f, 1150f);
            case RAIN_RATE:
                return new Pair<>(0f, 200f);
            case EVAPOTRANSPIRATION:
                return new Pair<>(0f, 20f);
            case DEW_POINT:
                return new Pair<>(-10f, 30f);
            case PRESSURE:
                return new Pair<>(0f, 50f);
            case VWC_MAS1:
                return new Pair<>(0f, 100f);
            case SOIL_TEMPERATURE:
                return new Pair<>(-30f, 75f);
            case DIALECTRIC_PERMITTIVITY:
                return new Pair<>(0f, 80f);
            case LEAF_WETNESS:
                return new Pair<>(0f, 60f);
            case PRECIPITATION:
                return new Pair<>(0f, 50f);
            case UV_RADIATION:
                return new Pair<>(0f, 2000f);
            default:
                return defaults;
        }
    }

    /**
     * Sorts a copy of values() by name() through ComparisonChain, which uses plain String
     * ordering. Since every name is upper case with digits and underscores, CO2_LEVEL ('2' < 'N')
     * sorts before CONCENTRATION. After ATM_PRESSURE come CHARGING, CO2_LEVEL, CONCENTRATION.
     */
    public static List<SensorType> sortedValues() {
        List<SensorType> list = Lists.newArrayList(SensorType.values());
        Collections.sort(list, new Comparator<SensorType>() {
            @Override
            public int compare(SensorType s1, SensorType s2) {
                return ComparisonChain.start()
                        .compare(s1.name(), s2.name())
                        .result();
            }
        });
        // UNKNOWN always comes first, the rest alphabetically
        list.remove(UNKNOWN);
        // The line above calls the List.remove(Object) overload, because UNKNOWN is not an int, so
        // it removes the element rather than an index. Inserting at 0 then shifts every other
        // entry right by one.
        list.add(0, UNKNOWN);
        return list;
    }
}
