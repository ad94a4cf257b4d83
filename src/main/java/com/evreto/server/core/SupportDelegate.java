/*
 * Declares support calls that carry a ticket and a request, with an overload that also passes one
 * named file stream.
 */
package com.evreto.server.core;

import com.evreto.server.core.data.SupportRequest;

import java.io.InputStream;

public interface SupportDelegate
{
	void supportCall(String ticket, SupportRequest request, String fileName, InputStream fileStream);
	void supportCall(String ticket, SupportRequest request);
}
