/*
 * Lists every cut piece type in id order, mapped by matching column names to CutPieceType
 * properties, with no filter or paging.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.CutPieceType;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CutPieceTypeDAO {

    private final NamedParameterJdbcTemplate jdbc;

    public CutPieceTypeDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<CutPieceType> findAll() {
        return jdbc.query("SELECT * FROM cut_piece_type ORDER BY id", new BeanPropertyRowMapper<>(CutPieceType.class));
    }
}
