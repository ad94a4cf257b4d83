/*
 * Declares the session layer. Login and impersonation return a User, logout ends a session by user
 * or by session id, and lookups return the session or user for a session id together with an
 * active flag. authorize binds a user and session either to an application type or to a target ID,
 * and the target queries report which targets are in use and which users and sessions use them.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;

import java.util.Collection;

public interface SessionManager extends Initializable
{
	/**
	 * The overload without clientId takes the same credentials and application type.
	 */
	User login(String userName, String password, String clientId, AppType type) throws DreamException;
	User login(String userName, String password, AppType type) throws DreamException;
	User impersonate(String userName, String ticket, AppType type) throws DreamException;
	boolean canImpersonate(String userName) throws DreamException;
	boolean canJoinTargets(String userName) throws DreamException;
	void joinTarget(String userName, ID targetId) throws DreamException;
	void logout(User user) throws DreamException;
	void logout(String sessionId) throws DreamException;

	ClientSession getSession(String sessionId, boolean active) throws DreamException;
	User getUser(String sessionId, boolean active) throws DreamException;
	Collection<String> getUserNames();
	Collection<ClientSession> getUserSessions();
	Collection<ClientSession> getUserSessions(String userId, AppType type);
	Collection<User> getUsers();
	int getSessionsCount();
	/**
	 * Returns a pair of longs for one session, and the meaning of each element is left to
	 * implementations.
	 */
	Pair<Long, Long> getSessionTimes(String sessionId);
	boolean isOnline(String userId);

	void authorize(User user, String sessionId, AppType type) throws DreamException;
	void authorize(User user, String sessionId, ID targetId) throws DreamException;
	void checkOrphans();
	void keepAlive(String sessionId) throws DreamException;
	/**
	 * Takes a disable flag in addition to the session id.
	 */
	void hibernate(String sessionId, boolean disable) throws DreamException;

	Collection<ID> getUsedTargets();
	Collection<User> getTargetUsers(ID targetId);
	Collection<ClientSession> getTargetSessions(ID targetId);
	boolean isTargetUsed(ID targetId);
}
