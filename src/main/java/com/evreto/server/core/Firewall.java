/*
 * Declares address checks, bans, reports and whitelisting by address string or by Target, lists of
 * suspects and offenders, and blocked target IDs; none of its own methods declare checked
 * exceptions.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;

import java.util.Collection;
import java.util.List;

public interface Firewall extends Initializable {

	public boolean accept(String address);
	
	public void ban(String address);

	public void report(String address);

	public void report(Target target);

	public void whitelist(Target target);

	public void whitelist(String address);

	public void whitelist();

	public Collection<String> listSuspects();

	public Collection<String> listOffenders();

	public List<ID> getBlockedTargets();

	public boolean isBlocked(ID id);

}
