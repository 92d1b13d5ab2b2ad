/*
 * One quantity of one piece type, cut for one job card item.
 */
package com.wellevex.model.ctp;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CutPiece {
    private long id;
    private long jobCardItemId;
    private String type;
    private BigDecimal quantity;
}
