package com.quatetro.openhr.helper;

import com.quatetro.openhr.IHRRoleTemplate;

import java.util.List;

/**
 * <code>IRoleTemplateProvider</code> represents a provider of OPEN HR role templates.
 *
 */
public interface IRoleTemplateProvider {
	/**
	 * Returns every role template this provider knows of.
	 */
	List<IHRRoleTemplate> findAll();
	IHRRoleTemplate getRoleTemplate(String roleName);
}
