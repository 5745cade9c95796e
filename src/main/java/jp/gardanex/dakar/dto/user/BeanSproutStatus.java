/*
 * Wraps a private inner data object that holds an untyped status array and an update time. The
 * constructor stamps that time with the current clock in milliseconds.
 */
package jp.gardanex.dakar.dto.user;

import java.util.Date;

public class BeanSproutStatus {
    /**
     * The field initializer below runs before this body even though it appears later, so
     * beanSproutStatus is already non-null here.
     */
    public BeanSproutStatus(){
        Date date = new Date();
        beanSproutStatus.setUpdatedAt(date.getTime());
    }
    private BeanSproutStatusData beanSproutStatus=new BeanSproutStatusData();

    public BeanSproutStatusData getBeanSproutStatus() {
        return beanSproutStatus;
    }

    public void setBeanSproutStatus(BeanSproutStatusData beanSproutStatus){
        this.beanSproutStatus = beanSproutStatus;
    }
    private class BeanSproutStatusData{
        /**
         * Stays null until set, and its elements are untyped.
         */
        private Object[] beanSproutStatus;
        private long updatedAt;

        public Object[] getBeanSproutStatus() {
            return beanSproutStatus;
        }

        public void setBeanSproutStatus(Object[] beanSproutStatus){
            this.beanSproutStatus = beanSproutStatus;
        }
        public long getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(long updatedAt) {
            this.updatedAt = updatedAt;
        }
    }
}
