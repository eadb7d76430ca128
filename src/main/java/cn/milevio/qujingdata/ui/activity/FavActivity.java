/*
 * Shows saved favourites. onCreate binds the views, installs the click handler and loads the rows
 * once; because the loader is private and called only here, changes made elsewhere appear only
 * when the activity is recreated. Rows come from AppBase.db, and if the query fails or finds
 * nothing, the failure view replaces the list. A click opens WebviewFavActivity with the title,
 * URL and site id of the row at that position in listEntity, so the adapter's order must match
 * that list.
 */
package cn.milevio.qujingdata.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.dao.FavDao;
import cn.milevio.qujingdata.ui.adapter.FavListAdapter;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 我的收藏：列出保存的收藏，没有收藏时显示失败视图
 */
public class FavActivity extends BackActivity {

    @BindView(R.id.lv_fav)
    ListView listFav;
    @BindView(R.id.layout_failure)
    LinearLayout layoutFailure;

    private List<FavDao> listEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        ButterKnife.bind(this);

        listFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the saved page the way FavListActivity does.
                Intent i = new Intent(context, WebviewFavActivity.class);
                i.putExtra("function_title", listEntity.get(position).getTitle());
                i.putExtra("function_url", listEntity.get(position).getUrl());
                i.putExtra("siteId", listEntity.get(position).getSid());
                startActivity(i);
            }
        });
        updateListData();
    }

    private void updateListData() {
        try {
            // Newest first: the second argument true sorts id in descending order.
            listEntity = AppBase.db.findAll(Selector.from(FavDao.class).orderBy("id", true));
        } catch (DbException e) {
            // After an exception listEntity is still null, because this runs only once, so the
            // check below shows the failure view.
            e.printStackTrace();
        }

        // Null and an empty list are handled the same way, so a failed query and an empty table
        // look identical to the user.
        boolean empty = listEntity == null || listEntity.isEmpty();
        listFav.setVisibility(empty ? View.GONE : View.VISIBLE);
        layoutFailure.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            // The adapter is set only when rows exist; in the empty case the list is hidden rather
            // than given an empty adapter.
            listFav.setAdapter(new FavListAdapter(this, this, listEntity));
        }
    }
}
