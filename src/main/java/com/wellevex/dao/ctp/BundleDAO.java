/*
 * Reads and writes bundle rows through Spring's NamedParameterJdbcTemplate, mapping each row onto
 * Bundle by matching column names to properties. The lookups by id, by master bundle and by item
 * with job card use fixed SQL. findByFilter builds its WHERE clause through Sql.Filter from
 * whichever arguments are given. save hands both statements to Sql.save, which inserts when the
 * bundle's id is 0 and updates otherwise.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.Bundle;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class BundleDAO {

    /** The bundle status filter: grouped into a master bundle or not. */
    public static final String GROUPED = "GROUPED";
    /**
     * NOT_GROUPED selects bundles whose master_bundle_id is null; any status other than these two,
     * null included, adds no status condition.
     */
    public static final String NOT_GROUPED = "NOT_GROUPED";

    private static final String INSERT = "INSERT INTO bundle (item_id, sku, job_card_id, wrap_quantity, type, barcode, master_bundle_id, "
            + "created_at, created_by) VALUES (:itemId, :sku, :jobCardId, :wrapQuantity, :type, :barcode, :masterBundleId, :createdAt, :createdBy)";
    /**
     * The update rewrites every column except created_at and created_by, which keep what the
     * insert wrote.
     */
    private static final String UPDATE = "UPDATE bundle SET item_id = :itemId, sku = :sku, job_card_id = :jobCardId, wrap_quantity = :wrapQuantity, "
            + "type = :type, barcode = :barcode, master_bundle_id = :masterBundleId WHERE id = :id";
    private static final BeanPropertyRowMapper<Bundle> MAPPER = new BeanPropertyRowMapper<>(Bundle.class);

    private final NamedParameterJdbcTemplate jdbc;

    public BundleDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public Bundle find(long id) {
        // Null when no row has the id; singleResult throws if more than one does.
        return DataAccessUtils.singleResult(jdbc.query("SELECT * FROM bundle WHERE id = :id", Map.of("id", id), MAPPER));
    }

    public List<Bundle> findByIds(List<Long> ids) {
        return Sql.findIn(jdbc, "SELECT * FROM bundle WHERE id IN (:ids) ORDER BY id", ids, MAPPER);
    }

    public List<Bundle> findByMasterId(long masterId) {
        return jdbc.query("SELECT * FROM bundle WHERE master_bundle_id = :masterId ORDER BY id", Map.of("masterId", masterId), MAPPER);
    }

    public List<Bundle> findByItemIdsAndCardId(List<Long> itemIds, long jobCardId) {
        // This guards the empty list itself, as Sql.findIn does for the other lookups, since IN ()
        // is not valid SQL.
        if (itemIds.isEmpty()) {
            return List.of();
        }
        return jdbc.query("SELECT * FROM bundle WHERE item_id IN (:itemIds) AND job_card_id = :jobCardId ORDER BY id",
                Map.of("itemIds", itemIds, "jobCardId", jobCardId), MAPPER);
    }

    public List<Bundle> findByItemIdAndCardId(long itemId, long jobCardId) {
        return findByItemIdsAndCardId(List.of(itemId), jobCardId);
    }

    public List<Bundle> findByFilter(String id, String sku, String jobCardId, String masterId, String type, String status,
                                     String startDate, String endDate, Long count) {
        // Each null or blank argument is skipped, so all nulls list every bundle, newest first.
        // For example, sku "A1" with status "GROUPED" adds sku = :sku AND master_bundle_id IS NOT
        // NULL.
        return new Sql.Filter("SELECT * FROM bundle")
                .equal("id", id)
                .equal("sku", sku)
                .equal("job_card_id", jobCardId)
                .equal("master_bundle_id", masterId)
                .equal("type", type)
                .where(GROUPED.equals(status), "master_bundle_id IS NOT NULL")
                .where(NOT_GROUPED.equals(status), "master_bundle_id IS NULL")
                .createdBetween(startDate, endDate)
                .list(jdbc, Bundle.class, count);
    }

    public long save(Bundle bundle) {
        // Returns the generated id for a new bundle (id 0), else the bundle's own id; the bean's
        // id field is not set here.
        return Sql.save(jdbc, bundle.getId(), INSERT, UPDATE, bundle);
    }
}
