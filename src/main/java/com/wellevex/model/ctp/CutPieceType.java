/*
 * A cut piece type with its title, as CutPieceTypeDAO lists them.
 */
package com.wellevex.model.ctp;

import lombok.Data;

@Data
public class CutPieceType {
    private long id;
    private String title;
}
