/*
 * Stores and looks up the cut pieces of job card items; save inserts a piece whose id is 0 and
 * updates it otherwise, returning the id either way.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.CutPiece;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CutPieceDAO {

    private static final String INSERT = "INSERT INTO cut_piece (job_card_item_id, type, quantity) VALUES (:jobCardItemId, :type, :quantity)";
    private static final String UPDATE = "UPDATE cut_piece SET job_card_item_id = :jobCardItemId, type = :type, quantity = :quantity WHERE id = :id";

    private final NamedParameterJdbcTemplate jdbc;

    public CutPieceDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<CutPiece> findByJobCardItemIds(List<Long> jobCardItemIds) {
        // An empty id list returns an empty list without querying; rows for all the given items
        // come back together in id order.
        return Sql.findIn(jdbc, "SELECT * FROM cut_piece WHERE job_card_item_id IN (:ids) ORDER BY id", jobCardItemIds,
                new BeanPropertyRowMapper<>(CutPiece.class));
    }

    public long save(CutPiece cutPiece) {
        return Sql.save(jdbc, cutPiece.getId(), INSERT, UPDATE, cutPiece);
    }
}
