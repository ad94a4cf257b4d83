/*
 * Splits a time range into calendar-aligned buckets and routes timed amounts into them. The
 * constructor builds every bucket up front from the rate and time zone and points a cursor at the
 * first one. consume and setValue find the bucket holding a sample's time, scale the amount by the
 * multiplier and update that bucket, while a running count of accepted samples shows whether
 * anything landed.
 */
package com.evreto.server.core.data;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Rate;
import com.evreto.commons.utils.JsonBag;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.Persistent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Slot reporting over a time interval:
 * 1) it is initialized with the beginning and end times of the interval to report on
 * 2) it can digest incoming values with their times to populate the actual slots. 
 */
public class Consumptions implements Serializable, Persistent{
	private ConsumptionType type;
	
	private long fromTime, toTime;
	private TimeZone timeZone;
	private Rate rate;
	
	private ID consumer; 
	
	private List<Consumption> buckets;
	/**
	 * Cursor to the last bucket matched; it is checked first so runs of samples in one slot skip
	 * the list scan.
	 */
	private Consumption bucket;
	/**
	 * total counts accepted samples, not amounts.
	 */
	private float total, area, multiplier = 1.0f;
	
	public Consumptions(ID consumer, ConsumptionType type, long fromTime, long toTime, TimeZone tz, Rate rate, float area, float multiplier){
		this.consumer = consumer;
		this.type = type;
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.timeZone = tz;
		this.rate = rate;
		this.area = area;
		this.multiplier = multiplier;
		
		buckets = Lists.newArrayList();
		
		// 64281600000 ms is 744 days; a wider range is refused before any bucket is built.
		if (toTime - fromTime > 64281600000L){
			throw new IllegalArgumentException("time range is too large");
		}
			
		if (rate != null && rate.getStep() > 0){
			if (timeZone == null){
				throw new IllegalArgumentException("invalid time zone");
			}
			
			// Stepping in the given zone keeps local boundaries, so a daily bucket across a
			// daylight-saving change spans 23 or 25 hours.
			DateTime dt = new DateTime(fromTime, DateTimeZone.forTimeZone(timeZone));
			
			while (dt.getMillis() < toTime){
				long start = dt.getMillis();
				
				switch (rate){
				case Hourly:
					dt = dt.plusHours(1);
					break;
					
				case Daily:
					dt = dt.plusDays(1);
					break;
					
				case Weekly:
					dt = dt.plusDays(7);
					break;
					
				case Monthly:
					dt = dt.plusMonths(1);
					break;
					
				case Yearly:
					dt = dt.plusYears(1);
					break;
					
				default:
					break;
				}
				
				// Ends are inclusive, one millisecond before the next start, and the last bucket
				// may run past toTime: daily from midnight with toTime 36 hours later gives two
				// buckets, the second ending at 48 hours minus 1 ms.
				buckets.add(new Consumption(start, dt.getMillis() - 1L, 0));
			}//for all requested intervals
			
			reset();
		}//rate supplied
		else{
			throw new IllegalArgumentException("invalid rate");
		}
	}
	
	public void setArea(float area){
		this.area = area;
	}
	
	public void reset(){
		if (!buckets.isEmpty()){
			bucket = buckets.get(0);
		}
	}
	
	public void removeBucket(int index){
		if (index >= 0 && index < buckets.size()){
			buckets.remove(index);
		}
	}
	
	public boolean selectBucket(long time){
		if (bucket != null){
			if (time >= bucket.getFromTime() && time <= bucket.getToTime()){
				return true;
			}
		}
		
		for (Consumption b : buckets){
			if (time >= b.getFromTime() && time <= b.getToTime()){
				bucket = b;
				return true;
			}
		}
		
		return false;
	}
	
	public boolean consume(long time, float amount){
		if (!selectBucket(time)) return false;
		
		bucket.consume(amount * multiplier, area);
		this.total += 1.0f;
		return true;
	}
	
	/**
	 * Writes only when override is set or the bucket still holds 0, so without override the first
	 * nonzero value in a slot wins; the sample is counted even when nothing is written.
	 */
	public boolean setValue(long time, float amount, boolean override){
		if (!selectBucket(time)) return false;
		
		if (override || bucket.getValue() == 0){
			bucket.setValue(amount * multiplier, area);
		}
		
		this.total += 1.0f;
		return true;
	}
	
	/**
	 * Replays each bucket of the other tally at its start time, so its already scaled values are
	 * scaled again by this multiplier; buckets starting outside this range are dropped.
	 */
	public void consume(Consumptions more){
		List<Consumption> consumptions = more.getBuckets();
		for (Consumption consumption : consumptions){
			consume(consumption.getFromTime(), consumption.getValue());
		}
	}

	public long getFromTime() {
		return fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	public Rate getRate() {
		return rate;
	}

	public ID getConsumer() {
		return consumer;
	}
	
	public void setConsumer(ID consumer) {
		this.consumer = consumer;
	}

	public List<Consumption> getBuckets() {
		return buckets;
	}

	public float getTotal() {
		return total;
	}
	
	public boolean isEmpty(){
		return total == 0.0f;
	}

	public ConsumptionType getType() {
		return type;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public void save(OutputStream os) throws Exception {
		
	}

	@Override
	public JsonBag save(PassFilter filter) {
		return save();
	}

	@Override
	public JsonBag save() {
		JsonBag bag = new JsonBag();
		bag.append(this.type.name().toLowerCase(), this.buckets);
		return bag;
	}

	public float getMultiplier() {
		return multiplier;
	}

	/**
	 * Rescales every stored bucket value by the new factor and refreshes each per-area ratio;
	 * later samples use the factor too.
	 */
	public void setMultiplier(float multiplier) {
		this.multiplier = multiplier;
		
		for (Consumption consumption : buckets){
			consumption.setValue(consumption.getValue() * multiplier, area);
		}
	}
}
