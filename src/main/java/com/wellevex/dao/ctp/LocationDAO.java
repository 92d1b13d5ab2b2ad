/*
 * Lists every location in id order, mapping columns onto Location properties by name; it has no
 * write or filter methods.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.Location;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LocationDAO {

    private final NamedParameterJdbcTemplate jdbc;

    public LocationDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<Location> findAll() {
        return jdbc.query("SELECT * FROM location ORDER BY id", new BeanPropertyRowMapper<>(Location.class));
    }
}
