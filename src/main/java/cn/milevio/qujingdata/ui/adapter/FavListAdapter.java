/*
 * Lists saved favourites by title and adds a check box to each row while edit mode is on. The mode
 * is kept as the string "true" or "false", and setVisible() redraws every row when it changes.
 * Each row's tick comes from the item's own checked string.
 */
package cn.milevio.qujingdata.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.dao.FavDao;

import java.util.List;

/**
 * 收藏列表；编辑模式下每行显示勾选框，勾选状态取 FavDao 的 checked（"true"/"false"）
 */
public class FavListAdapter extends BaseAdapter {

    private Context context;
    private List<FavDao> list;
    /**
     * Only the exact string "true" shows the check boxes; any other value, null included, hides
     * them.
     */
    private String visible = "false";

    public FavListAdapter(Context context, Activity activity, List<FavDao> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * @param visible "true" 进入编辑模式显示勾选框，"false" 隐藏
     */
    public void setVisible(String visible) {
        this.visible = visible;
        // Redrawing all rows applies the new visibility to rows already on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FavDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The database id of the favourite is used as the row id, not its position.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fav_item, parent, false);
        }
        FavDao fav = list.get(position);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.adapter_cb_fav);
        // Visibility and tick are set on every bind, so a reused row does not keep the previous
        // row's state.
        cb.setVisibility("true".equals(visible) ? View.VISIBLE : View.GONE);
        // A null or any other value than "true" leaves the box unticked.
        cb.setChecked("true".equals(fav.getChecked()));
        ((TextView) convertView.findViewById(R.id.adapter_tv_name)).setText(fav.getTitle());
        return convertView;
    }
}
