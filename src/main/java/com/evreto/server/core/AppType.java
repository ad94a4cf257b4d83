/*
 * Enumerates client application kinds, each with its own predicate; isRest is false for rest2.
 */
package com.evreto.server.core;

public enum AppType {
	console,
	spot,
	rest,
	rest2,
	admin;
	
	public boolean isConsole() {return this.equals(console);}

	public boolean isAdmin(){return this.equals(admin);}
	
	public boolean isSpot() {return this.equals(spot);}

	public boolean isRest() {return this.equals(rest);}

	public boolean isRest2() {return this.equals(rest2);}
}
