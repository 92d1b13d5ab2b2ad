/*
 * Holds a list of finished items bound as one form; it starts empty, not null.
 */
package com.wellevex.model.ctp;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class FinishedItemWrapper {
    private List<FinishedItem> items = new ArrayList<>();
}
