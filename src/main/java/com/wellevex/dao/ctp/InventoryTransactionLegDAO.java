/*
 * Records and reads the legs of inventory transactions: each leg moves a quantity IN or out of one
 * account for one item, tied to a parent document and possibly a piece type, with a balance stored
 * on the row. Lookups find the newest leg for an account and item, or for each parent document.
 * findSummaryByAccountId recomputes balances from the quantities rather than reading the stored
 * ones. "Newest" means highest id throughout, so these lookups depend on ids growing with
 * insertion order.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.InventorySummary;
import com.wellevex.model.ctp.InventoryTransactionLeg;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class InventoryTransactionLegDAO {

    private static final String INSERT = "INSERT INTO inventory_transaction_leg (transaction_id, type, quantity, balance, account_id, item_id, sku, "
            + "parent_document_type, parent_document_id, parent_document_piece_type, transaction_leg_date_time) VALUES (:transactionId, :type, "
            + ":quantity, :balance, :accountId, :itemId, :sku, :parentDocumentType, :parentDocumentId, :parentDocumentPieceType, :transactionLegDateTime)";
    private static final String UPDATE = "UPDATE inventory_transaction_leg SET transaction_id = :transactionId, type = :type, quantity = :quantity, "
            + "balance = :balance, account_id = :accountId, item_id = :itemId, sku = :sku, parent_document_type = :parentDocumentType, "
            + "parent_document_id = :parentDocumentId, parent_document_piece_type = :parentDocumentPieceType, "
            + "transaction_leg_date_time = :transactionLegDateTime WHERE id = :id";
    private static final BeanPropertyRowMapper<InventoryTransactionLeg> MAPPER = new BeanPropertyRowMapper<>(InventoryTransactionLeg.class);

    private final NamedParameterJdbcTemplate jdbc;

    public InventoryTransactionLegDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /**
     * The newest leg of that account, item, parent document type and piece type (a null piece type
     * matches a null one); an empty leg, with no balance, when there is none.
     */
    public InventoryTransactionLeg findLastByAccountIdAndItemIdAndParentType(long accountId, long itemId, String parentType, String pieceType) {
        // MapSqlParameterSource is used rather than Map.of because pieceType may be null, and
        // Map.of rejects null values.
        MapSqlParameterSource params = new MapSqlParameterSource("accountId", accountId)
                .addValue("itemId", itemId)
                .addValue("parentType", parentType)
                .addValue("pieceType", pieceType);
        // <=> is MySQL's null-safe equality, so a null pieceType matches NULL piece types, which =
        // :pieceType would never match; the highest id counts as newest.
        return jdbc.query("SELECT * FROM inventory_transaction_leg WHERE account_id = :accountId AND item_id = :itemId "
                        + "AND parent_document_type = :parentType AND parent_document_piece_type <=> :pieceType ORDER BY id DESC LIMIT 1",
                params, MAPPER).stream().findFirst().orElseGet(InventoryTransactionLeg::new);
    }

    /**
     * For each of the parent ids, its newest leg of that leg type and parent document type.
     */
    public List<InventoryTransactionLeg> findLastTransactionByParentIdAndParentType(String type, List<Long> parentIds, String parentType) {
        // Returned early because IN () with an empty list is not valid SQL.
        if (parentIds.isEmpty()) {
            return List.of();
        }
        // The subquery keeps the largest id per parent document, and a parent id with no matching
        // leg yields no row, so the result may be shorter than parentIds. Example: parents 5 and
        // 6, with legs 10 and 12 under 5 and none under 6, return leg 12 only.
        return jdbc.query("SELECT * FROM inventory_transaction_leg WHERE id IN (SELECT MAX(id) FROM inventory_transaction_leg "
                        + "WHERE type = :type AND parent_document_type = :parentType AND parent_document_id IN (:parentIds) "
                        + "GROUP BY parent_document_id)",
                Map.of("type", type, "parentType", parentType, "parentIds", parentIds), MAPPER);
    }

    public List<InventoryTransactionLeg> findByAccountId(long accountId) {
        return jdbc.query("SELECT * FROM inventory_transaction_leg WHERE account_id = :accountId ORDER BY id",
                Map.of("accountId", accountId), MAPPER);
    }

    public List<InventorySummary> findSummaryByAccountId(long accountId) {
        // Every leg whose type is not IN counts as negative: legs of IN 10 and OUT 3 for one item,
        // SKU and document type give a balance of 7. Rows group by all four keys, so one item with
        // two piece types gives two rows.
        return jdbc.query("SELECT item_id, sku, parent_document_type, parent_document_piece_type, "
                        + "SUM(CASE WHEN type = :in THEN quantity ELSE -quantity END) AS balance FROM inventory_transaction_leg "
                        + "WHERE account_id = :accountId GROUP BY item_id, sku, parent_document_type, parent_document_piece_type "
                        + "ORDER BY item_id, sku, parent_document_type, parent_document_piece_type",
                Map.of("in", InventoryTransactionLeg.Type.IN.name(), "accountId", accountId),
                new BeanPropertyRowMapper<>(InventorySummary.class));
    }

    public long save(InventoryTransactionLeg leg) {
        return Sql.save(jdbc, leg.getId(), INSERT, UPDATE, leg);
    }
}
