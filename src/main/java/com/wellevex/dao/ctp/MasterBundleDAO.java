/*
 * Stores master bundles, the groups that bundles join through their master_bundle_id, with a job
 * card and a received flag. Lookups go by id, by a list of ids, or through Sql.Filter on id, job
 * card and creation dates. save inserts when the id is 0; an update leaves created_at and
 * created_by as the insert wrote them.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.MasterBundle;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class MasterBundleDAO {

    private static final String INSERT = "INSERT INTO master_bundle (barcode, job_card_id, is_received, created_at, created_by) "
            + "VALUES (:barcode, :jobCardId, :isReceived, :createdAt, :createdBy)";
    private static final String UPDATE = "UPDATE master_bundle SET barcode = :barcode, job_card_id = :jobCardId, is_received = :isReceived WHERE id = :id";
    private static final BeanPropertyRowMapper<MasterBundle> MAPPER = new BeanPropertyRowMapper<>(MasterBundle.class);

    private final NamedParameterJdbcTemplate jdbc;

    public MasterBundleDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public MasterBundle find(long id) {
        // Null when no row has the id; singleResult throws if more than one does.
        return DataAccessUtils.singleResult(jdbc.query("SELECT * FROM master_bundle WHERE id = :id", Map.of("id", id), MAPPER));
    }

    public List<MasterBundle> findByIds(List<Long> ids) {
        // An empty id list returns an empty list without querying.
        return Sql.findIn(jdbc, "SELECT * FROM master_bundle WHERE id IN (:ids) ORDER BY id", ids, MAPPER);
    }

    public List<MasterBundle> findByFilter(String id, String jobCardId, String startDate, String endDate, Long count) {
        // With every argument null this lists all master bundles newest first; count, when given,
        // caps the rows.
        return new Sql.Filter("SELECT * FROM master_bundle")
                .equal("id", id)
                .equal("job_card_id", jobCardId)
                .createdBetween(startDate, endDate)
                .list(jdbc, MasterBundle.class, count);
    }

    public long save(MasterBundle masterBundle) {
        return Sql.save(jdbc, masterBundle.getId(), INSERT, UPDATE, masterBundle);
    }
}
