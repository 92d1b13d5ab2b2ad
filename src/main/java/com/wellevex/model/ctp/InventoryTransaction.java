/*
 * Holds one inventory transaction header: its id, the user who generated it, when, and free-text
 * notes.
 */
package com.wellevex.model.ctp;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class InventoryTransaction {
    private long id;
    private String generatedBy;
    private LocalDateTime transactionDateTime;
    private String notes;
}
