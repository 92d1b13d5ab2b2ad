package com.wellevex.model.ctp;

/**
 * What InventoryService moves between accounts: a bundle, a stitched item or a finished item.
 */
public interface InventoryArtifact {

    long getId();

    long getItemId();

    String getSku();

    /** The piece type of a bundle; null for artifacts that have none. */
    String getType();
}
