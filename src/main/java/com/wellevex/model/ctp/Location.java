/*
 * Location record carrying only an id and a display title.
 */
package com.wellevex.model.ctp;

import lombok.Data;

@Data
public class Location {
    private long id;
    private String title;
}
