package com.evreto.commons.utils;

import com.evreto.server.core.Authorizer;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.User;

/**
 * Saves only the objects that the user may use; every path of an allowed object is saved.
 */
public class ImageAuthFilter implements PassFilter {

	private final Authorizer authorizer;
	private final User user;

	public ImageAuthFilter(Authorizer authorizer, User user) {
		this.authorizer = authorizer;
		this.user = user;
	}

	/**
	 * Every key passes; only whole objects are sorted out, through auth.
	 */
	@Override
	public boolean pass(String path) {
		return true;
	}

	@Override
	public boolean auth(DeviceObject obj) {
		// Decided per object by the authorizer, for this filter's user.
		return authorizer.authorizeUsage(obj, user);
	}

	public Authorizer getAuthorizer() {
		return authorizer;
	}

	public User getUser() {
		return user;
	}
}
