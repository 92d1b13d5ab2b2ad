/*
 * Three artifact kinds: bundle, stitching-offline item and finished item.
 */
package com.wellevex.model.ctp;

public enum InventoryArtifactType {
    BUNDLE, STITCHING_OFFLINE, FINISHED_ITEM
}
