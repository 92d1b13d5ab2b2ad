/*
 * Stores the inventory accounts that transaction legs post to, each placed at a location site and
 * optionally under a parent entity. findByFilter narrows by any mix of the given arguments through
 * Sql.Filter, returning newest first and capped by count when count is not null. save inserts when
 * the account id is 0 and otherwise updates every column except the creation ones.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.InventoryAccount;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class InventoryAccountDAO {

    private static final String INSERT = "INSERT INTO inventory_account (title, active, created_by, created_at, location_site_id, "
            + "parent_entity_type, parent_entity_id, is_packaging) VALUES (:title, :active, :createdBy, :createdAt, :locationSiteId, "
            + ":parentEntityType, :parentEntityId, :isPackaging)";
    // created_by and created_at stay as the insert wrote them.
    private static final String UPDATE = "UPDATE inventory_account SET title = :title, active = :active, location_site_id = :locationSiteId, "
            + "parent_entity_type = :parentEntityType, parent_entity_id = :parentEntityId, is_packaging = :isPackaging WHERE id = :id";
    private static final BeanPropertyRowMapper<InventoryAccount> MAPPER = new BeanPropertyRowMapper<>(InventoryAccount.class);

    private final NamedParameterJdbcTemplate jdbc;

    public InventoryAccountDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public InventoryAccount find(long id) {
        // Null when no row has the id; singleResult throws if more than one does.
        return DataAccessUtils.singleResult(jdbc.query("SELECT * FROM inventory_account WHERE id = :id", Map.of("id", id), MAPPER));
    }

    public List<InventoryAccount> findAll() {
        // Newest accounts first, by descending id.
        return jdbc.query("SELECT * FROM inventory_account ORDER BY id DESC", MAPPER);
    }

    /**
     * Each argument narrows when given; active is "true" or "false".
     */
    public List<InventoryAccount> findByFilter(String id, String title, String active, String createdBy, String startDate,
                                               String endDate, String siteId, Long count, String parentEntityType,
                                               String parentEntityId, Boolean isPackaging) {
        return new Sql.Filter("SELECT * FROM inventory_account")
                .equal("id", id)
                .like("title", title)
                .equal("active", active == null || active.isBlank() ? null : Boolean.valueOf(active))
                .equal("created_by", createdBy)
                .createdBetween(startDate, endDate)
                .equal("location_site_id", siteId)
                .equal("parent_entity_type", parentEntityType)
                .equal("parent_entity_id", parentEntityId)
                .equal("is_packaging", isPackaging)
                .list(jdbc, InventoryAccount.class, count);
    }

    public long save(InventoryAccount account) {
        return Sql.save(jdbc, account.getId(), INSERT, UPDATE, account);
    }
}
