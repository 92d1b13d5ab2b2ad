package com.wellevex.model.ctp;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * One account's side of a transaction. transaction is not a column: findTransactionByAccountId
 * sets it for the view.
 */
@Data
public class InventoryTransactionLeg {

    public enum Type {IN, OUT}

    private long id;
    private long transactionId;
    private String type;
    private BigDecimal quantity;
    private BigDecimal balance;
    private int accountId;
    private long itemId;
    private String sku;
    private String parentDocumentType;
    private long parentDocumentId;
    private String parentDocumentPieceType;
    private LocalDateTime transactionLegDateTime;
    private InventoryTransaction transaction;
}
