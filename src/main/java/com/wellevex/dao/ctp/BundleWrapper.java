package com.wellevex.dao.ctp;

import java.util.ArrayList;
import java.util.List;

/**
 * What the master-bundle form binds: the ids of the bundles to group.
 */
public class BundleWrapper {

    private List<Long> bundleIds = new ArrayList<>();

    public List<Long> getBundleIds() {
        return bundleIds;
    }

    public void setBundleIds(List<Long> bundleIds) {
        this.bundleIds = bundleIds;
    }
}
