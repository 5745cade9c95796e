/*
 * Records, for one announcement id, how many times it has been displayed and when it was last
 * displayed. All three fields start at zero until set.
 */
package jp.gardanex.dakar.dto.user;

public class AnnounceStatusDetail {
    private int announceId;
    private int displayCount;
    private long lastDisplayAt;

    public int getAnnounceId() {
        return announceId;
    }

    public void setAnnounceId(int announceId){
        this.announceId = announceId;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount){
        this.displayCount = displayCount;
    }

    public long getLastDisplayAt() {
        return lastDisplayAt;
    }

    public void setLastDisplayAt(long displayAt){
        this.lastDisplayAt = displayAt;
    }

}
