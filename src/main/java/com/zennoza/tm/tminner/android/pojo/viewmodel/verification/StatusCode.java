/*
 * Codes a confirmation state as 2 pending, 1 agree, 0 refuse; the constants are declared in
 * reverse, so compare getCode() values, not ordinal(), which gives REFUSE 2.
 */
package com.zennoza.tm.tminner.android.pojo.viewmodel.verification;

public enum StatusCode {
	//2待确认 1同意 0拒绝
	AGREE_OR_REFUSE(2,"待确认"),AGREE(1,"同意"),REFUSE(0,"拒绝");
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

	private StatusCode(int code, String codeInformation)
	{
		this.code = code;
		this.codeInformation = codeInformation;
	}

}
