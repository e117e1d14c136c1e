/*
 * Tests HardwareID through LicenseConfig: compareHWID accepts the id's own string in either letter
 * case and refuses another UUID and text that is not a UUID, and recomputing the id for each
 * LicenseFeatureName shows that the first three products share one id while the fourth gets
 * another.
 */
package com.ti.et.phoenix.license.config.hw;

import com.ti.et.phoenix.license.StandIn;
import com.ti.et.phoenix.license.config.LicenseConfig;
import com.ti.et.phoenix.license.config.LicenseFeatureName;

import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HardwareIDTest {

    @Test
    void matchesOnlyItsOwnId() throws Exception {
        StandIn.start();
        HardwareID id = LicenseConfig.getInstance().getHardwareID();

        assertTrue(id.compareHWID(id.getHWIDString()));
        // Upper case still matches, so letter case does not matter in the comparison.
        assertTrue(id.compareHWID(id.getHWIDString().toUpperCase()));
        assertFalse(id.compareHWID(UUID.randomUUID().toString()));
        assertFalse(id.compareHWID("not-an-id"));
    }

    @Test
    void onlyTheFourthProductsIdCarriesItsName() throws Exception {
        StandIn.start();
        LicenseConfig config = LicenseConfig.getInstance();
        String[] ids = new String[LicenseFeatureName.values().length];
        try {
            for (int i = 0; i < ids.length; i++) {
                config.setProduct(LicenseFeatureName.values()[i]);
                config.setHardwareID();
                ids[i] = config.getHardwareID().getHWIDString();
            }
        } finally {
            config.setProduct(LicenseFeatureName.values()[0]);
            config.setHardwareID();
        }
        assertEquals(ids[0], ids[1]);
        assertEquals(ids[0], ids[2]);
        // Only the fourth product differs from the first; the second and third equal it.
        assertNotEquals(ids[0], ids[3]);
    }
}
