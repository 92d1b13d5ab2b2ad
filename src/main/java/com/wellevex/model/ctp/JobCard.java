package com.wellevex.model.ctp;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A job card: the items to produce and the cut pieces of each. toAccountId is not a column: the
 * stitching step sets it on the card it hands to InventoryService.
 */
@Data
public class JobCard {

    public enum Status {DRAFT, POSTED}

    public enum InventoryStatus {NOT_RECEIVED_YET, RECEIVED}

    private long id;
    private String status;
    private String inventoryStatus;
    private long toAccountId;
    private List<JobCardItem> items = new ArrayList<>();
}
