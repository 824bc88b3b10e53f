/*
 * Pairs a stored population's identifier with its dossier count; both are fixed at construction
 * because there are no setters.
 */
package com.quatetro.openhr;

public class HRStoredPopulationDescriptor {
	/**
	 * Information about a dynamic data population.
	 */

	private String m_sPopulationId;

	private int m_iDossiersCount;

	public HRStoredPopulationDescriptor(String _sPopulationId, int _iDossiersCount) {
		m_sPopulationId = _sPopulationId;
		m_iDossiersCount = _iDossiersCount;
	}

	public String getPopulationId() {
		return m_sPopulationId;
	}

	public int getDossiersCount() {
		return m_iDossiersCount;
	}
}
