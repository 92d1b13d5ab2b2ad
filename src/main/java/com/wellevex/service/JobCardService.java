/*
 * Creates, loads and saves job cards together with their items and each item's cut pieces.
 * findCardRecursively builds the tree with three queries: the card, its items, then all pieces of
 * those items in one batch grouped by item id. save walks the same tree top-down in one
 * transaction, writing each parent first so its returned id can be set as the foreign key on its
 * children.
 */
package com.wellevex.service;

import com.wellevex.dao.ctp.CutPieceDAO;
import com.wellevex.dao.ctp.CutPieceTypeDAO;
import com.wellevex.dao.ctp.JobCardDAO;
import com.wellevex.dao.ctp.JobCardItemDAO;
import com.wellevex.model.ctp.CutPiece;
import com.wellevex.model.ctp.CutPieceType;
import com.wellevex.model.ctp.JobCard;
import com.wellevex.model.ctp.JobCardItem;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JobCardService {
	private final JobCardDAO jobCardDAO;
	private final JobCardItemDAO jobCardItemDAO;
	private final CutPieceDAO cutPieceDAO;
	private final CutPieceTypeDAO cutPieceTypeDAO;

	public JobCardService(JobCardDAO jobCardDAO, JobCardItemDAO jobCardItemDAO, CutPieceDAO cutPieceDAO,
			CutPieceTypeDAO cutPieceTypeDAO) {
		this.jobCardDAO = jobCardDAO;
		this.jobCardItemDAO = jobCardItemDAO;
		this.cutPieceDAO = cutPieceDAO;
		this.cutPieceTypeDAO = cutPieceTypeDAO;
	}

	public List<JobCard> getCards() {
		return jobCardDAO.findAll();
	}

	/**
	 * A new card carries the defaults that the form posts back.
	 */
	public JobCard createNewJobCard() {
		JobCard jobCard = new JobCard();
		jobCard.setStatus(JobCard.Status.DRAFT.name());
		// A new card is a draft whose inventory has not yet been received; receiving later sets
		// RECEIVED.
		jobCard.setInventoryStatus(JobCard.InventoryStatus.NOT_RECEIVED_YET.name());
		return jobCard;
	}

	public List<CutPieceType> getAllPieceTypes() {
		return cutPieceTypeDAO.findAll();
	}

	/**
	 * The card with its items and each item's cut pieces; null when there is no such card.
	 */
	public JobCard findCardRecursively(long id) {
		JobCard jobCard = jobCardDAO.find(id);
		if (jobCard == null)
			return null;

		// Pieces for all items are fetched at once below rather than one query per item.
		List<JobCardItem> items = jobCardItemDAO.findByCardId(id);
		// <JobCardItemId, CutPieces>
		Map<Long, List<CutPiece>> piecesMap = cutPieceDAO
				.findByJobCardItemIds(items.stream().map(JobCardItem::getId).collect(Collectors.toList())).stream()
				.collect(Collectors.groupingBy(CutPiece::getJobCardItemId));
		// An item with no pieces keeps its own empty list instead of getting null from the map.
		items.forEach(item -> item.setCutPieces(piecesMap.getOrDefault(item.getId(), item.getCutPieces())));
		jobCard.setItems(items);
		return jobCard;
	}

	/**
	 * Saves the card, its items and their pieces; rows that carry an id are updated.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void save(JobCard jobCard) {
		// The id is written back before the loop, because each item needs it as its job card id.
		jobCard.setId(jobCardDAO.save(jobCard));
		for (JobCardItem item : jobCard.getItems()) {
			item.setJobCardId(jobCard.getId());
			// The item's id must be known before its cut pieces can reference it.
			item.setId(jobCardItemDAO.save(item));
			for (CutPiece cutPiece : item.getCutPieces()) {
				// A failure at any level rolls back the card, items and pieces together.
				cutPiece.setJobCardItemId(item.getId());
				cutPiece.setId(cutPieceDAO.save(cutPiece));
			}
		}
	}
}
