/*
 * Holds one consumer's water volume, water time and fertilizer consumption series for a report.
 * getData fills it with AnalysisFacade queries over the interval at the rate stored in params. A
 * series is left null when its option is off.
 */
package com.evreto.server.reports.model;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.Rate;
import com.evreto.server.core.AnalysisFacade;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.data.DataException;

import java.util.List;

import org.joda.time.Interval;

public class ConsumerData {
    private final ID consumer;
    private final Consumptions volume;
    private final Consumptions time;
    /**
     * Null when getData was called with includeFerts false.
     */
    final List<Consumptions> ferts;

    public ConsumerData(ID consumer, Consumptions volume, Consumptions time, List<Consumptions> ferts) {
        this.consumer = consumer;
        this.volume = volume;
        this.time = time;
        this.ferts = ferts;
    }

    public ID getConsumer() {
        return consumer;
    }

    public Consumptions getVolume() {
        return volume;
    }

    public Consumptions getTime() {
        return time;
    }

    public List<Consumptions> getFerts() {
        return ferts;
    }

    public static ConsumerData getData(AnalysisFacade analysisFacade, ID consumer, Interval interval,
            OptionsBag params, boolean includeFerts) throws DataException {
        Consumptions volume = null;
        Consumptions time = null;
        // The rate key must be present. Rate.valueOf rejects a null or unknown name with an
        // exception before any query runs.
        Rate rate = Rate.valueOf(params.getString(OptionsBag.Key.rate, null));
        // The volume and time queries differ only in the final flag: true for volume, false for
        // time.
        if (params.getBoolean(OptionsBag.Key.waterVolume))
            volume = analysisFacade.queryWaterConsumptions(interval.getStartMillis(), interval.getEndMillis(), rate,
                    consumer, true);
        if (params.getBoolean(OptionsBag.Key.waterTime))
            time = analysisFacade.queryWaterConsumptions(interval.getStartMillis(), interval.getEndMillis(), rate,
                    consumer, false);
        List<Consumptions> ferts = null;
        // Controlled by the includeFerts argument rather than by any params key.
        if (includeFerts)
            ferts = analysisFacade.queryFertConsumptionsSplitNPK(interval.getStartMillis(), interval.getEndMillis(), rate,
                    consumer);
        return new ConsumerData(consumer, volume, time, ferts);
    }
}
