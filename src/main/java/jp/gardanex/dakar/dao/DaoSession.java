/*
 * greenDAO session holding one KvsDao for a SQLite database. The constructor clones the KvsDao
 * config from the shared map, so the identity scope initialized on the clone belongs to this
 * session, then builds the DAO and registers it for the Kvs entity. clear empties only that
 * identity scope, not the database.
 */
package jp.gardanex.dakar.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import jp.gardanex.dakar.dto.Kvs;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig kvsDaoConfig;

    private final KvsDao kvsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        kvsDaoConfig = daoConfigMap.get(KvsDao.class).clone();
        kvsDaoConfig.initIdentityScope(type);

        kvsDao = new KvsDao(kvsDaoConfig, this);

        registerDao(Kvs.class, kvsDao);
    }

    public void clear() {
        kvsDaoConfig.getIdentityScope().clear();
    }

    public KvsDao getKvsDao() {
        return kvsDao;
    }

}
