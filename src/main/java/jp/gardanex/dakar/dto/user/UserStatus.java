/*
 * Holds a user's grade, yen balances, spray count and several last-event timestamps in an inner
 * data object built eagerly. The constructor sets createdAt and updatedAt from one Date, so the
 * two are equal right after construction, and later updates are left to callers. The latest-event
 * times use boxed Long and start null, meaning the event has not been recorded.
 */
package jp.gardanex.dakar.dto.user;

import java.util.Date;

public class UserStatus {
    private UserStatusData userStatus=new UserStatusData();
    /**
     * Runs after the field initializer, so userStatus is non-null here. One Date object is read
     * twice so both stamps are identical.
     */
    public UserStatus(){
        Date date = new Date();
        userStatus.setCreatedAt(date.getTime());
        userStatus.setUpdatedAt(date.getTime());
    }

    public UserStatusData getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatusData userStatus) {
        this.userStatus = userStatus;
    }

    public class UserStatusData{
        private long updatedAt;
        /**
         * Null until set, so unboxing a getter's Long result into a long throws
         * NullPointerException while the value is still null.
         */
        private Long latestLeftAt;
        private int laboratoryGrade;
        /**
         * yen and totalYen have separate setters, and nothing in this class ties totalYen to yen.
         */
        private long yen;
        private long totalYen;
        private int totalSprayCount;
        private Long latestSharedAt;
        private Long latestFeveredAt;
        private Long latestDailyShareFeveredAt;
        private long createdAt;

        public int getLaboratoryGrade() {
            return laboratoryGrade;
        }

        public void setLaboratoryGrade(int laboratoryGrade) {
            this.laboratoryGrade = laboratoryGrade;
        }

        public long getYen() {
            return yen;
        }

        public void setYen(long yen) {
            this.yen = yen;
        }

        public long getTotalYen() {
            return totalYen;
        }

        public void setTotalYen(long totalYen) {
            this.totalYen = totalYen;
        }

        public int getTotalSprayCount() {
            return totalSprayCount;
        }

        public void setTotalSprayCount(int totalSprayCount) {
            this.totalSprayCount = totalSprayCount;
        }

        public Long getLatestSharedAt() {
            return latestSharedAt;
        }

        /**
         * Takes a primitive long, so once set, this value cannot be put back to null through this
         * setter; the same holds for the other latest-time setters except
         * setLatestDailyShareFeveredAt.
         */
        public void setLatestSharedAt(long latestSharedAt) {
            this.latestSharedAt = latestSharedAt;
        }

        public Long getLatestFeveredAt() {
            return latestFeveredAt;
        }

        public void setLatestFeveredAt(long latestFeveredAt) {
            this.latestFeveredAt = latestFeveredAt;
        }

        public Long getLatestDailyShareFeveredAt() {
            return latestDailyShareFeveredAt;
        }

        /**
         * Unlike the other latest-time setters, this one takes a Long, so passing null clears the
         * value.
         */
        public void setLatestDailyShareFeveredAt(Long latestDailyShareFeveredAt){
            this.latestDailyShareFeveredAt = latestDailyShareFeveredAt;
        }

        public Long getLatestLeftAt() {
            return latestLeftAt;
        }

        public void setLatestLeftAt(long latestLeftAt) {
            this.latestLeftAt = latestLeftAt;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }
    }
}
