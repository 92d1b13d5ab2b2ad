/*
 * Moves production stock through a ledger of inventory transactions: cut pieces become bundles,
 * bundles become stitching offline items, those become finished items, and finished items are
 * approved or segregated into accounts. Each movement opens an InventoryTransaction and records
 * legs of quantity one, each IN or OUT for a single artifact, account and parent document type.
 * Each leg carries a running balance read from the last leg for the same account, item, document
 * type and piece type, so the order in which legs are written decides the balances they show. A
 * move's source account is found from the artifact's last IN leg, and artifacts without one get no
 * OUT leg.
 */
package com.wellevex.service;

import com.wellevex.dao.ctp.BundleDAO;
import com.wellevex.dao.ctp.CutPieceDAO;
import com.wellevex.dao.ctp.FinishedItemDAO;
import com.wellevex.dao.ctp.InventoryTransactionDAO;
import com.wellevex.dao.ctp.InventoryTransactionLegDAO;
import com.wellevex.dao.ctp.JobCardDAO;
import com.wellevex.dao.ctp.JobCardItemDAO;
import com.wellevex.dao.ctp.MasterBundleDAO;
import com.wellevex.dao.ctp.StitchingOfflineItemDAO;
import com.wellevex.model.ctp.Bundle;
import com.wellevex.model.ctp.CutPiece;
import com.wellevex.model.ctp.FinishedItem;
import com.wellevex.model.ctp.FinishedItemWrapper;
import com.wellevex.model.ctp.InventoryArtifact;
import com.wellevex.model.ctp.InventoryArtifactType;
import com.wellevex.model.ctp.InventorySummary;
import com.wellevex.model.ctp.InventoryTransaction;
import com.wellevex.model.ctp.InventoryTransactionLeg;
import com.wellevex.model.ctp.JobCard;
import com.wellevex.model.ctp.JobCardItem;
import com.wellevex.model.ctp.MasterBundle;
import com.wellevex.model.ctp.StitchedItemWrapper;
import com.wellevex.model.ctp.StitchingOfflineItem;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring creates this as a singleton bean and supplies all ten dependencies through the single
 * constructor.
 */
@Service
public class InventoryService {
	private final JobCardItemDAO jobCardItemDAO;
	private final CutPieceDAO cutPieceDAO;
	private final BundleDAO bundleDAO;
	private final InventoryTransactionLegDAO inventoryTransactionLegDAO;
	private final InventoryTransactionDAO inventoryTransactionDAO;
	private final JobCardDAO jobCardDAO;
	/**
	 * Used to produce the 15-character random barcodes given to bundles and stitching offline
	 * items.
	 */
	private final CryptographyService cryptographyService;
	private final MasterBundleDAO masterBundleDAO;
	private final FinishedItemDAO finishedItemDAO;
	private final StitchingOfflineItemDAO stitchingOfflineItemDAO;

	public InventoryService(JobCardItemDAO jobCardItemDAO, CutPieceDAO cutPieceDAO, BundleDAO bundleDAO,
			InventoryTransactionLegDAO inventoryTransactionLegDAO, InventoryTransactionDAO inventoryTransactionDAO,
			JobCardDAO jobCardDAO, CryptographyService cryptographyService, MasterBundleDAO masterBundleDAO,
			FinishedItemDAO finishedItemDAO, StitchingOfflineItemDAO stitchingOfflineItemDAO) {
		this.jobCardItemDAO = jobCardItemDAO;
		this.cutPieceDAO = cutPieceDAO;
		this.bundleDAO = bundleDAO;
		this.inventoryTransactionLegDAO = inventoryTransactionLegDAO;
		this.inventoryTransactionDAO = inventoryTransactionDAO;
		this.jobCardDAO = jobCardDAO;
		this.cryptographyService = cryptographyService;
		this.masterBundleDAO = masterBundleDAO;
		this.finishedItemDAO = finishedItemDAO;
		this.stitchingOfflineItemDAO = stitchingOfflineItemDAO;
	}

