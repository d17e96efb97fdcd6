package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the map draws by: a location's display rule resolves what it leaves unset along its
 * parent chain (location, type, main, default rule), and its parts show only inside their zoom
 * ranges. On the stored data set, behind the key check.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRuleTest {

    @Test
    public void aLocationRuleTakesWhatItLeavesUnsetFromItsParentsAndShowsInsideItsZoomRange() throws Exception {
        SdkFixture.ready();
        MPDisplayRule rule = QuadaRix.getDisplayRule(QuadaRix.getLocationById("loc-06"));

        // Nothing set on the room itself: the default rule at the chain's root decides.
        assertEquals(16f, rule.getZoomFrom(), 0f);
        assertEquals("{{name}}", rule.getLabel());
        assertFalse(rule.isVisibleAt(15.9f));
        assertTrue(rule.isVisibleAt(16f));
        assertTrue(rule.isIconVisibleAt(18f));
        assertTrue(rule.isLabelVisibleAt(18f));
        assertFalse(rule.isLabelVisibleAt(15f));
    }

    @Test
    public void aValueSetOnTheLocationWinsOverItsParents() throws Exception {
        SdkFixture.ready();
        // The building's own rule hides it; the parents would show it.
        MPLocation building = QuadaRix.getLocationById("b1");
        MPDisplayRule rule = QuadaRix.getDisplayRule(building);
        assertEquals(Boolean.FALSE, rule.isVisible());
        assertFalse(rule.isVisibleAt(18f));
        assertEquals(Boolean.TRUE, QuadaRix.getMainDisplayRule().isVisible());

        // A rule given to a location wins over its own until it is removed again.
        MPLocation room = QuadaRix.getLocationById("loc-06");
        assertTrue(QuadaRix.addDisplayRuleForLocation(room, rule));
        assertFalse(QuadaRix.getDisplayRule(room).isVisibleAt(18f));
        assertTrue(QuadaRix.removeDisplayRuleForLocation(room));
        assertFalse(QuadaRix.removeDisplayRuleForLocation(room));
    }

    @Test
    public void badgeOptionsReachTheBuiltRule() {
        MPImmutableDisplayRule rule = new MPDisplayRuleOptions().setBadgeRadius(12).buildDisplayRule();
        assertEquals(Integer.valueOf(12), rule.getBadgeRule().getRadius());
    }
}
