/*
 * An account that inventory legs post to; isPackaging is a Boolean, so it may be null, while the
 * other flags and ids are primitives.
 */
package com.wellevex.model.ctp;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class InventoryAccount {
    private long id;
    private String title;
    private boolean active;
    private String createdBy;
    private LocalDateTime createdAt;
    private long locationSiteId;
    private String parentEntityType;
    private long parentEntityId;
    private Boolean isPackaging;
}
