/*
 * Wraps one detail object holding three long values, each zero until set. The wrapper creates the
 * detail eagerly, so the getter returns null only if a setter has passed null.
 */
package jp.gardanex.dakar.dto.user;

public class LocalPushStatus {
    private LocalPushStatusDetail localPushStatus= new LocalPushStatusDetail();

    public LocalPushStatusDetail getLocalPushStatus() {
        return localPushStatus;
    }

    public void setLocalPushStatus(LocalPushStatusDetail localPushStatus) {
        this.localPushStatus = localPushStatus;
    }

    /**
     * This is a non-static inner class, so outside code needs an existing LocalPushStatus to
     * create one, as in status.new LocalPushStatusDetail().
     */
    public class LocalPushStatusDetail{
        private long filledSpray;
        private long grownUpAllBeanSprout;
        private long driedOutHumidity;

        public long getFilledSpray() {
            return filledSpray;
        }

        public void setFilledSpray(long filledSpray) {
            this.filledSpray = filledSpray;
        }

        public long getGrownUpAllBeanSprout() {
            return grownUpAllBeanSprout;
        }

        public void setGrownUpAllBeanSprout(long grownUpAllBeanSprout) {
            this.grownUpAllBeanSprout = grownUpAllBeanSprout;
        }

        public long getDriedOutHumidity() {
            return driedOutHumidity;
        }

        public void setDriedOutHumidity(long driedOutHumidity) {
            this.driedOutHumidity = driedOutHumidity;
        }

    }
}
