package com.wellevex.model.ctp;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * One cut piece of a job card item, received into a cutting account; masterBundleId stays null
 * until the bundle is grouped into a master bundle.
 */
@Data
public class Bundle implements InventoryArtifact {
    private long id;
    private long itemId;
    private String sku;
    private long jobCardId;
    private BigDecimal wrapQuantity;
    private String type;
    private String barcode;
    private Long masterBundleId;
    private LocalDateTime createdAt;
    private String createdBy;
}
