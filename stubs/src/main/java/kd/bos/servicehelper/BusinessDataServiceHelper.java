/*
 * Stand-in for the platform's business data service: whole records of the in-memory store
 * (kd.bos.orm.MemoryStore).
 */
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class BusinessDataServiceHelper {

    /** The whole record with that id, or null when there is none. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        Map<String, Object> record = MemoryStore.find(entityName, pk);
        return record == null ? null : new DynamicObject(record);
    }
}
