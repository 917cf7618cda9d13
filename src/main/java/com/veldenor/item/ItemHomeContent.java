/*
 * Plain holder for a season id and an episode id; both start null and the setters accept any value
 * unchecked.
 */
package com.veldenor.item;

public class ItemHomeContent {

    private String seasonId, episodeId;

    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }
}
