/*
 * Reuses ListBaseAdapter's rows and tap handling for search results, adding only a constructor
 * that passes both arguments on.
 */
package cn.milevio.qujingdata.ui.adapter;

import cn.milevio.qujingdata.widget.greendao.MenuEntity;

import java.util.List;

/**
 * 检索结果列表，行与点击同菜单列表
 */
public class ListSearchAdapter extends ListBaseAdapter {

    public ListSearchAdapter(String type, List<MenuEntity> list) {
        super(type, list);
    }
}
