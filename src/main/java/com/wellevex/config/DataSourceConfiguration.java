/*
 * Builds three separate JDBC data sources, each bound from its own property prefix, and exposes a
 * plain and a named-parameter JdbcTemplate over each one. Each template is wired to its data
 * source by bean name through a qualifier, so renaming a data source bean also means changing the
 * matching qualifiers. The local set is marked primary, so any injection point that asks for a
 * DataSource or template without a qualifier receives the local one.
 */
package com.wellevex.config;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Configures multiple data sources,
 */

@Configuration
@EnableTransactionManagement
public class DataSourceConfiguration {

    /**
     * DataSourceBuilder creates an unconfigured data source; Spring then binds the connection
     * settings under the given prefix onto the returned bean.
     */
    @Bean(name = "dataSourceUind")
    @ConfigurationProperties(prefix = "spring.uinddatasource")
    public DataSource uindDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "jdbcTemplateUind")
    public JdbcTemplate uindJdbcTemplate(@Qualifier("dataSourceUind") DataSource ds) {
        return new JdbcTemplate(ds);
    }

    @Bean(name = "namedParameterJdbcTemplateUind")
    public NamedParameterJdbcTemplate uindNamedParameterJdbcTemplate(@Qualifier("dataSourceUind") DataSource ds) {
        return new NamedParameterJdbcTemplate(ds);
    }


    @Bean(name = "dataSourceCosmos")
    @ConfigurationProperties(prefix = "spring.cosmosdatasource")
    public DataSource cosmosDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "jdbcTemplateCosmos")
    public JdbcTemplate cosmosJdbcTemplate(@Qualifier("dataSourceCosmos") DataSource ds) {
        return new JdbcTemplate(ds);
    }

    @Bean(name = "namedParameterJdbcTemplateCosmos")
    public NamedParameterJdbcTemplate cosmosNamedParameterJdbcTemplate(@Qualifier("dataSourceCosmos") DataSource ds) {
        return new NamedParameterJdbcTemplate(ds);
    }

    /**
     * Marked primary so that an unqualified DataSource injection resolves here instead of failing
     * with three candidates.
     */
    @Primary
    @Bean(name = "dataSourceLocal")
    @ConfigurationProperties(prefix = "spring.localdatasource")
    public DataSource localDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Primary
    @Bean(name = "jdbcTemplateLocal")
    public JdbcTemplate localJdbcTemplate(@Qualifier("dataSourceLocal") DataSource ds) {
        return new JdbcTemplate(ds);
    }

    @Primary
    @Bean(name = "namedParameterJdbcTemplateLocal")
    public NamedParameterJdbcTemplate localNamedParameterJdbcTemplate(@Qualifier("dataSourceLocal") DataSource ds) {
        return new NamedParameterJdbcTemplate(ds);
    }

}
