/*
 * Decides whether a vehicle inspection can start. The template id must resolve to a known
 * inspection template that has at least one item.
 */
package com.zalrorix.ptransport.utils;

import com.zalrorix.ptransport.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;

public class VehicleChecksUtils {

    /**
     * Returns false for a null unit, a vehicle with no template id, or a template id with no
     * stored template.
     */
    public static boolean isReadyForInspection(Integer unitId){
        if (unitId == null){
            return false;
        }

        Short templateId = VehicleManager.getInstance().getTemplateIdByVehicleId(unitId);
        if (templateId == null || VehicleInspectionTemplateManager.getInstance().getTemplateById(templateId) == null){
            return false;
        }

        return VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(templateId);
    }

    /**
     * Applies the same template checks as isReadyForInspection, but starts from a template id
     * instead of a vehicle.
     */
    public static boolean isReadyForPreLogOffInspection(Short templateId){
        if (templateId == null || VehicleInspectionTemplateManager.getInstance().getTemplateById(templateId) == null){
            return false;
        }

        return VehicleInspectionTemplateManager.getInstance().hasVehicleTemplateGotAnyItems(templateId);
    }
}
