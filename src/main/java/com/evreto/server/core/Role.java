/*
 * Enumerates user roles and answers permission checks through switch tables, where any role not
 * listed falls to false. canEdit and canOperate grant the same seven roles, and canConfigure
 * grants those same roles except OPERATOR. NONE, VIEWER and BILLING get false from canEdit,
 * canConfigure, canOperate and canAdminister. canGrantProxifying and canRelocate grant a separate
 * group that leaves out ADMIN. The is* predicates build on each other, and isPrivileged combines
 * several of them.
 */
package com.evreto.server.core;

public enum Role
{
	NONE,
	ADMIN,
	DEVELOPER,
	AFFILIATE,
	MANAGER,
	SUPERVISOR,
	OPERATOR,
	VIEWER,
	PROXY,
	BILLING;

	public boolean canEdit()
	{
		switch (this)
		{
			case ADMIN:
			case AFFILIATE:
			case MANAGER:
			case SUPERVISOR:
			case DEVELOPER:
			case OPERATOR:
			case PROXY:
				return true;

			// NONE, VIEWER and BILLING land here, as would any constant added later to the enum
			// until it is listed above.
			default:
				return false;
		}
	}

	public boolean canConfigure()
	{
        switch (this)
        {
            case ADMIN:
            case AFFILIATE:
            case MANAGER:
            case SUPERVISOR:
            case DEVELOPER:
            case PROXY:
                return true;

            default:
                return false;
        }
	}

	public boolean canOperate()
	{
        switch (this)
        {
            case ADMIN:
            case AFFILIATE:
            case MANAGER:
            case SUPERVISOR:
            case DEVELOPER:
            case OPERATOR:
            case PROXY:
                return true;

            default:
                return false;
        }
	}

	/**
	 * ADMIN and AFFILIATE get false here even though they pass every other capability check.
	 */
	public boolean canGrantProxifying()
	{
        switch (this)
        {
            case MANAGER:
            case SUPERVISOR:
            case OPERATOR:
                return true;

            default:
                return false;
        }
	}

	public boolean canAdminister()
	{
		switch (this)
		{
			case ADMIN:
			case AFFILIATE:
				return true;

			default:
				return false;
		}
	}

	/**
	 * VIEWER is granted here, even though it gets false from canEdit, canConfigure, canOperate,
	 * canAdminister and canGrantProxifying.
	 */
	public boolean canRelocate()
	{
        switch (this)
        {
            case MANAGER:
            case SUPERVISOR:
            case OPERATOR:
            case VIEWER:
                return true;

            default:
                return false;
        }
	}

	public boolean isAdmin()
	{
		return this.equals(ADMIN);
	}

	public boolean isAffiliate()
	{
		return this.equals(AFFILIATE);
	}

	public boolean isSupervisor()
	{
		return this.equals(SUPERVISOR);
	}

	public boolean isDeveloper()
	{
		return this.equals(DEVELOPER);
	}

	public boolean isManager()
	{
		return this.equals(MANAGER);
	}

	public boolean isInternal()
	{
		return isAdmin() || isDeveloper();
	}

	public boolean isOrganizational()
	{
		return isAdmin() || isAffiliate();
	}

	public boolean isProxy()
	{
		return this.equals(PROXY);
	}

	public boolean isBilling()
	{
		return this.equals(BILLING);
	}

	/**
	 * True for ADMIN, AFFILIATE, SUPERVISOR, PROXY and DEVELOPER. False for MANAGER, OPERATOR,
	 * VIEWER, BILLING and NONE.
	 */
	public boolean isPrivileged()
	{
		return isOrganizational() || isSupervisor() || isProxy() || isDeveloper();
	}
}