	/**
	 * Rolling back on any Exception means a failure in a later step, such as a leg save, also
	 * undoes the bundles already saved and the status change.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void receiveJobCardInventory(long jobCardId, long accountId) {
		// Zero stands for an unset id in both parameters, so either being zero rejects the call
		// before any read.
		if (jobCardId == 0 || accountId == 0)
			throw new RuntimeException("JobCard | Account can`t be empty");

		JobCard jobCard = jobCardDAO.find(jobCardId);
		List<JobCardItem> items = jobCardItemDAO.findByCardId(jobCardId);
		if (items == null || items.isEmpty())
			throw new RuntimeException("Items Not found in Job Card");

		// The ids feed a single batch lookup of cut pieces instead of one query per item.
		List<Long> jobCardItemIds = items.stream().map(JobCardItem::getId).collect(Collectors.toList());
		Map<Long, JobCardItem> idToItemMap = items.stream()
				.collect(Collectors.toMap(JobCardItem::getId, Function.identity()));

		// <JobCardItemId, CutPieces>
		Map<Long, List<CutPiece>> piecesMap = cutPieceDAO.findByJobCardItemIds(jobCardItemIds).stream()
				.collect(Collectors.groupingBy(CutPiece::getJobCardItemId));
		
		// Every job card item gets an entry, with an empty list when it has no cut pieces, so such
		// items yield no bundles rather than a null list; containsKey keeps the first list if two
		// items count as equal keys.
		Map<JobCardItem, List<CutPiece>> jobCardItemtoPiecesMap = new HashMap<>();
		for (JobCardItem jobCardItem : items) {
			if(!jobCardItemtoPiecesMap.containsKey(jobCardItem)) {
				jobCardItemtoPiecesMap.put(jobCardItem, piecesMap.getOrDefault(jobCardItem.getId(), new ArrayList<CutPiece>()));
			}
		}

		// One bundle per cut piece: an item with three cut pieces gives three bundles, and each
		// gets one IN leg of quantity one below, whatever the piece quantity.
		List<Bundle> bundles = createBundles(jobCardId, jobCardItemtoPiecesMap);
		// Create Inventory Transactions of All Bundles
		createTransactions(bundles, accountId, InventoryArtifactType.BUNDLE.name());
		// The status is set only after all bundles and legs are written, so a failure leaves the
		// card unmarked once the transaction rolls back.
		jobCard.setInventoryStatus(JobCard.InventoryStatus.RECEIVED.name());
		jobCardDAO.save(jobCard);
	}

	/**
	 * Writes nothing, not even a transaction header, when the list is empty. Otherwise one
	 * transaction holds one IN leg per artifact into accountId, in list order, so balances rise by
	 * one per artifact of the same item and piece type.
	 */
	private void createTransactions(List<? extends InventoryArtifact> artifacts, long accountId, String parentDocumentType) {
		if (!artifacts.isEmpty()) {
			InventoryTransaction transaction = createInventoryTransaction(
					"Transaction Against " + parentDocumentType);
			for (InventoryArtifact artifact : artifacts) {
				createInventoryTransactionLeg(transaction, artifact, accountId, InventoryTransactionLeg.Type.IN.name(), parentDocumentType);
			}
		}
	}

