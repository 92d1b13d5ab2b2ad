package com.wellevex.model.ctp;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * accountId is not a column: it is the account the segregation form picks for an APPROVED item.
 */
@Data
public class FinishedItem implements InventoryArtifact {
    private long id;
    private long itemId;
    private String sku;
    private String barcode;
    private long jobCardId;
    private long stitchedItemId;
    private Boolean isQa;
    private Boolean isSegregated = false;
    private String qaStatus;
    private LocalDateTime createdAt;
    private String createdBy;
    private long accountId;

    /** A finished item has no piece type. */
    @Override
    public String getType() {
        return null;
    }
}
