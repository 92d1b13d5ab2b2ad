/*
 * Backs bundle grouping and the bundle, master-bundle and finished-item listings.
 * createMasterBundle is the only write: it loads the chosen bundles, saves a new master bundle
 * with a 15-character random barcode and the current user, then points each bundle at the new id,
 * all in one transaction. The other methods pass their filter strings straight to the matching
 * DAO.
 */
package com.wellevex.service;

import com.wellevex.dao.ctp.BundleDAO;
import com.wellevex.dao.ctp.BundleWrapper;
import com.wellevex.dao.ctp.FinishedItemDAO;
import com.wellevex.dao.ctp.MasterBundleDAO;
import com.wellevex.model.ctp.Bundle;
import com.wellevex.model.ctp.FinishedItem;
import com.wellevex.model.ctp.MasterBundle;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BundleService {
	private final BundleDAO bundleDAO;
	private final MasterBundleDAO masterBundleDAO;
	private final FinishedItemDAO finishedItemDAO;
	private final CryptographyService cryptographyService;

	public BundleService(BundleDAO bundleDAO, MasterBundleDAO masterBundleDAO, FinishedItemDAO finishedItemDAO,
			CryptographyService cryptographyService) {
		this.bundleDAO = bundleDAO;
		this.masterBundleDAO = masterBundleDAO;
		this.finishedItemDAO = finishedItemDAO;
		this.cryptographyService = cryptographyService;
	}

	/**
	 * Groups the chosen bundles into a new master bundle of their job card, not yet received, and
	 * returns its id.
	 */
	@Transactional(rollbackFor = Exception.class)
	public long createMasterBundle(BundleWrapper wrapper) {
		List<Bundle> bundles = bundleDAO.findByIds(wrapper.getBundleIds());
		// An empty id list, or ids that match no bundle, throw here before anything is saved.
		if (bundles.isEmpty())
			throw new RuntimeException("Bundles can`t be empty");

		MasterBundle masterBundle = new MasterBundle();
		masterBundle.setBarcode(cryptographyService.generateRandomString(15));
		// The job card comes from the first loaded bundle alone, so the caller should pick bundles
		// of one card.
		masterBundle.setJobCardId(bundles.get(0).getJobCardId());
		masterBundle.setIsReceived(false);
		masterBundle.setCreatedAt(LocalDateTime.now());
		// Needs an authenticated user in the security context.
		masterBundle.setCreatedBy(SecurityContextHolder.getContext().getAuthentication().getName());
		// The returned id is needed before the bundles can be linked to the master.
		long id = masterBundleDAO.save(masterBundle);

		// With rollbackFor Exception, a failure saving any bundle also undoes the new master
		// bundle row.
		for (Bundle bundle : bundles) {
			bundle.setMasterBundleId(id);
			bundleDAO.save(bundle);
		}
		return id;
	}

	/**
	 * status is BundleDAO.GROUPED or NOT_GROUPED: whether the bundle is in a master bundle.
	 */
	public List<Bundle> getBundles(String id, String sku, String jobCardId, String masterId, String type, String status,
			String startDate, String endDate, Long count) {
		return bundleDAO.findByFilter(id, sku, jobCardId, masterId, type, status, startDate, endDate, count);
	}

	public List<MasterBundle> getMasterBundles(String id, String jobCardId, String startDate, String endDate, Long count) {
		return masterBundleDAO.findByFilter(id, jobCardId, startDate, endDate, count);
	}

	public List<Bundle> findBundlesByMasterId(long masterId) {
		return bundleDAO.findByMasterId(masterId);
	}

	public List<FinishedItem> getFinishedItem(String id, String itemId, String sku, String startDate, String endDate,
			String jobCardId, Long count) {
		return finishedItemDAO.findByFilter(id, itemId, sku, startDate, endDate, jobCardId, count);
	}
}
