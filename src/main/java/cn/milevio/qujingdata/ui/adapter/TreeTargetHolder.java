/*
 * Tree node holder for menu entities that supplies TreeNameHolder with each entity's name as the
 * text to show.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.content.Context;

import cn.milevio.qujingdata.widget.greendao.MenuEntity;

/**
 * 菜单（指标、地区）树节点
 */
public class TreeTargetHolder extends TreeNameHolder<MenuEntity> {

    public TreeTargetHolder(Context context) {
        super(context);
    }

    @Override
    String getName(MenuEntity value) {
        return value.getName();
    }
}
