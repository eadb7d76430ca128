/*
 * Shows a Site tree node by its name; the row layout and the expand marker come from
 * TreeNameHolder.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.content.Context;

import cn.milevio.qujingdata.widget.greendao.Site;

/**
 * 站点树节点
 */
public class TreeItemHolder extends TreeNameHolder<Site> {

    public TreeItemHolder(Context context) {
        super(context);
    }

    @Override
    String getName(Site value) {
        return value.getName();
    }
}
