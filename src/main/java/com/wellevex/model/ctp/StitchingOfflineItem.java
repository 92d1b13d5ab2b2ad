/*
 * Stitched item row with its own barcode, job card, QA flag and QA status, usable as an inventory
 * artifact.
 */
package com.wellevex.model.ctp;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class StitchingOfflineItem implements InventoryArtifact {
    private long id;
    private long itemId;
    private String sku;
    private String barcode;
    private long jobCardId;
    private Boolean isQa;
    /**
     * Holds values such as APPROVED or REJECT, set before the items are sent on.
     */
    private String qaStatus;
    private LocalDateTime createdAt;
    private String createdBy;

    /** A stitched item has no piece type. */
    @Override
    public String getType() {
        return null;
    }
}
