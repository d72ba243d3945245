package greendao.gen;

import greendao.util.ShowNameUtils;

/**
 * Account 的父类 (DBGenerator 用 setSuperclass 指定): 放生成代码里没有的账号显示名.
 */
public abstract class AccountBase {

    /**
     * 显示名: 别名(昵称) > 昵称 > 账号名
     */
    public String getAccoundShowName() {
        return ShowNameUtils.showAccountName((Account) this);
    }
}
