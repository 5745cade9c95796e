/*
 * Holds a list of per-announcement display records, starting as an empty ArrayList rather than
 * null.
 */
package jp.gardanex.dakar.dto.user;

import java.util.ArrayList;
import java.util.List;

public class AnnounceStatus {

    List<AnnounceStatusDetail> announceStatus=new ArrayList<>();

    public List<AnnounceStatusDetail> getAnnounceStatus() {
        return announceStatus;
    }

    /**
     * Replaces the list reference outright; passing null makes getAnnounceStatus return null.
     */
    public void setAnnounceStatus(List<AnnounceStatusDetail> announceStatus){
        this.announceStatus = announceStatus;
    }
}
