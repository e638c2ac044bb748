/*
 * Copies a drug's id and expected quantity at construction and pairs them with the counted
 * quantity and a discrepancy flag, none of which change afterwards.
 */
package com.zalrorix.ptransport.ui.helperClasses;

import com.zalrorix.ptransport.dbentities.DrugEntity;

/**
 * One drug's expected and counted quantity in a drug box record check.
 */
public class DrugRecordCheckDetail {
    private Long checkDrugId;
    private Integer checkDrugQty;
    private Integer checkDrugActualQty;
    private boolean hasDiscrepancies;

    public DrugRecordCheckDetail(DrugEntity drug, Integer actualQty, boolean hasDiscrepancies) {
        this.checkDrugId = drug.getId();
        this.checkDrugQty = drug.getQty();
        this.checkDrugActualQty = actualQty;
        // Kept as passed, not computed from the two quantities. For example, expected 5 and
        // counted 3 with false stays false.
        this.hasDiscrepancies = hasDiscrepancies;
    }

    public Long getCheckDrugId() {
        return checkDrugId;
    }

    public Integer getCheckDrugQty() {
        return checkDrugQty;
    }

    public Integer getCheckDrugActualQty() {
        return checkDrugActualQty;
    }

    public boolean isHasDiscrepancies() {
        return hasDiscrepancies;
    }
}
