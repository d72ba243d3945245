/*
 * Holds one panel entry, an int id, a name and a description, all set once in the constructor;
 * only id and name have getters.
 */
package com.talvino.inner.view.chatView;

/**
 * 操作面板/表情面板的一项: 图片资源 id, 名称, 附加说明
 */
public class OperationModel {
    private int id;
    private String name;
    private String desc;

    public OperationModel(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
