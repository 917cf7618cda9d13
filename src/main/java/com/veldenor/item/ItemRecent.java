/*
 * Recently watched item that stores its own season and episode ids, overriding the parent's
 * accessors so these values live in this subclass's fields.
 */
package com.veldenor.item;

public class ItemRecent extends ItemHomeContent {

    private String seasonId, episodeId;

    @Override
    public String getSeasonId() {
        return seasonId;
    }

    @Override
    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    @Override
    public String getEpisodeId() {
        return episodeId;
    }

    @Override
    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }
}
