// Stand-in for BaseRecyclerViewAdapterHelper 3.x's MultiItemEntity (v3 is not served): an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
