/*
 * Lists every process row in id order; the imported com.wellevex.model.ctp.Process shadows
 * java.lang.Process in this file.
 */
package com.wellevex.dao.ctp;

import com.wellevex.model.ctp.Process;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ProcessDAO {

    private final NamedParameterJdbcTemplate jdbc;

    public ProcessDAO(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<Process> findAll() {
        return jdbc.query("SELECT * FROM process ORDER BY id", new BeanPropertyRowMapper<>(Process.class));
    }
}