	/**
	 * The current user's name becomes generatedBy, so an authenticated security context is
	 * required.
	 */
	private InventoryTransaction createInventoryTransaction(String notes) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		InventoryTransaction transaction = new InventoryTransaction();
		transaction.setGeneratedBy(authentication.getName());
		transaction.setTransactionDateTime(LocalDateTime.now());
		transaction.setNotes(notes);
		// The DAO's save returns the generated id, which every leg later needs as its
		// transactionId.
		transaction.setId(inventoryTransactionDAO.save(transaction));
		return transaction;
	}

	/**
	 * Every leg moves exactly one unit; the artifact's id becomes the parent document id and its
	 * type the piece type.
	 */
	private InventoryTransactionLeg createInventoryTransactionLeg(InventoryTransaction transaction,
			InventoryArtifact artifact, long accountId, String transactionType, String parentDocumentType) {
		InventoryTransactionLeg inventoryTransactionLeg = new InventoryTransactionLeg();
		inventoryTransactionLeg.setTransactionId(transaction.getId());
		inventoryTransactionLeg.setType(transactionType);
		inventoryTransactionLeg.setQuantity(BigDecimal.ONE);
		inventoryTransactionLeg.setAccountId((int)accountId);
		inventoryTransactionLeg.setItemId(artifact.getItemId());
		inventoryTransactionLeg.setSku(artifact.getSku());
		inventoryTransactionLeg.setParentDocumentType(parentDocumentType);
		inventoryTransactionLeg.setParentDocumentId(artifact.getId());
		inventoryTransactionLeg.setParentDocumentPieceType(artifact.getType());
		inventoryTransactionLeg.setTransactionLegDateTime(LocalDateTime.now());
		
		// Worked example: if the last leg for this account, item, document type and piece type has
		// balance 5, an IN leg stores 6 and an OUT leg stores 4. Any type other than IN is treated
		// as OUT.
		BigDecimal initialBalance = calculateBalance(accountId, artifact.getItemId(), parentDocumentType, artifact.getType());
		
		if(transactionType.equalsIgnoreCase(InventoryTransactionLeg.Type.IN.name())) {
			initialBalance = initialBalance.add(inventoryTransactionLeg.getQuantity());
		}else {
			initialBalance = initialBalance.subtract(inventoryTransactionLeg.getQuantity());
		}
		
		inventoryTransactionLeg.setBalance(initialBalance);
		inventoryTransactionLeg.setId(inventoryTransactionLegDAO.save(inventoryTransactionLeg));
		return inventoryTransactionLeg;
	}

	/**
	 * The balance comes from the DAO's last matching leg; a leg with no balance counts as zero.
	 */
	private BigDecimal calculateBalance(long accountId, long itemId, String parentType, String pieceType) {
		InventoryTransactionLeg lastTransactionLeg = inventoryTransactionLegDAO.
				findLastByAccountIdAndItemIdAndParentType(accountId, itemId, parentType, pieceType);
		if(lastTransactionLeg.getBalance()!=null) {
			return lastTransactionLeg.getBalance();
		}else {
			return BigDecimal.ZERO;
		}		
	}

	/**
	 * Returns an empty list, saving nothing, when the map is null or empty. Each bundle copies
	 * item id and sku from the job card item and quantity and type from the cut piece.
	 */
	private List<Bundle> createBundles(long jobCardId, Map<JobCardItem, List<CutPiece>> jobCardItemtoPiecesMap) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (jobCardItemtoPiecesMap == null || jobCardItemtoPiecesMap.isEmpty()) {
			return new ArrayList<Bundle>();
		}
		
		List<Bundle> bundles = new ArrayList<>();
		
		for (Map.Entry<JobCardItem, List<CutPiece>> entry : jobCardItemtoPiecesMap.entrySet()) {
			JobCardItem key = entry.getKey();
			List<CutPiece> value = entry.getValue();
			for (CutPiece cutPiece : value) {
				Bundle bundle = new Bundle();
				bundle.setItemId(key.getItemId());
				bundle.setSku(key.getSku());
				bundle.setJobCardId(jobCardId);
				bundle.setWrapQuantity(cutPiece.getQuantity());
				bundle.setType(cutPiece.getType());
				bundle.setCreatedAt(LocalDateTime.now());
				bundle.setCreatedBy(authentication.getName());
				bundles.add(bundle);
				// The first save obtains the id; the barcode is then generated and the same bundle
				// saved again under that id, so each bundle costs two writes.
				bundle.setId(bundleDAO.save(bundle));
				bundle.setBarcode(cryptographyService.generateRandomString(15));
				bundle.setId(bundleDAO.save(bundle));
			}
		}

		return bundles;
	}

	/**
	 * Moves every bundle under a master bundle from the account of its last IN leg to toAccount,
	 * all inside one transaction.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void receiveInventoryFromMasterBarcode(long masterId, long toAccount) {

		if (masterId == 0 || toAccount == 0)
			throw new RuntimeException("Master Barcode | Account can`t be empty");

		MasterBundle masterBundle = masterBundleDAO.find(masterId);
		List<Bundle> bundles = bundleDAO.findByMasterId(masterId);

		// A master bundle with no bundles returns before any transaction is opened and is not
		// marked received.
		if (bundles == null || bundles.isEmpty())
			return;

		// Collectors.toMap throws IllegalStateException if the DAO returns two legs for one
		// bundle, so the lookup must yield at most one leg per parent id.
		List<Long> bundleIds = bundles.stream().map(Bundle::getId).collect(Collectors.toList());
		// <BundleId, InventoryTransactionLeg>
		Map<Long, InventoryTransactionLeg> lastBundleIdInTransactionMap = inventoryTransactionLegDAO
				.findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.IN.name(), bundleIds,
						InventoryArtifactType.BUNDLE.name())
				 .stream().collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId, Function.identity()));

		InventoryTransaction transaction = createInventoryTransaction(
				"Against Movement from Cutting to Stitching");

		inventoryTransactionDAO.save(transaction);
		
		for (Bundle bundle : bundles) {
			InventoryTransactionLeg lastInvTransaction = lastBundleIdInTransactionMap.getOrDefault(bundle.getId(), null);
			// A bundle with no IN leg is not moved, yet the master bundle is still marked received
			// below. The OUT leg is written first to lower the source balance, then the IN leg
			// raises the target's.
			if (lastInvTransaction != null) {
				long fromAccount = lastInvTransaction.getAccountId();
				createInventoryTransactionLeg(transaction, bundle, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
						InventoryArtifactType.BUNDLE.name());
				createInventoryTransactionLeg(transaction, bundle, toAccount, InventoryTransactionLeg.Type.IN.name(),
						InventoryArtifactType.BUNDLE.name());
			}
		}
		masterBundle.setIsReceived(true);
		masterBundleDAO.save(masterBundle);
	}

	/**
	 * Rejects when total production plus this batch would exceed expected production. Example:
	 * expected 100, total 90, batch 15 gives 105 and throws; batch 10 gives exactly 100 and
	 * passes.
	 */
	private void validateItems(List<JobCardItem> cardItems) {
		if (cardItems == null || cardItems.isEmpty())
			throw new RuntimeException("Item cant be Empty | null");

		for (JobCardItem jobCardItem : cardItems) {
			int finalQuantity = jobCardItem.getExpectedProductionQuantity()
					.compareTo(jobCardItem.getTotalProduction().add(jobCardItem.getProduction()));
			if (finalQuantity < 0) {
				throw new RuntimeException(" Items cant be generated because it exceeds from limit of expected Production");
			}
		}
	}

	/**
	 * Bundles are fetched by item ids and card id; each must point at a master bundle that exists
	 * and is marked received, otherwise the whole call fails. With no bundles nothing is checked.
	 */
	private void checkAllBundleAreReceived(long jobCardId, List<JobCardItem> jobCardItems) {

		if (jobCardItems == null || jobCardItems.isEmpty())
			return;

		List<Long> itemIds = jobCardItems.stream().map(JobCardItem::getItemId).collect(Collectors.toList());

		List<Bundle> bundles = bundleDAO.findByItemIdsAndCardId(itemIds, jobCardId);

		List<Long> masterBundleIds = bundles.stream().map(Bundle::getMasterBundleId).collect(Collectors.toList());

		// <Master_Barcode_ID, MasterBundle>
		Map<Long, MasterBundle> idToMasterBundleMap = masterBundleDAO.findByIds(masterBundleIds).stream()
				.collect(Collectors.toMap(MasterBundle::getId, Function.identity()));

		for (Bundle bundle : bundles) {
			MasterBundle masterBundle = idToMasterBundleMap.getOrDefault(bundle.getMasterBundleId(), null);
			if (masterBundle == null || !masterBundle.getIsReceived()) {
				throw new RuntimeException("Please Receive Bundles Against Master Bundles First to Create Finished Item");
			}
		}
	}

	/**
	 * Both checks run over all items before any write, so one over-limit item or unreceived bundle
	 * rejects the whole card.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void createStitchingOfflineItemsFromJobCard(JobCard jobCard) {
		List<JobCardItem> jobCardItems = jobCard.getItems();
		List<JobCardItem> updatedItems = new ArrayList<>();
		// Validate Items From Job Card
		validateItems(jobCardItems);

		// Check All Bundles of the Job Card Are Received Against Their Master Bundles
		checkAllBundleAreReceived(jobCard.getId(), jobCardItems);

		for (JobCardItem item : jobCardItems) {
			// A zero batch skips the item; BigDecimal.equals also compares scale, so 0.00 does not
			// match BigDecimal.ZERO here.
			if (item.getProduction().equals(BigDecimal.ZERO))
				continue;

			// Only the batch that brings total production exactly to expected consumes the
			// bundles. Example: expected 100, total 60, batch 40 makes 100, so every bundle of
			// that item in the card gets an OUT leg; a batch of 30 leaves the bundles in place.
			if (item.getExpectedProductionQuantity()
					.compareTo(item.getTotalProduction().add(item.getProduction())) == 0) {
				// Move All Bundles Out as they Have been Consumed

				List<Bundle> bundles = bundleDAO.findByItemIdAndCardId(item.getItemId(), jobCard.getId());

				if (bundles != null && !bundles.isEmpty()) {
					List<Long> bundleIds = bundles.stream().map(Bundle::getId).collect(Collectors.toList());
					// <BundleId, InventoryTransactionLeg>
					Map<Long, InventoryTransactionLeg> lastBundleIdInTransactionMap = inventoryTransactionLegDAO
							.findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.IN.name(), bundleIds,
									InventoryArtifactType.BUNDLE.name())
							.stream().collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId,
									Function.identity()));

					InventoryTransaction transaction = createInventoryTransaction(
							"Against Movement from Stitching to Stitched Offline Item");

					inventoryTransactionDAO.save(transaction);
					
					// Only OUT legs are written here: consumed bundles leave their account and
					// enter none.
					for (Bundle bundle : bundles) {
						InventoryTransactionLeg lastInvTransaction = lastBundleIdInTransactionMap.getOrDefault(bundle.getId(),
								null);
						if (lastInvTransaction != null) {
							long fromAccount = lastInvTransaction.getAccountId();
							createInventoryTransactionLeg(transaction, bundle, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
									InventoryArtifactType.BUNDLE.name());
						}
					}
				}
			}
			
			// One stitching offline item per unit of this batch, all placed with IN legs into the
			// card's toAccount under their own transaction.
			List<StitchingOfflineItem> stitchingOfflineItems = createStitchingOfflineItems(item);
			// Create Inventory Transactions for Created Stitching offline items
			createTransactions(stitchingOfflineItems, jobCard.getToAccountId(), InventoryArtifactType.STITCHING_OFFLINE.name());

			// Total production grows only after the items and legs exist, e.g. 60 plus 40 stores
			// 100.
			item.setTotalProduction(item.getTotalProduction().add(item.getProduction()));
			item.setJobCardId(jobCard.getId());
			updatedItems.add(item);
		}
		jobCardItemDAO.saveAll(updatedItems);
	}

	/**
	 * Creates production.intValue() items, so a fractional batch is truncated, e.g. 2.7 yields 2;
	 * a null item yields an empty list. Each item is saved, given a barcode, saved again, and
	 * marked isQa true.
	 */
	public List<StitchingOfflineItem> createStitchingOfflineItems(JobCardItem jobCardItem) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		List<StitchingOfflineItem> items = new ArrayList<>();
		if (jobCardItem != null) {
			for (int i = 1; i <= jobCardItem.getProduction().intValue(); i++) {
				StitchingOfflineItem stitchingOfflineItem = new StitchingOfflineItem();
				stitchingOfflineItem.setCreatedAt(LocalDateTime.now());
				stitchingOfflineItem.setCreatedBy(authentication.getName());
				stitchingOfflineItem.setItemId(jobCardItem.getItemId());
				stitchingOfflineItem.setSku(jobCardItem.getSku());
				// The job card id is read from the item as it stands;
				// createStitchingOfflineItemsFromJobCard sets it on the item only after this call.
				stitchingOfflineItem.setJobCardId(jobCardItem.getJobCardId());
				stitchingOfflineItem.setIsQa(true);
				stitchingOfflineItem.setId(stitchingOfflineItemDAO.save(stitchingOfflineItem));
				stitchingOfflineItem.setBarcode(cryptographyService.generateRandomString(15));
				stitchingOfflineItemDAO.save(stitchingOfflineItem);
				items.add(stitchingOfflineItem);
			}
		}
		return items;
	}

	/**
	 * Loads the account's legs, fetches their transactions in one batch and attaches each to its
	 * leg; a leg whose transaction is not found gets null.
	 */
	public List<InventoryTransactionLeg> findTransactionByAccountId(long accountId) {
		List<InventoryTransactionLeg> legs = inventoryTransactionLegDAO.findByAccountId(accountId);
		
		List<Long> tIds = legs.stream()
				.map(InventoryTransactionLeg::getTransactionId)
				.collect(Collectors.toList());
		
		// <TID, TRANSACTION>
		Map<Long, InventoryTransaction> idToTransactioMap = inventoryTransactionDAO.findByIds(tIds)
				.stream()
				.collect(Collectors.toMap(InventoryTransaction::getId, Function.identity()));
		
		legs.forEach(leg -> {
			leg.setTransaction(idToTransactioMap.get(leg.getTransactionId()));
		});
		
		return legs;
	}

	/**
	 * Sets isQa on every finished item found, but only items with a prior IN leg move, out of that
	 * leg's account and into toAccount.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void markFinishedItemsApproved(List<Long> fItemIds, long toAccount) {
		// An empty id list or a zero account throws; ids that match no finished items return
		// without writing.
		if (fItemIds.isEmpty() || toAccount == 0)
			throw new RuntimeException("Finished Item Ids | Account can`t be empty");

		List<FinishedItem> finishedItems = finishedItemDAO.findByIds(fItemIds);

		if (finishedItems == null || finishedItems.isEmpty())
			return;

		List<Long> finishedItemIds = finishedItems.stream().map(FinishedItem::getId).collect(Collectors.toList());
		// <FinishedItemId, InventoryTransactionLeg>
		Map<Long, InventoryTransactionLeg> lastFinishedItemIdInTransactionMap = inventoryTransactionLegDAO
				.findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.IN.name(), finishedItemIds,
						InventoryArtifactType.FINISHED_ITEM.name())
				.stream().collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId, Function.identity()));

		InventoryTransaction transaction = createInventoryTransaction(
				"Against Movement from Stitching to Packaging After QA");

		inventoryTransactionDAO.save(transaction);
		
		for (FinishedItem finishedItem : finishedItems) {
			InventoryTransactionLeg lastInvTransaction = lastFinishedItemIdInTransactionMap.getOrDefault(finishedItem.getId(), null);
			if (lastInvTransaction != null) {
				long fromAccount = lastInvTransaction.getAccountId();
				createInventoryTransactionLeg(transaction, finishedItem, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
						InventoryArtifactType.FINISHED_ITEM.name());
				createInventoryTransactionLeg(transaction, finishedItem, toAccount, InventoryTransactionLeg.Type.IN.name(),
						InventoryArtifactType.FINISHED_ITEM.name());
			}
			// Applies whether or not the item moved, and is persisted with the rest by saveAll
			// below.
			finishedItem.setIsQa(true);
		}
		finishedItemDAO.saveAll(finishedItems);
	}
	
	/**
	 * Turns QA-approved stitched items into finished items in finishedAccountId under one
	 * transaction; items of any other status are untouched apart from the final save.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void createFinishedItemsAgainstStitchedItems(StitchedItemWrapper wrapper) {
		// Missing items or a zero account return quietly rather than throwing.
		if(wrapper.getItems() == null || wrapper.getFinishedAccountId() == 0)
			return;
		
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		List<StitchingOfflineItem> stitchingOfflineItems = wrapper.getItems();
		List<StitchingOfflineItem> updatedItems =  new ArrayList<>();
		List<FinishedItem> finishedItems = new ArrayList<>();
		
		List<Long> stitchedItemIds = stitchingOfflineItems.stream()
			.map(StitchingOfflineItem::getId)
			.collect(Collectors.toList());
		
		// Keyed by stitched item id, giving the account each approved stitched item leaves.
		Map<Long, InventoryTransactionLeg> lastStitchedIdInTransactionMap =
				inventoryTransactionLegDAO.findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.IN.name(), stitchedItemIds,
						InventoryArtifactType.STITCHING_OFFLINE.name())
				.stream()
				.collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId, Function.identity())); 
		
		// Ids of finished items already made from these stitched items let their last IN legs be
		// read in one batch for the re-entry branch.
		List<Long> preCreatedFinishedItemIds = finishedItemDAO.findByStitchedItemIds(stitchedItemIds)
				.stream()
				.map(FinishedItem::getId)
				.collect(Collectors.toList());
		
		
		Map<Long, InventoryTransactionLeg> lastFinishedItemInTransactionMap =
				inventoryTransactionLegDAO.findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.IN.name(), preCreatedFinishedItemIds,
						InventoryArtifactType.FINISHED_ITEM.name())
				.stream()
				.collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId, Function.identity())); 
		
		// Opened before the loop, so a batch with no approved items still leaves an empty
		// transaction record.
		InventoryTransaction transaction = createInventoryTransaction(
				"Against Movement From Stitching Offline to Finished Item");
		
		for (StitchingOfflineItem stitchingOfflineItem : stitchingOfflineItems) {
			// The status is compared ignoring case, so approved and APPROVED both pass.
			if(stitchingOfflineItem.getQaStatus().equalsIgnoreCase("APPROVED")) {
				
				FinishedItem preCreatedItem = finishedItemDAO.findByStitchedItem(stitchingOfflineItem.getId());
				
				// A new finished item takes the stitched item's barcode and starts with isQa
				// false; the stitched item leaves its last IN account and is marked isQa true.
				if(preCreatedItem == null) {
					FinishedItem finishedItem = new FinishedItem();
					finishedItem.setItemId(stitchingOfflineItem.getItemId());
					finishedItem.setSku(stitchingOfflineItem.getSku());
					finishedItem.setBarcode(stitchingOfflineItem.getBarcode());
					finishedItem.setCreatedBy(authentication.getName());
					finishedItem.setCreatedAt(LocalDateTime.now());
					finishedItem.setStitchedItemId(stitchingOfflineItem.getId());
					finishedItem.setJobCardId(stitchingOfflineItem.getJobCardId());
					finishedItem.setIsQa(false);
					finishedItem.setId(finishedItemDAO.save(finishedItem));
					
					finishedItems.add(finishedItem);
					
					InventoryTransactionLeg lastInvTransaction = lastStitchedIdInTransactionMap.getOrDefault(stitchingOfflineItem.getId(), null);
					if (lastInvTransaction != null) {
						long fromAccount = lastInvTransaction.getAccountId();
						createInventoryTransactionLeg(transaction, stitchingOfflineItem, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
								InventoryArtifactType.STITCHING_OFFLINE.name());
					}
					
					stitchingOfflineItem.setIsQa(true);
					continue;
				}else {
					// An existing finished item is not duplicated: it leaves its current account
					// and is re-added to the list so it re-enters below.
					InventoryTransactionLeg lastInvTransaction = lastFinishedItemInTransactionMap.getOrDefault(preCreatedItem.getId(), null);
					if (lastInvTransaction != null) {
						long fromAccount = lastInvTransaction.getAccountId();
						createInventoryTransactionLeg(transaction, preCreatedItem, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
								InventoryArtifactType.FINISHED_ITEM.name());
					}
					
					finishedItems.add(preCreatedItem);
				}
				
			}
		}
		
		// Create Inventory Transaction IN for Finished Items
		for (FinishedItem finishedItem : finishedItems) {
			// Each finished item, new or existing, gets one IN leg into finishedAccountId, so an
			// existing one ends where the new ones do.
			createInventoryTransactionLeg(transaction, finishedItem,
					wrapper.getFinishedAccountId(), InventoryTransactionLeg.Type.IN.name(), InventoryArtifactType.FINISHED_ITEM.name());
		}
		// Saves the whole input list, approved or not, so the isQa changes set above persist.
		stitchingOfflineItemDAO.saveAll(wrapper.getItems());
	}

	/**
	 * Sets isQa on every item; ALTER sends it back to the stitched item's last OUT account and
	 * APPROVED with a nonzero accountId moves it into that account. Other statuses change only
	 * flags.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void segregateFinishedItems(FinishedItemWrapper wrapper) {
		if(wrapper==null || wrapper.getItems()==null)
			return;
		
		List<FinishedItem> items = wrapper.getItems();
		List<FinishedItem> updatedItems = new ArrayList<FinishedItem>();
		List<Long> finishedItemIds = items.stream().map(FinishedItem::getId).collect(Collectors.toList());
		List<Long> stitchedItemIds = items.stream().map(FinishedItem::getStitchedItemId).collect(Collectors.toList());
		
		// <FItem_ID, InventoryTransactionLeg>
		Map<Long, InventoryTransactionLeg> lastFinishedItemIdInTransactionMap =
		inventoryTransactionLegDAO.
		findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.IN.name(), finishedItemIds,
				InventoryArtifactType.FINISHED_ITEM.name())
		.stream()
		.collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId, Function.identity()));
		
		// The stitched items' OUT legs record the accounts they left, which the ALTER branch uses
		// as the return target.
		Map<Long, InventoryTransactionLeg> lastStitchedItemOutTransactionMap = inventoryTransactionLegDAO
				.findLastTransactionByParentIdAndParentType(InventoryTransactionLeg.Type.OUT.name(), stitchedItemIds,
						InventoryArtifactType.STITCHING_OFFLINE.name())
				.stream()
				.collect(Collectors.toMap(InventoryTransactionLeg::getParentDocumentId, Function.identity()));
		
		InventoryTransaction transaction = createInventoryTransaction(
				"Against Segregation of Finished Items");
		
		for (FinishedItem finishedItem : items) {
			InventoryTransactionLeg lastInvTransaction = lastFinishedItemIdInTransactionMap.
					getOrDefault(finishedItem.getId(), null);
			finishedItem.setIsQa(true);
			// ALTER moves the item out of its current finished account and back into the account
			// its stitched item last left. Without such an OUT leg it is not moved.
			if(finishedItem.getQaStatus().equalsIgnoreCase("ALTER")) {
				// The stitched item's OUT leg is checked here because it supplies the return
				// account read below.
				if (lastInvTransaction != null && lastStitchedItemOutTransactionMap.containsKey(finishedItem.getStitchedItemId())) {
					long fromAccount = lastInvTransaction.getAccountId();
					createInventoryTransactionLeg(transaction, finishedItem, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
							InventoryArtifactType.FINISHED_ITEM.name());

					// IN again to the account the stitched item last went out from
					
					InventoryTransactionLeg lastOutTransaction =
							lastStitchedItemOutTransactionMap.getOrDefault(finishedItem.getStitchedItemId(), null);
					createInventoryTransactionLeg(transaction, finishedItem, lastOutTransaction.getAccountId(),
							InventoryTransactionLeg.Type.IN.name(), InventoryArtifactType.FINISHED_ITEM.name());
				}
			}
			// Example: an APPROVED item with accountId 7 whose last IN leg is in account 3 gets
			// OUT from 3 and IN to 7. isSegregated is set even when no IN leg exists and nothing
			// moves.
			if(finishedItem.getQaStatus().equalsIgnoreCase("APPROVED")
					&& finishedItem.getAccountId()!=0) {
				if (lastInvTransaction != null) {
					long fromAccount = lastInvTransaction.getAccountId();
					createInventoryTransactionLeg(transaction, finishedItem, fromAccount, InventoryTransactionLeg.Type.OUT.name(),
							InventoryArtifactType.FINISHED_ITEM.name());
					createInventoryTransactionLeg(transaction, finishedItem, finishedItem.getAccountId(), InventoryTransactionLeg.Type.IN.name(),
							InventoryArtifactType.FINISHED_ITEM.name());
				}
				finishedItem.setIsSegregated(true);
			}
			updatedItems.add(finishedItem);
		}
		finishedItemDAO.saveAll(updatedItems);
	}
	
	/**
	 * The per-account summary comes straight from the DAO query.
	 */
	public List<InventorySummary> findItemSummaryByAccountId(long accountId){
		return inventoryTransactionLegDAO.findSummaryByAccountId(accountId);
	}
}
