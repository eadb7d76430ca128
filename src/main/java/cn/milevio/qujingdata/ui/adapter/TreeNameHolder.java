/*
 * Draws one tree row with a name and an expand marker, leaving the name lookup to subclasses.
 * createNodeView() builds the row and sets the marker from the node's state, and the tree view
 * calls toggle() to flip it later.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.milevio.qujingdata.R;

import com.unnamed.b.atv.model.TreeNode;

/**
 * 树节点行：名称，有子节点时前面显示展开标记（+ 收起 / - 展开）
 */
abstract class TreeNameHolder<E> extends TreeNode.BaseNodeViewHolder<E> {

    /**
     * Kept so that toggle() can change the marker after the row exists; it is only set once
     * createNodeView() has run.
     */
    private TextView tvArrow;

    TreeNameHolder(Context context) {
        super(context);
    }

    abstract String getName(E value);

    @Override
    public View createNodeView(TreeNode node, E value) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_tree_item, null, false);
        tvArrow = (TextView) view.findViewById(R.id.adapter_tv_arrow);
        // INVISIBLE rather than GONE keeps the marker's space on leaf rows, so their names line up
        // with the names of parent rows.
        tvArrow.setVisibility(node.isLeaf() ? View.INVISIBLE : View.VISIBLE);
        // This call must come after tvArrow is assigned, or toggle() would dereference null.
        toggle(node.isExpanded());
        ((TextView) view.findViewById(R.id.adapter_tv_name)).setText(getName(value));
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // True means the node is expanded, so "-" is shown; false shows "+".
        tvArrow.setText(active ? "-" : "+");
    }
}
