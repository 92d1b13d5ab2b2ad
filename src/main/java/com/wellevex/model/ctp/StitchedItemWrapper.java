/*
 * Form payload pairing stitched items with the finished account they move into.
 */
package com.wellevex.model.ctp;

import java.util.List;

import lombok.Data;

@Data
public class StitchedItemWrapper {
    private List<StitchingOfflineItem> items;
    private long finishedAccountId;
}
