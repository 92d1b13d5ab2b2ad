package com.wellevex.dao.ctp;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * What the DAOs share: the insert-or-update of save, and a query narrowed by optional filters.
 */
final class Sql {

    private Sql() {
    }

    /**
     * Inserts the bean when id is 0 and returns the generated id; otherwise updates its row and
     * returns id. Both statements take the bean's properties as named parameters.
     */
    static long save(NamedParameterJdbcTemplate jdbc, long id, String insert, String update, Object bean) {
        BeanPropertySqlParameterSource params = new BeanPropertySqlParameterSource(bean);
        if (id != 0) {
            jdbc.update(update, params);
            return id;
        }
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbc.update(insert, params, keyHolder, new String[]{"id"});
        return keyHolder.getKey().longValue();
    }

    /**
     * Runs a query whose :ids parameter takes the list; an empty list gives an empty result, since
     * IN () is not SQL.
     */
    static <T> List<T> findIn(NamedParameterJdbcTemplate jdbc, String sql, List<Long> ids, RowMapper<T> mapper) {
        return ids.isEmpty() ? List.of() : jdbc.query(sql, Map.of("ids", ids), mapper);
    }

    /**
     * A SELECT whose conditions are added one by one; a null or blank value does not narrow.
     */
    static final class Filter {
        private final StringBuilder sql;
        private final MapSqlParameterSource params = new MapSqlParameterSource();

        Filter(String select) {
            sql = new StringBuilder(select).append(" WHERE 1 = 1");
        }

        private static boolean given(Object value) {
            return value != null && !value.toString().isBlank();
        }

        Filter equal(String column, Object value) {
            if (given(value)) {
                sql.append(" AND ").append(column).append(" = :").append(column);
                params.addValue(column, value);
            }
            return this;
        }

        Filter like(String column, String value) {
            if (given(value)) {
                sql.append(" AND ").append(column).append(" LIKE :").append(column);
                params.addValue(column, "%" + value + "%");
            }
            return this;
        }

        /** Adds a condition with no value, when apply is true. */
        Filter where(boolean apply, String condition) {
            if (apply) {
                sql.append(" AND ").append(condition);
            }
            return this;
        }

        /** start-date and end-date are yyyy-MM-dd days, both included. */
        Filter createdBetween(String startDate, String endDate) {
            if (given(startDate)) {
                sql.append(" AND DATE(created_at) >= :startDate");
                params.addValue("startDate", startDate);
            }
            if (given(endDate)) {
                sql.append(" AND DATE(created_at) <= :endDate");
                params.addValue("endDate", endDate);
            }
            return this;
        }

        /** The newest rows first; count limits them when given. */
        <T> List<T> list(NamedParameterJdbcTemplate jdbc, Class<T> type, Long count) {
            sql.append(" ORDER BY id DESC");
            if (count != null) {
                sql.append(" LIMIT :count");
                params.addValue("count", count);
            }
            return jdbc.query(sql.toString(), params, new BeanPropertyRowMapper<>(type));
        }
    }
}
