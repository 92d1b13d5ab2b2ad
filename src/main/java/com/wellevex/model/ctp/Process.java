/*
 * Process record with an id and a title; processes parent inventory accounts.
 */
package com.wellevex.model.ctp;

import lombok.Data;

@Data
public class Process {
    private long id;
    private String title;
}
