package com.zennoza.tm.tminner.android.pojo.sdkbean.account;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import greendao.gen.Account;

/**
 * 当前用户信息和登录结果
 */
public class UserInfoModel implements AbstractModel {
    private Account account;
    private int code;
    private String codeInfo;
    private String plantData;
    private String mobilePhone;
    private String employeeNo;
    private String deptName;

    public UserInfoModel() {
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCodeInfo() {
        return codeInfo;
    }

    public void setCodeInfo(String codeInfo) {
        this.codeInfo = codeInfo;
    }

    public String getPlantData() {
        return plantData;
    }

    public void setPlantData(String plantData) {
        this.plantData = plantData;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getcodeInfo() {
        return codeInfo;
    }
}
