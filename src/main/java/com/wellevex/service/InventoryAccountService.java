/*
 * Lists, creates defaults for and saves inventory accounts, and lists processes. The
 * process-scoped and packaging finders both delegate to getInventoryAccounts, which makes one DAO
 * filter call, so all three share one query path. A process parents an account through the PROCESS
 * entity type. saveAccount stamps creator and time only for new accounts and writes the saved id
 * back onto the object.
 */
package com.wellevex.service;

import com.wellevex.dao.ctp.InventoryAccountDAO;
import com.wellevex.dao.ctp.ProcessDAO;
import com.wellevex.model.ctp.InventoryAccount;
import com.wellevex.model.ctp.Process;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class InventoryAccountService {
	/**
	 * Parent entity type for accounts under a process; also the default for new accounts.
	 */
	private static final String PROCESS = "PROCESS";

	private final InventoryAccountDAO inventoryAccountDAO;
	private final ProcessDAO processDAO;

	public InventoryAccountService(InventoryAccountDAO inventoryAccountDAO, ProcessDAO processDAO) {
		this.inventoryAccountDAO = inventoryAccountDAO;
		this.processDAO = processDAO;
	}

	public List<InventoryAccount> findInventoryAccounts() {
		return inventoryAccountDAO.findAll();
	}

	/**
	 * The active accounts whose parent is the process of that id.
	 */
	public List<InventoryAccount> findInventoryAccounts(long processId) {
		// The filter takes text, so active is the string true and the process id is turned into a
		// string; isPackaging stays null and does not narrow.
		return getInventoryAccounts(null, null, "true", null, null, null, null, null, PROCESS, String.valueOf(processId), null);
	}

	/**
	 * The active packaging accounts, where segregation sends approved finished items.
	 */
	public List<InventoryAccount> findInventoryAccountsForFinishedItems() {
		// No parent is given, so packaging accounts under any parent match.
		return getInventoryAccounts(null, null, "true", null, null, null, null, null, null, null, true);
	}

	/**
	 * Every argument that is given narrows the list.
	 */
	public List<InventoryAccount> getInventoryAccounts(String id, String title, String active, String createdBy,
			String startDate, String endDate, String siteId, Long count, String parentEntityType, String parentEntityId,
			Boolean isPackaging) {
		return inventoryAccountDAO.findByFilter(id, title, active, createdBy, startDate, endDate, siteId, count,
				parentEntityType, parentEntityId, isPackaging);
	}

	/**
	 * Unsaved account with form defaults: active, under a process, not packaging; its id stays 0,
	 * so saveAccount treats it as new.
	 */
	public InventoryAccount createNewAccount() {
		InventoryAccount account = new InventoryAccount();
		account.setActive(true);
		account.setParentEntityType(PROCESS);
		account.setIsPackaging(false);
		return account;
	}

	public List<Process> getAllProcess() {
		return processDAO.findAll();
	}

	public InventoryAccount find(long id) {
		return inventoryAccountDAO.find(id);
	}

	public void saveAccount(InventoryAccount account) {
		// Id 0 marks a new account; only then are creator and creation time set, so an edit does
		// not overwrite them here.
		if (account.getId() == 0) {
			account.setCreatedBy(SecurityContextHolder.getContext().getAuthentication().getName());
			account.setCreatedAt(LocalDateTime.now());
		}
		// Writes the DAO's returned id back, so a new account carries its id after the call.
		account.setId(inventoryAccountDAO.save(account));
	}
}
