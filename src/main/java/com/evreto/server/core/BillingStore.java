/*
 * Declares storage for QuotaRecord and QuotaUsage entries, with listings bounded by start and end
 * times, lookup by id, reference updates and drop; store and updateReference throw DreamException.
 */
package com.evreto.server.core;

import java.util.Collection;

public interface BillingStore extends Initializable {

	public abstract Collection<QuotaRecord> listQuotaTransfers(String aid, String pid, long start, long end);

	public abstract Collection<QuotaUsage> listQuotaUsage(Collection<String> aids, long start, long end);

	public abstract void store(QuotaUsage qu) throws DreamException;

	public abstract void store(QuotaRecord qr) throws DreamException;

	public abstract void updateReference(String id, String ref) throws DreamException;

	public abstract QuotaRecord findQuotaRecord(String id) throws DreamException;

	public abstract void drop();
}
