package com.wellevex.model.ctp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One item of a job card. production is not a column: it is the quantity a stitching step adds to
 * totalProduction.
 */
@Data
public class JobCardItem {
    private long id;
    private long jobCardId;
    private long itemId;
    private String sku;
    private BigDecimal expectedProductionQuantity;
    private BigDecimal totalProduction = BigDecimal.ZERO;
    private BigDecimal production = BigDecimal.ZERO;
    private List<CutPiece> cutPieces = new ArrayList<>();
}
