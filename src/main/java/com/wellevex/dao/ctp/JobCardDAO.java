/*
 * Keeps job cards, whose only stored columns besides the id are the production status and the
 * inventory status. find returns null when no card has the id, and findAll lists cards newest
 * first. save inserts when the id is 0 and otherwise updates both statuses.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.JobCard;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JobCardDAO {

    private static final String INSERT = "INSERT INTO job_card (status, inventory_status) VALUES (:status, :inventoryStatus)";
    private static final String UPDATE = "UPDATE job_card SET status = :status, inventory_status = :inventoryStatus WHERE id = :id";
    private static final BeanPropertyRowMapper<JobCard> MAPPER = new BeanPropertyRowMapper<>(JobCard.class);

    private final NamedParameterJdbcTemplate jdbc;

    public JobCardDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public JobCard find(long id) {
        return DataAccessUtils.singleResult(jdbc.query("SELECT * FROM job_card WHERE id = :id", Map.of("id", id), MAPPER));
    }

    public List<JobCard> findAll() {
        return jdbc.query("SELECT * FROM job_card ORDER BY id DESC", MAPPER);
    }

    public long save(JobCard jobCard) {
        return Sql.save(jdbc, jobCard.getId(), INSERT, UPDATE, jobCard);
    }
}
