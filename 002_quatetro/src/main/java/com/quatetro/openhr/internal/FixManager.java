package com.quatetro.openhr.internal;

import com.quatetro.openhr.HRServerRelease;
import com.quatetro.openhr.OPHRCLogger;
import com.quatetro.openhr.exception.HRRuntimeException;
import com.quatetro.openhr.exception.RequiredFixNotAvailableException;
import com.quatetro.wutil.xml.WXMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class FixManager
{

	private static final String NATURE_SYNCHRONIZATION_KIT = "SYN";

	private HRServerRelease serverRelease;

	/**
	 * Structure d'une fix d'installation
	 */
	protected class FixDescription
	{
		private String name;

		private HRServerRelease serverAvailability = HRServerRelease.UNDEFINED;

		private HRServerRelease serverIntegration = HRServerRelease.UNDEFINED;

		private String nature;

		private String[] dependencies;

		private String includedFix;

		// Contructeur prive
		private FixDescription(String name, String serverAvailability, String serverIntegration, String nature,
				String[] dependencies, String includedFix)
		{
			this.name = name;

			if (!StringUtils.isBlank(serverAvailability))
			{
				this.serverAvailability = new HRServerRelease(serverAvailability);
			}

			if (!StringUtils.isBlank(serverIntegration))
			{
				this.serverIntegration = new HRServerRelease(serverIntegration);
			}

			this.nature = nature;
			this.dependencies = dependencies;
			this.includedFix = includedFix;
		}

		public String getName()
		{
			return name;
		}

		public HRServerRelease getServerAvailability()
		{
			return serverAvailability;
		}

		public HRServerRelease getServerIntegration()
		{
			return serverIntegration;
		}

		public String getNature()
		{
			return nature;
		}

		public String[] getDependencies()
		{
			return dependencies;
		}

		public String getIncludeFix()
		{
			return includedFix;
		}
	}

	protected enum Status
	{
		AVAILABLE, BAD_SERVER_RELEASE, UNKNOWN, NOT_INSTALLED;
	}

	private List<FixDescription> declaredServerFixes = new ArrayList<FixDescription>();

	private List<FixDescription> declaredProgramFixes = new ArrayList<FixDescription>();

	/**
	 * Set de String contenant les fixs ajoutees par l'utilisateur
	 */
	private Set<String> enabledFixes = new TreeSet<String>();

	/**
	 * Set de String contenant les fixs desactivees par l'utilisateur
	 */
	private Set<String> disabledFixes = new TreeSet<String>();

	/**
	 * liste transitoire
	 */
	private Set<String> installedServerFixes;

	/**
	 * Constructeur FixManager
	 * 
	 * @param serverRelease
	 *            la release du serveur
	 */
	protected FixManager(HRServerRelease serverRelease)
	{
		this.serverRelease = serverRelease;
		InputStream inputStream = getClass().getResourceAsStream("/fixes.xml");

		// A missing fixes.xml is only logged, leaving both declared lists empty instead of failing
		// construction.
		if (inputStream == null)
		{
			OPHRCLogger.main.error("Unable to find file fixes.xml");
		} else
		{
			try
			{
				// Only the first FIXES element is read; a missing one makes fixesElement null and
				// the resulting exception is rethrown as HRRuntimeException.
				Element fixesElement = (Element) WXMLTools.loadXMLDocument(inputStream).getDocumentElement()
						.getElementsByTagName("FIXES").item(0);
				NodeList fixNodes = fixesElement.getElementsByTagName("FIX");

				for (int i = 0; i < fixNodes.getLength(); i++)
				{
					Element curFixElement = (Element) fixNodes.item(i);

					// Any fixEnable value other than "no" (case-insensitive), including an absent
					// attribute, keeps the fix.
					if (!"no".equalsIgnoreCase(curFixElement.getAttribute("fixEnable")))
					{
						LinkedList<String> dependencies = new LinkedList<String>();
						String includedFix = null;

						NodeList linkNodes = curFixElement.getElementsByTagName("LINK");

						for (int j = 0; j < linkNodes.getLength(); j++)
						{
							Element curLinkElement = (Element) linkNodes.item(j);

							String dependency = curLinkElement.getAttribute("required");

							// A LINK with a non-blank required attribute is a dependency and its
							// include attribute is ignored; if several LINKs carry include, the
							// last one wins.
							if (!StringUtils.isBlank(dependency))
							{
								dependencies.add(dependency);
							} else
							{
								String include = curLinkElement.getAttribute("include");
								if (!StringUtils.isBlank(include)) includedFix = include;
							}
						}

						FixDescription fix = new FixDescription(curFixElement.getAttribute("name"), curFixElement
								.getAttribute("serverAvailability"), curFixElement.getAttribute("serverIntegration"),
								curFixElement.getAttribute("nature"), dependencies.toArray(new String[0]), includedFix);

						String scope = curFixElement.getAttribute("scopeType");

						// Fixes whose scopeType is neither Global nor Monitor are parsed but kept
						// in neither list.
						if ("Global".equals(scope))
						{
							declaredServerFixes.add(fix);
						} else if ("Monitor".equals(scope))
						{
							declaredProgramFixes.add(fix);
						}
					}
				}
			} catch (Exception e)
			{
				OPHRCLogger.main.error("9999", e);
				throw new HRRuntimeException("Error when loading the fix definitions", e);
			}
		}
	}

	protected abstract boolean cacheEnabled();

	/**
	 * With caching on, the tweaked set is computed once and reused, so later changes to enabled or
	 * disabled fixes are not reflected until a new instance is created. Synchronized so the lazy
	 * fill happens once.
	 */
	public final synchronized Set<String> getInstalledServerFixes() throws IOException
	{
		if (cacheEnabled())
		{
			if (installedServerFixes == null)
			{
				installedServerFixes = tweakFixes(getInstalledServerFixNames());
			}

			return installedServerFixes;
		} else
		{
			return tweakFixes(getInstalledServerFixNames());
		}
	}

	/**
	 * Prend en compte les fixs ajoutees ou supprimees par l'utilisateur
	 * 
	 * @param serverFixes
	 *            les fixs installees sur le serveur
	 * @return le set modifie
	 */
	private Set<String> tweakFixes(Set<String> serverFixes)
	{
		Validate.isTrue(serverFixes != null, "The given set is null");

		// Disabled fixes => supprime
		for (Iterator<String> iterator = serverFixes.iterator(); iterator.hasNext();)
		{
			String fixName = iterator.next();
			if (isFixDisabled(fixName))
			{
				iterator.remove();
			}
		}

		// Enable fixes => ajoute
		for (FixDescription description : declaredServerFixes)
		{
			if (isFixEnabled(description.getName()))
			{
				serverFixes.add(description.getName());
			}
		}

		return serverFixes;
	}

	protected abstract Set<String> getInstalledServerFixNames() throws IOException;

	protected FixDescription getServerFixDescription(String fixName)
	{
		for (Iterator<FixDescription> iter = declaredServerFixes.iterator(); iter.hasNext();)
		{
			FixDescription curDescription = iter.next();
			if (fixName.equals(curDescription.getName())) return curDescription;
		}
		return null;

	}

	/**
	 * Verifie si la fix a ete mis a disponibilite sur l'environnement
	 * distant
	 * 
	 * @param fixName
	 *            le nom de la fonctionnalite
	 * @throws IOException
	 */
	private boolean isServerFixAvailable(String fixName) throws IOException
	{
		return (getFixStatus(fixName).equals(Status.AVAILABLE));
	}

	/**
	 * Returns UNKNOWN only when the name is not a declared Global fix; names enabled by
	 * configuration but absent from fixes.xml still report UNKNOWN here.
	 */
	protected Status getFixStatus(String fixName) throws IOException
	{
		final FixDescription fix = getServerFixDescription(fixName);

		if (fix == null) return Status.UNKNOWN;

		return getFixStatus(fix);
	}

	/**
	 * Verfie si une fix est installee
	 * 
	 * @throws IOException
	 */
	private Status getFixStatus(FixDescription fix) throws IOException
	{
		// Si la fix est activee
		if (isFixEnabled(fix.getName()))
		{
			if (OPHRCLogger.main.isDebugEnabled())
				OPHRCLogger.main.debug("Fix <" + fix.getName() + "> has been enabled by configuration");

			return Status.AVAILABLE;
		}

		// Si la fix a explicitement ete desactivee
		if (isFixDisabled(fix.getName()))
		{
			if (OPHRCLogger.main.isDebugEnabled())
				OPHRCLogger.main.debug("Fix <" + fix.getName() + "> has been disabled by configuration");

			return Status.NOT_INSTALLED;
		}
		
		// Si la fix est integree dans la release du serveur
		if ((!fix.getServerIntegration().equals(HRServerRelease.UNDEFINED)) && (serverRelease.compareTo(fix.getServerIntegration())>=0))
		{
			return Status.AVAILABLE;
		}

		// Si la release du serveur ne supporte pas encore la fixs
		if ((!fix.getServerAvailability().equals(HRServerRelease.UNDEFINED))
				&& fix.getServerAvailability().compareTo(serverRelease) > 0)
		{
			return Status.BAD_SERVER_RELEASE;
		}

		// Si une fix "fourre-tout" a ete installee
		final String includeFix = fix.getIncludeFix();

		// Recursive lookup through the included fix; a cycle of include or required links between
		// declarations would recurse without end.
		if (!StringUtils.isBlank(includeFix) && isServerFixAvailable(includeFix))
		{
			return Status.AVAILABLE;
		}

		// Si on ne trouve pas le nom de la fix dans les tables
		if (!getInstalledServerFixes().contains(fix.getName()))
		{
			return Status.NOT_INSTALLED;
		}

		// Si une des fixs liees n'est pas installee
		final String[] dependencies = fix.getDependencies();

		for (int i = 0; i < dependencies.length; i++)
		{
			// Every required link must itself resolve to AVAILABLE, so dependencies are checked
			// transitively through the same rules.
			if (!isServerFixAvailable(dependencies[i]))
			{
				return Status.NOT_INSTALLED;
			}
		}

		return Status.AVAILABLE;
	}

	/**
	 * Recherche dans la liste des fixs ajoutees
	 */
	private boolean isFixEnabled(String fixName)
	{
		return enabledFixes.contains(fixName);
	}

	/**
	 * Recherche dans la liste des fixs desactivees
	 */
	private boolean isFixDisabled(String fixName)
	{
		return disabledFixes.contains(fixName);
	}

	/**
	 * Verifie les fixs dans les fichiers fixes.xml ayant une nature SYN, et
	 * va verifier si elles sont disponibles sur le serveur.
	 * Si une des fixs n'est pas presente, une exception est lancee.
	 * 
	 * @throws RequiredFixNotAvailableException
	 * @throws IOException
	 */
	public void checkMandatoryFixes() throws RequiredFixNotAvailableException, IOException
	{
		for (Iterator<FixDescription> iter = declaredServerFixes.iterator(); iter.hasNext();)
		{
			FixDescription curDescription = iter.next();
			if (FixManager.NATURE_SYNCHRONIZATION_KIT.equals(curDescription.getNature())
					&& Status.NOT_INSTALLED.equals(getFixStatus(curDescription)))
				throw new RequiredFixNotAvailableException(curDescription.getName());
		}

	}

	protected FixDescription getProgramFixDescription(String fixName)
	{
		for (Iterator<FixDescription> iter = declaredProgramFixes.iterator(); iter.hasNext();)
		{
			FixDescription curDescription = iter.next();
			if (fixName.equals(curDescription.getName())) return curDescription;
		}
		return null;
	}

	/**
	 * Returns a copy, so callers cannot alter the configuration through it.
	 */
	public Set<String> getEnabledFixes()
	{
		return new TreeSet<String>(enabledFixes);
	}

	/**
	 * Stores a sorted copy; later changes to the caller's collection have no effect.
	 */
	public void setEnabledFixes(Collection<String> enabledFixes)
	{
		Validate.isTrue(enabledFixes != null, "The given collection is null");

		this.enabledFixes = new TreeSet<String>(enabledFixes);
	}

	public Set<String> getDisabledFixes()
	{
		return new TreeSet<String>(disabledFixes);
	}

	public void setDisabledFixes(Collection<String> disabledFixes)
	{
		Validate.isTrue(disabledFixes != null, "The given collection is null");

		this.disabledFixes = new TreeSet<String>(disabledFixes);
	}

}
