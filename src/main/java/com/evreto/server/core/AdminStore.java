/*
 * Declares a generic store for Identifiable objects built on MongoDB query types. Lookups go by
 * id, class, column value or raw DBObject query. Writes, removals and updates report failure
 * through DreamException, alongside count, size and drop operations. It extends Initializable, so
 * implementations follow that contract as well.
 */
package com.evreto.server.core;

import com.mongodb.DBObject;
import com.mongodb.client.result.UpdateResult;
import com.evreto.commons.utils.Pair;

import java.util.Collection;
import java.util.List;

public interface AdminStore extends Initializable {

	public abstract <T extends Identifiable> T get(Object id, Class<T> type);
	
	/**
	 * Same lookup as the two-argument get, with a list of attribute names passed along with the
	 * id.
	 */
	public abstract <T extends Identifiable> T get(Object id, Class<T> type, List<String> attributes);
	
	public abstract <T extends Identifiable> List<T> list(Class<T> type);
	
	public abstract void store(Identifiable object) throws DreamException;
	
	public abstract void store(Collection<Identifiable> objects) throws DreamException;
	
	public abstract void remove(Object id) throws DreamException;
	
	public abstract void remove(String id, String cls) throws DreamException;
	
	/**
	 * Names the attributes to write and returns the driver's UpdateResult, whose matched and
	 * modified counts tell a caller whether any document changed.
	 */
	public abstract UpdateResult update(Identifiable o, Collection<String> attrs) throws DreamException;
	
	public abstract UpdateResult safeUpdate(DBObject query, DBObject update, boolean multi) throws DreamException;
	
	public abstract long count(DBObject query);
	
	public abstract Identifiable find(String id);
	
	public abstract <T extends Identifiable> List<T> find(Class<T> type, DBObject q);
	
	public abstract <T extends Identifiable> List<T> find(Class<T> type, String col, Object value);
	
	public abstract Collection<Object> find(Class<?> type, String col);
	
	/**
	 * Returns raw DBObject documents rather than typed Identifiable objects; projection is a
	 * MongoDB projection document selecting the returned fields.
	 */
	public abstract List<DBObject> find(DBObject query, DBObject projection);
	
	public abstract <T extends Identifiable> T findOne(Class<T> type, String col, Object value);
	
	/**
	 * Matches on a list of column/value pairs instead of a single column and value.
	 */
	public abstract <T extends Identifiable> T findOne(Class<T> type, List<Pair<String, Object>> cl);

	public abstract Object getAttributeValue(String oid, String attr);
	
	public abstract Object getAttributeValue(DBObject obj, String attr);
	
	public abstract List<Object> getAttributeValues(String oid, List<String> attrs);
	
	public abstract long getSize();
	
	public abstract void drop();
}
