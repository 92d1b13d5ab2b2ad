/*
 * Loads a single bundle or finished item by id for the artifact views, each through its own DAO
 * with no further logic.
 */
package com.wellevex.service;

import com.wellevex.dao.ctp.BundleDAO;
import com.wellevex.dao.ctp.FinishedItemDAO;
import com.wellevex.model.ctp.Bundle;
import com.wellevex.model.ctp.FinishedItem;

import org.springframework.stereotype.Service;

@Service
public class InventoryArtifactService {
	private final BundleDAO bundleDAO;
	private final FinishedItemDAO finishedItemDAO;

	public InventoryArtifactService(BundleDAO bundleDAO, FinishedItemDAO finishedItemDAO) {
		this.bundleDAO = bundleDAO;
		this.finishedItemDAO = finishedItemDAO;
	}

	public Bundle findBundleById(long id) {
		return bundleDAO.find(id);
	}

	public FinishedItem findFinishedItemById(long id) {
		return finishedItemDAO.find(id);
	}
}
