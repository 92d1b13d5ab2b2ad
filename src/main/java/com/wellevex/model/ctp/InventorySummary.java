package com.wellevex.model.ctp;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The balance of one account per item, SKU, parent document type and piece type: IN less OUT.
 */
@Data
public class InventorySummary {
    private long itemId;
    private String sku;
    private String parentDocumentType;
    private String parentDocumentPieceType;
    private BigDecimal balance;
}
