/*
 * One farm plot's state; a new instance records its creation time as its update time.
 */
package jp.gardanex.dakar.dto.user;

import java.util.Date;

/**
 * 畑の1マスの状態. 初期状態は何も植わっていない
 */
public class FarmStatus {
    private Integer beanSproutId;
    private Long plantedAt;
    private long updatedAt;

    public FarmStatus() {
        updatedAt = new Date().getTime();
    }
}
