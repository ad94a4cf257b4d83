/*
 * Names time formats, gives each a display pattern, and renders a time of day as padded text in
 * that format, with an optional AM/PM form.
 */
package com.evreto.commons.types;

public enum TimeFormat {
	NONE,
	HMS,    //hh:mm:ss
	HM,     //hh:mm
	MS,     //mm:ss
	S;      //ss
	
	public String toDisplay() {
		switch (this) {
			case HMS:	return "hh:mm:ss";
			case HM:	return "hh:mm";
			case MS:	return "mm:ss";
			case S:		return "ss";
			default: 	return "-";
		}
	}
	
	/**
	 * time is in seconds for HMS, MS and S but in minutes for HM. For example, HMS with 45296
	 * gives h=12, minutes 754%60=34 and seconds 56, which renders as 12:34:56 PM in 12-hour mode.
	 */
	public String toMidnight(int time, boolean ampm) {
		switch (this) {
			case HMS: {
				int h = time / 3600;
				if (ampm) {
					boolean pm = (h >= 12) ? true : false;
					// Noon stays 12 and later hours drop by 12, but hour 0 stays 00 AM rather than
					// becoming 12.
					h = pm && h != 12 ? h - 12 : h;
					return String.format("%02d:%02d:%02d %s", h, (time / 60) % 60, time % 60, pm ? "PM" : "AM");
				} else {
					return String.format("%02d:%02d:%02d", h, (time / 60) % 60, time % 60);
				}
			}
				
			case HM: {
				int h = time / 60;
				if (ampm) {
					boolean pm = (h >= 12) ? true : false;
					h = pm && h != 12 ? h - 12 : h;
					return String.format("%02d:%02d %s", h, time % 60, pm ? "PM" : "AM");
				} else {
					// The 24-hour HM form still appends :00 seconds, while the AM/PM form does
					// not.
					return String.format("%02d:%02d:00", h, time % 60);
				}
			}
				
			case MS:
				return String.format("00:%02d:%02d", (time / 60) % 60, time % 60);
			case S:
				return String.format("00:00:%02d", time % 60);
			default: 
				return "";
		}
	}
}
