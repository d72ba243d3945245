/*
 * Stores and looks up account rows through a greenDAO AccountDao taken from the session given to
 * the constructor. Most methods find a row through getAccount, which queries by user id and
 * returns the first match or null. The update methods load that row, change one field and write it
 * back, and return false when no row exists. updateNickName and updateHead take the user id from
 * MTCoreData's self info instead of a parameter. The LastAction column marks which account is
 * current: getCurrentAccount looks for 0, and updaterOtherAccount moves every other account at 0
 * to 1.
 */
package com.zennoza.tm.tminner.greendao.dbImpl;

import com.zennoza.tm.tminner.android.pojo.sdkenum.AccountLastAction;
import com.zennoza.tm.tminner.greendao.dbInf.IAccountService;
import com.zennoza.tm.tminner.mtcore.MTCoreData;
import com.zennoza.tm.tminner.utility.ReflectionUtil;
import com.prirator.android.lib.util.GeneralUtils;

import greendao.gen.Account;
import greendao.gen.AccountDao;
import greendao.gen.DaoSession;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 账号数据库服务类
 */
public class AccountService implements IAccountService
{
    /**
     * DAO 数据
     */
    private AccountDao dao = null;

    /**
     * Account构造函数
     * 
     * @param session
     * @throws Exception
     */
    public AccountService(DaoSession session) throws Exception
    {
        // A null session throws here, so every other method can use dao without checking it first.
        if (session != null)
        {
            dao = session.getAccountDao();
        }
        else
        {
            throw new Exception("can't open greendao with null session");
        }
    }

    @Override
    public boolean exist(String uId)
    {
        // Runs the full query in getAccount, so true means at least one row has this user id.
        return getAccount(uId) == null ? false : true;
    }

    @Override
    public void delete(String uId)
    {
        // uId is passed as the primary key value, not matched against the UserId column as the
        // lookups do.
        dao.deleteByKey(uId);
    }

    @Override
    public void clean()
    {
        // Removes every account row, including the current one.
        dao.deleteAll();
    }

    @Override
    public long add(Account account)
    {
        // Plain insert returns the new row id; addOrUpdate is the path to use when a row with the
        // same user id may already exist.
        return dao.insert(account);
    }

    @Override
    public boolean updateSignature(String UserId, String signature)
    {
        if (UserId != null)
        {
            // A null UserId or a missing row both return false without writing anything.
            Account model = getAccount(UserId);
            if (model != null)
            {
                model.setUserSignature(signature);
                dao.update(model);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateNickName(String new_nickName)
    {
        // The user id comes from the signed-in user in MTCoreData, so self info and its account
        // must already be set when this is called.
        String UserId = MTCoreData.getDefault().getSelfInfo().getAccount().getUserId();
        if (UserId != null)
        {
            Account model = getAccount(UserId);
            if (model != null)
            {
                model.setUserNickName(new_nickName);
                dao.update(model);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateHead(long headId, String userHead)
    {
        // Uses the same self lookup as updateNickName and stores userHead in the UserHeadId field.
        String UserId = MTCoreData.getDefault().getSelfInfo().getAccount().getUserId();
        if (UserId != null)
        {
            Account model = getAccount(UserId);
            if (model != null)
            {
                model.setUserHeadId(userHead);
                dao.update(model);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateHeadPandent(String UserId, String pendantType)
    {
        if (UserId != null)
        {
            Account model = getAccount(UserId);
            if (model != null)
            {
                model.setPendantType(pendantType);
                dao.update(model);
                return true;
            }
        }
        return false;
    }

    @Override
    public Account addOrUpdate(Account aModel)
    {
        // When a row exists, ReflectionUtil copies aModel's properties onto the stored row and
        // that row is written, so the stored object keeps its identity; with no stored row, aModel
        // itself is inserted. The returned object is always the one that was written.
        Account model = getAccount(aModel.getUserId());
        if (model != null)
        {
            ReflectionUtil.copyProperties(aModel, model); // 非空属性赋值
            aModel = model;
        }
        dao.insertOrReplace(aModel);
        return aModel;
    }

    @Override
    public void updateLastAction(String userId, long action)
    {
        // A user id with no row is ignored; nothing is inserted.
        Account model = getAccount(userId);
        if (model != null)
        {
            model.setLastAction(action);
            dao.update(model);
        }
    }

    @Override
    public Account getAccount(String uId)
    {
        // forCurrentThread gives a query instance bound to the calling thread, so each thread gets
        // its own. If several rows share the user id, only the first one returned is used.
        QueryBuilder<Account> qb = dao.queryBuilder();
        qb.where(AccountDao.Properties.UserId.eq(uId));
        List<Account> list = qb.build().forCurrentThread().list();
        if (list != null && list.size() > 0)
        {
            Account model = list.get(0);
            if (model != null)
            {
                return model;
            }
        }
        return null;
    }

    @Override
    public Account getCurrentAccount()
    {
        QueryBuilder<Account> qb = dao.queryBuilder();
        // LastAction ==0 is mean the current login account
        qb.where(AccountDao.Properties.LastAction.eq("0"));
        // No ordering is applied, so when more than one account matches, whichever row the
        // database returns first wins.
        List<Account> list = qb.build().forCurrentThread().list();
        if (null != list && !list.isEmpty())
        {
            Account model = list.get(0);
            if (model != null)
            {
                return model;
            }
        }
        return null;
    }

    @Override
    public Account getAccountByName(String name, String domain)
    {
        Account account = null;
        // When the name check fails, account stays null and null is returned without a query.
        if (GeneralUtils.isNotNullOrEmpty(name))
        {
            QueryBuilder<Account> qb = dao.queryBuilder();
            // The name is lowercased before matching but the stored value is not. Example: "Alice"
            // matches a stored "alice" but not a stored "Alice". Domain is matched exactly as
            // given.
            qb.where(AccountDao.Properties.UserName.eq(name.toLowerCase()),
                AccountDao.Properties.Domain.eq(domain));
            List<Account> list = qb.build().forCurrentThread().list();
            if (list != null && !list.isEmpty())
            {
                Account model = list.get(0);
                if (model != null)
                {
                    account = model;
                }
            }
            else
            {
                return null;
            }
        }
        return account;
    }

    @Override
    public Account getActivateAccount()
    {
        QueryBuilder<Account> qb = dao.queryBuilder();
        // Matches LastAction against AccountLastAction.ACTION_NORMAL.value() and returns the first
        // row or null.
        qb.where(AccountDao.Properties.LastAction.eq(AccountLastAction.ACTION_NORMAL.value()));
        List<Account> list = qb.build().forCurrentThread().list();
        if (null != list && !list.isEmpty())
        {
            Account model = list.get(0);
            if (model != null)
            {
                return model;
            }
        }
        return null;
    }

    @Override
    public void updaterOtherAccount(String aUid)
    {
        QueryBuilder<Account> qb = dao.queryBuilder();
        // Selects every account other than aUid whose LastAction is 0. Example: rows A=0, B=0, C=1
        // with aUid=A end as A=0, B=1, C=1.
        qb.where(AccountDao.Properties.UserId.notEq(aUid), AccountDao.Properties.LastAction.eq(0L));
        List<Account> list = qb.build().forCurrentThread().list();
        if (list == null || list.size() == 0)
        {
            return;
        }
        for (Account account : list)
        {
            account.setLastAction(1L);
            // addOrUpdate looks the row up again by user id and writes it back with LastAction 1.
            addOrUpdate(account);
        }
    }
}
