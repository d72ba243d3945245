/*
 * Gives each friend-request notice kind a fixed integer code and the Chinese text shown for it;
 * codes 0 to 3 follow declaration order, and nothing here turns a number back into a constant, so
 * a caller has to scan values() for that.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.verification;

public enum IndexCode {
	//0 请求添加您为好友 1 接受您的添加请求并添加您为好友 2将您添加为好友  3拒绝了您的添加请求
    /**
     *请求添加您为好友 
     */
    ASK_AND_ADD_FRIEND(0,"请求添加您为好友"),
    /**
     * 接受您的添加请求并添加您为好友
     */
    SUCCESS_ADD_FRIEND(1,"接受您的添加请求并添加您为好友"), 
    /**
     * 将您添加为好友
     */
    ACCEPT_ADD_FRIEND(2,"将您添加为好友"),  
    /**
     * 拒绝了您的添加请求
     */
    REFUSE_ADD_FRIEND(3,"拒绝了您的添加请求");
    
	/**
     * 字段代码
     */
	private int code;
	public int getCode() {
		return code;
	}
	
	/**
     * 字段信息
     */
    private String codeInformation;    
    public String getInformation() {
        return codeInformation;
    }

	private IndexCode(int code, String codeInformation)
	{
		this.code = code;
		this.codeInformation = codeInformation;
	}

}
