/*
 * Stores the items of a job card, each with an expected production quantity and a total produced
 * so far. findByCardId returns them in id order; save and saveAll insert rows whose id is 0 and
 * update the rest.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.JobCardItem;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JobCardItemDAO {

    private static final String INSERT = "INSERT INTO job_card_item (job_card_id, item_id, sku, expected_production_quantity, total_production) "
            + "VALUES (:jobCardId, :itemId, :sku, :expectedProductionQuantity, :totalProduction)";
    private static final String UPDATE = "UPDATE job_card_item SET job_card_id = :jobCardId, item_id = :itemId, sku = :sku, "
            + "expected_production_quantity = :expectedProductionQuantity, total_production = :totalProduction WHERE id = :id";

    private final NamedParameterJdbcTemplate jdbc;

    public JobCardItemDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<JobCardItem> findByCardId(long jobCardId) {
        return jdbc.query("SELECT * FROM job_card_item WHERE job_card_id = :jobCardId ORDER BY id",
                Map.of("jobCardId", jobCardId), new BeanPropertyRowMapper<>(JobCardItem.class));
    }

    public long save(JobCardItem item) {
        return Sql.save(jdbc, item.getId(), INSERT, UPDATE, item);
    }

    public void saveAll(List<JobCardItem> items) {
        // Each item is saved in its own statement. The generated ids of new items are dropped
        // here, so those beans keep id 0 and a second saveAll would insert them again.
        items.forEach(this::save);
    }
}
