/*
 * Serializable, read-only holder of one user's profile: id, name, employee number, duty,
 * department, email and telephone, all kept as strings. The class defines getters only and never
 * sets a field itself.
 */
package com.talvino.inner.bean.friend;

import java.io.Serializable;

/**
 * 用户详细信息(/user/info/{userId}.json)
 */
public class FriendBean implements Serializable {

    private String userId;
    private String name;
    private String employeeNo;
    private String duty;
    private String departmentName;
    private String email;
    private String telephone;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public String getDuty() {
        return duty;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }
}
