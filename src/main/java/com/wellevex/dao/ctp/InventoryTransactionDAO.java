/*
 * Saves and reads the header rows of inventory transactions, which legs refer to through their
 * transaction_id column. save inserts when the id is 0, returning the generated key, and otherwise
 * updates all three columns.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.InventoryTransaction;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class InventoryTransactionDAO {

    private static final String INSERT = "INSERT INTO inventory_transaction (generated_by, transaction_date_time, notes) "
            + "VALUES (:generatedBy, :transactionDateTime, :notes)";
    private static final String UPDATE = "UPDATE inventory_transaction SET generated_by = :generatedBy, "
            + "transaction_date_time = :transactionDateTime, notes = :notes WHERE id = :id";

    private final NamedParameterJdbcTemplate jdbc;

    public InventoryTransactionDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<InventoryTransaction> findByIds(List<Long> ids) {
        // An empty id list gives an empty result without querying; with no ORDER BY, row order is
        // whatever the database returns.
        return Sql.findIn(jdbc, "SELECT * FROM inventory_transaction WHERE id IN (:ids)", ids,
                new BeanPropertyRowMapper<>(InventoryTransaction.class));
    }

    public long save(InventoryTransaction transaction) {
        return Sql.save(jdbc, transaction.getId(), INSERT, UPDATE, transaction);
    }
}
