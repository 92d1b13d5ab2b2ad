/*
 * Writes stitching-offline items, each carrying its barcode, job card and QA state, and offers no
 * lookups. save inserts when the id is 0 and otherwise updates every column except the creation
 * ones.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.StitchingOfflineItem;

import java.util.List;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class StitchingOfflineItemDAO {

    private static final String INSERT = "INSERT INTO stitching_offline_item (item_id, sku, barcode, job_card_id, is_qa, qa_status, created_at, created_by) "
            + "VALUES (:itemId, :sku, :barcode, :jobCardId, :isQa, :qaStatus, :createdAt, :createdBy)";
    private static final String UPDATE = "UPDATE stitching_offline_item SET item_id = :itemId, sku = :sku, barcode = :barcode, "
            + "job_card_id = :jobCardId, is_qa = :isQa, qa_status = :qaStatus WHERE id = :id";

    private final NamedParameterJdbcTemplate jdbc;

    public StitchingOfflineItemDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public long save(StitchingOfflineItem item) {
        return Sql.save(jdbc, item.getId(), INSERT, UPDATE, item);
    }

    public void saveAll(List<StitchingOfflineItem> items) {
        // One statement per item; the generated ids of new items are not kept.
        items.forEach(this::save);
    }
}
