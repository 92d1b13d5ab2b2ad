/*
 * Master bundle row: a barcode that groups bundles of one job card, with a received flag and
 * creation stamps.
 */
package com.wellevex.model.ctp;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class MasterBundle {
    private long id;
    private String barcode;
    private long jobCardId;
    private Boolean isReceived;
    private LocalDateTime createdAt;
    private String createdBy;
}
