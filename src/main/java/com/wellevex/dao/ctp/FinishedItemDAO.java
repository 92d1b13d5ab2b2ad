/*
 * Persists finished items, each tied to the stitched item it came from, and answers the lookups
 * the QA and segregation steps need: by id, by stitched item, those not yet segregated, and by
 * optional filters. Inserts write every column, while updates touch only the QA state. save goes
 * through Sql.save, which picks insert or update by whether the id is 0.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.FinishedItem;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class FinishedItemDAO {

    private static final String INSERT = "INSERT INTO finished_item (item_id, sku, barcode, job_card_id, stitched_item_id, is_qa, is_segregated, "
            + "qa_status, created_at, created_by) VALUES (:itemId, :sku, :barcode, :jobCardId, :stitchedItemId, :isQa, :isSegregated, "
            + ":qaStatus, :createdAt, :createdBy)";
    // Only the QA state changes after the insert, so a save from the segregation form, which
    // carries no barcode, job card or creation columns, leaves those as they are.
    private static final String UPDATE = "UPDATE finished_item SET is_qa = :isQa, is_segregated = :isSegregated, qa_status = :qaStatus WHERE id = :id";
    private static final BeanPropertyRowMapper<FinishedItem> MAPPER = new BeanPropertyRowMapper<>(FinishedItem.class);

    private final NamedParameterJdbcTemplate jdbc;

    public FinishedItemDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public FinishedItem find(long id) {
        // Null when no row has the id; singleResult throws if more than one does.
        return DataAccessUtils.singleResult(jdbc.query("SELECT * FROM finished_item WHERE id = :id", Map.of("id", id), MAPPER));
    }

    public List<FinishedItem> findByIds(List<Long> ids) {
        return Sql.findIn(jdbc, "SELECT * FROM finished_item WHERE id IN (:ids) ORDER BY id", ids, MAPPER);
    }

    public List<FinishedItem> findByStitchedItemIds(List<Long> stitchedItemIds) {
        return Sql.findIn(jdbc, "SELECT * FROM finished_item WHERE stitched_item_id IN (:ids) ORDER BY id", stitchedItemIds, MAPPER);
    }

    public FinishedItem findByStitchedItem(long stitchedItemId) {
        // Null when the stitched item has no finished item; singleResult throws when it has more
        // than one.
        return DataAccessUtils.singleResult(findByStitchedItemIds(List.of(stitchedItemId)));
    }

    public List<FinishedItem> findNotSegregated() {
        // A row whose is_segregated is NULL does not equal false in SQL, so only rows stored as
        // false come back.
        return jdbc.query("SELECT * FROM finished_item WHERE is_segregated = :segregated ORDER BY id", Map.of("segregated", false), MAPPER);
    }

    public List<FinishedItem> findByFilter(String id, String itemId, String sku, String startDate, String endDate, String jobCardId, Long count) {
        // The date range is added before job_card_id here; that order changes only the SQL text,
        // not which rows match.
        return new Sql.Filter("SELECT * FROM finished_item")
                .equal("id", id)
                .equal("item_id", itemId)
                .equal("sku", sku)
                .createdBetween(startDate, endDate)
                .equal("job_card_id", jobCardId)
                .list(jdbc, FinishedItem.class, count);
    }

    public long save(FinishedItem item) {
        return Sql.save(jdbc, item.getId(), INSERT, UPDATE, item);
    }

    public void saveAll(List<FinishedItem> items) {
        // Saves one row per statement with no batching; the generated ids of new items are not
        // returned to the caller.
        items.forEach(this::save);
    }
}
