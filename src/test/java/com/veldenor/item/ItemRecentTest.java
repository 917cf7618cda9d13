/*
 * Checks that ItemRecent, used as an ItemHomeContent, returns the season and episode ids it was
 * given.
 */
package com.veldenor.item;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemRecentTest {

    @Test
    public void keepsSeasonAndEpisodeIds() {
        ItemHomeContent recent = new ItemRecent();
        recent.setSeasonId("s3");
        recent.setEpisodeId("e12");
        assertEquals("s3", recent.getSeasonId());
        assertEquals("e12", recent.getEpisodeId());
    }
}
