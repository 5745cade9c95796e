/*
 * Wraps one list of specified-date entries typed as Object, so element structure is not fixed
 * here; the list is null until set.
 */
package jp.gardanex.dakar.dto.master;

import java.util.List;

public class SpecifiedDateBeanSproutMaster {
    List<Object> specifiedDateBeanSproutMaster;

    public List<Object> getSpecifiedDateBeanSproutMaster() {
        return specifiedDateBeanSproutMaster;
    }

    public void setSpecifiedDateBeanSproutMaster(List<Object> specifiedDateBeanSproutMaster) {
        this.specifiedDateBeanSproutMaster = specifiedDateBeanSproutMaster;
    }
}
