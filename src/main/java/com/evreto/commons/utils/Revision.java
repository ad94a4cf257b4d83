/*
 * Holds a dotted version number, read from a classpath resource or a string, and compares
 * versions. parse splits on dots and fills as many of major, minor, update and build as are given,
 * reading a fifth part as a ddMMyy date. Parts that are not given stay zero, and a malformed
 * string gives the all-zero unknown revision. Comparison and range checks use the four numbers and
 * ignore the date.
 */
package com.evreto.commons.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

/**
 * A Revision object. 
 * The revision is built as "major.minor.update.build.date"
 */
public class Revision implements Comparable<Revision> {
	
	private int major;
	private int minor;
	private int update;
	private int build;
	private long date;
	
	/**
	 * Used as a plain string here and escaped for split, which takes a regular expression.
	 */
	public static final String DELIM = ".";
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");

	
	private Revision(int major, int minor, int update, int build, long date) {
		this.major = major;
		this.minor = minor;
		this.update = update;
		this.build = build;
		this.date = date;
	}

	private Revision(int major, int minor, int update, int build) {
		this.major = major;
		this.minor = minor;
		this.update = update;
		this.build = build;		
	}

	private Revision(int major, int minor, int update) {
		this.major = major;
		this.minor = minor;
		this.update = update;
	}

	private Revision(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	private Revision(int major) {
		this.major = major;
	}

    /**
     * Its major is 0, so isValid reports it as invalid.
     */
    public static Revision getUnknown() {
        return new Revision(0, 0, 0, 0, 0);
    }
	
	// reads the "/revision" resource from the classpath
	public static Revision getRevision() {		
	    try {        
	        InputStream is = Revision.class.getResourceAsStream("/revision");
	        Reader reader = new InputStreamReader(is);
	        StringWriter writer = new StringWriter();
	        int ch;
	        while ((ch = reader.read()) >= 0) {
	            writer.write(ch);
	        }
	        reader.close();
	        writer.close();
	    	return parse(writer.toString());
		}
		catch (Exception e) {
		}
		
		// Any read failure, including a missing resource, ends here.
		return getUnknown();
	}
	
	public static Revision parse(String str) {
		if (str == null) {
			return getUnknown();
		}
		
		try { 
			// e.g. "2.1.3.45.150320" splits into five parts, while an empty string gives one empty
			// part that fails parseInt and yields unknown.
			String[] split = str.split("\\" + DELIM);
			
			switch(split.length) {
			case 1: 
				return new Revision(Integer.parseInt(split[0]));				
			case 2: 
				return new Revision(Integer.parseInt(split[0]), Integer.parseInt(split[1]));				
			case 3: 
				return new Revision(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
					Integer.parseInt(split[2]));				
			case 4: 
				return new Revision(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
					Integer.parseInt(split[2]), Integer.parseInt(split[3]));
			case 5:
				try {
					long when = dateFormat.parse(split[4]).getTime();
					return new Revision(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
						Integer.parseInt(split[2]), Integer.parseInt(split[3]), when);
				}
				catch (Exception e) {
					// An unparsable date keeps the four numbers and sets the date to 0.
					long when = 0;
					return new Revision(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
						Integer.parseInt(split[2]), Integer.parseInt(split[3]), when);
				}
			// Six or more parts give the unknown revision.
			default: 
				return getUnknown(); 
			}
		} catch (Exception e) {
			return getUnknown();
		}
	}
	
	
	public synchronized int getMajor() {
		return major;
	}
	

	public synchronized int getMinor() {
		return minor;
	}
	

	public synchronized int getRelease() {
		return update;
	}


	public synchronized int getBuild() {
		return build;
	}
	

	@Override
	public int compareTo(Revision other) {
		if (other == null) return 1;
		
		if (major > other.major)
			return 1;
		
		else if (minor > other.minor && major == other.major) {
			return 1;
		}
		
		else if (update > other.update && minor == other.minor && major == other.major) {
			return 1;
		}
		
		else if (build > other.build && update == other.update && minor == other.minor
				&& major == other.major) {
			return 1;
		}
		
		else if (build == other.build && major == other.major && minor == other.minor
				&& update == other.update) {
			return 0;
		}
		else {
			return -1;
		}
	}


	public boolean isUpdateable(String min, String max) {
		Revision minRev = parse(min);
		Revision maxRev = parse(max);
		
		if (!minRev.isValid() && !maxRev.isValid()) {
			return true;
		}
		else if (!minRev.isValid() && maxRev.isValid()) {
			return compareTo(maxRev) <= 0;
		}
		else if (minRev.isValid() && !maxRev.isValid()) {
			return compareTo(minRev) >= 0;
		}
		else {
			return compareTo(minRev) >= 0 && compareTo(maxRev) <= 0;
		}
	}


	public boolean isValid() {
		return major > 0;
	}

	
	/**
	 * Returns a signed difference of major, then of minor; e.g. 3.1 against 2.9 gives 1, and 2.5
	 * against 2.2 gives 3.
	 */
	public int compareMinor(Revision other) {
		if (other == null) return 1;

		if (major != other.major)
			return major - other.major;

		if (minor != other.minor)
			return minor - other.minor;

		return 0;
	}

	@Override
	public String toString() {
		return major + DELIM + minor + DELIM + update + DELIM + build;
	}


	public String toShortString() {
		return major + DELIM + minor + DELIM + update;
	}


	public long getDate() {
		return date;
	}
	

	public String getDateString() {
		return Utils.time2string("DD-MMM-YYYY", date);
	}	


	/**
	 * Reads the first number of java.version, or the second when the first is 1; e.g. "1.8.0_201"
	 * gives 8 and "11.0.2" gives 11. An unparsable value keeps 7.
	 */
	public static int getJreMajor() {
    	int jre = 7;
    	
        try {
        	String string = System.getProperty("java.version", "1.7");
        	jre = Integer.parseInt(string.split("\\.")[0]);
            if (jre == 1) {
            	jre = Integer.parseInt(string.split("\\.")[1]);
            }
        }
        catch (Exception e){
        	
        }
        
        return jre;
	}


}
