/*
 * Shows saved favourites from the local xUtils database in a pull-to-refresh list. A tap opens a
 * row in a web view, a long press deletes that one row, and an edit mode deletes many rows at
 * once. Each reload except the failure-layout tap goes through setOnRefresh, which waits two
 * seconds before handlerRefresh calls updateListData on the main thread. updateListData re-queries
 * every row, builds a fresh adapter and switches between the content and failure layouts. Edit
 * mode is the shared isEdit flag plus each FavDao's checked string: the edit button sets it, while
 * cancel, the back key and a confirmed bulk delete clear it.
 */
package cn.milevio.qujingdata.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.milevio.qujingdata.R;
import cn.milevio.qujingdata.dao.FavDao;
import cn.milevio.qujingdata.ui.adapter.FavListAdapter;
import cn.milevio.qujingdata.ui.base.AppBase;
import cn.milevio.qujingdata.ui.base.BackActivity;
import cn.milevio.qujingdata.ui.custom.pullrefresh.PullRefreshLayout;

import com.gc.materialdesign.views.ButtonFloat;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FavListActivity extends BackActivity {

  @ViewInject(R.id.stats_common_layout_content)
  private LinearLayout stats_common_layout_content;
  @ViewInject(R.id.stats_common_layout_failure)
  private FrameLayout stats_common_layout_failure;
  @ViewInject(R.id.stats_common_layout_pull)
  private PullRefreshLayout stats_common_layout_pull;
  @ViewInject(R.id.stats_common_failure_tv_info)
  private TextView stats_common_failure_tv_info;
  @ViewInject(R.id.stats_common_failure_tv_reload)
  private TextView stats_common_failure_tv_reload;
  @ViewInject(R.id.stats_common_list)
  private ListView stats_common_list;
  @ViewInject(R.id.stats_common_layout_edit)
  private LinearLayout stats_common_layout_edit;
  @ViewInject(R.id.stats_common_tv_edit_all)
  private TextView stats_common_tv_edit_all;
  @ViewInject(R.id.stats_common_tv_edit_cancel)
  private TextView stats_common_tv_edit_cancel;
  @ViewInject(R.id.stats_common_tv_edit_del)
  private TextView stats_common_tv_edit_del;
  @ViewInject(R.id.btn_edit)
  private ButtonFloat stats_common_btn_edit;

  private Intent intent;
  /**
   * True while edit mode is on; item clicks, updateListData and the back key all branch on it.
   */
  private boolean isEdit = false;

  private FavListAdapter listAdapter;
  /**
   * Rows from the last query, or null before the first load or when the query returned null. The
   * adapter is built over this same list, so changes to checked state show after
   * notifyDataSetChanged.
   */
  private List<FavDao> listEntity;

  /**
   * Enters edit mode: hides the floating button, shows the edit bar and passes "true" to the
   * adapter's setVisible.
   */
  private View.OnClickListener editClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      isEdit = true;
      stats_common_btn_edit.hide();
      stats_common_layout_edit.setVisibility(View.VISIBLE);

      if (listAdapter != null) {
        listAdapter.setVisible("true");
      }
    }
  };

  /**
   * With a loaded list, this unchecks every row, leaves edit mode and shows the edit button again.
   * With no list, it leaves edit mode but keeps the button hidden.
   */
  private View.OnClickListener cancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (listEntity != null) {
        for (int i = 0; i < listEntity.size(); i++) {
          FavDao fd = listEntity.get(i);

          fd.setChecked("false");
          listEntity.set(i, fd);
        }
        listAdapter.notifyDataSetChanged();

        isEdit = false;
        stats_common_btn_edit.show();
        stats_common_layout_edit.setVisibility(View.GONE);

        if (listAdapter != null) {
          listAdapter.setVisible("false");
        }
      } else {
        isEdit = false;
        stats_common_btn_edit.hide();
        stats_common_layout_edit.setVisibility(View.GONE);

        if (listAdapter != null) {
          listAdapter.setVisible("false");
        }
      }
    }
  };

  /**
   * Collects rows whose checked string is "true". If there is at least one, a confirmation dialog
   * deletes them all in one database call; otherwise a toast asks for a selection.
   */
  private View.OnClickListener delClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Final so the dialog's positive-button callback can read the selection after this method
      // returns.
      final List<FavDao> list = new ArrayList<FavDao>();

      // Before the first load nothing is checked; checked state is kept as the strings "true" and
      // "false", not booleans.
      for (int i = 0; listEntity != null && i < listEntity.size(); i++) {
        if (listEntity.get(i).getChecked().equals("true")) {
          list.add(listEntity.get(i));
        }
      }

      if (list.size() > 0) {
        new AlertDialog.Builder(FavListActivity.this)
                .setMessage("是否确认删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    try {
                      AppBase.db.deleteAll(list);

                      stats_common_layout_edit.setVisibility(View.GONE);
                      Toast.makeText(FavListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    } catch (DbException e) {
                      e.printStackTrace();
                    }

                    // Runs whether or not the delete threw, so the list is reloaded from the
                    // database either way. updateListData shows the edit button again if rows
                    // remain.
                    stats_common_layout_pull.setRefreshing(true);
                    setOnRefresh();
                    isEdit = false;
                  }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).show();
      } else {
        Toast.makeText(FavListActivity.this, "请选择至少一项", Toast.LENGTH_LONG).show();
      }
    }
  };

  /**
   * In edit mode, a tap flips the row's checked string: any value other than "true" becomes
   * "true", and "true" becomes "false". Outside edit mode, the tap opens WebviewFavActivity with
   * the row's title, url and site id as extras.
   */
  private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (isEdit) {
        FavDao fd = listEntity.get(position);

        if (!fd.getChecked().equals("true")) {
          fd.setChecked("true");
        } else {
          fd.setChecked("false");
        }

        listEntity.set(position, fd);
        listAdapter.notifyDataSetChanged();
      } else {
        Intent i = new Intent(FavListActivity.this, WebviewFavActivity.class);
        i.putExtra("function_title", listEntity.get(position).getTitle());
        i.putExtra("function_url", listEntity.get(position).getUrl());
        i.putExtra("siteId", listEntity.get(position).getSid());
        startActivity(i);
      }
    }
  };

  /**
   * Checks every row, but only while in edit mode and after a list has loaded.
   */
  private View.OnClickListener allClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (isEdit && listEntity != null) {
        for (int i = 0; i < listEntity.size(); i++) {
          FavDao fd = listEntity.get(i);

          fd.setChecked("true");
          listEntity.set(i, fd);
        }

        listAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Deletes just the pressed row by id after confirmation, in or out of edit mode. Returning true
   * consumes the press so the click listener does not also fire.
   */
  private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      delFav(listEntity.get(position).getId());

      return true;
    }
  };

  private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      setOnRefresh();
    }
  };

  /**
   * Built during activity construction on the main thread, so handleMessage runs there and may
   * touch views. Only what == 1 triggers a reload.
   */
  private Handler handlerRefresh = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          updateListData();
          break;
        default:
          break;
      }

    }
  };

  private Handler handlerLoadMore = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          break;
      }
    }
  };

  /**
   * Hides both layouts and reloads at once, without setOnRefresh's two-second delay;
   * updateListData then reveals one of them.
   */
  private View.OnClickListener failureClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      stats_common_layout_content.setVisibility(View.GONE);
      stats_common_layout_failure.setVisibility(View.GONE);

      updateListData();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fav_list);
    initView();
    initToolbar();
  }

  private void initView() {
    // Fills every @ViewInject field; all the view fields below stay null until this runs.
    ViewUtils.inject(this);

    stats_common_layout_content.setVisibility(View.VISIBLE);
    stats_common_layout_failure.setVisibility(View.GONE);
    // The spinner stays on until updateListData turns it off after the delayed first load.
    stats_common_layout_pull.setRefreshing(true);

    stats_common_layout_failure.setOnClickListener(failureClickListener);
    stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
    stats_common_list.setOnItemClickListener(listItemClickListener);
    stats_common_list.setOnItemLongClickListener(listItemLongClickListener);
    stats_common_btn_edit.setOnClickListener(editClickListener);
    stats_common_tv_edit_cancel.setOnClickListener(cancelClickListener);
    stats_common_tv_edit_all.setOnClickListener(allClickListener);
    stats_common_tv_edit_del.setOnClickListener(delClickListener);

    stats_common_layout_edit.setVisibility(View.GONE);

    // First load, two seconds after creation.
    setOnRefresh();
  }

  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The built-in title is hidden; the screen title goes into the toolbar's own TextView instead.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    TextView tv = (TextView) toolbar.findViewById(R.id.tv_toolbar);
    tv.setText(R.string.stats_index_left_fav);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home finishes and the query action opens SearchActivity. Other items go to the superclass,
    // whose result is returned.
    boolean handled = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.action_query:
        // 搜索
        Intent i = new Intent(context, SearchActivity.class);
        startActivity(i);
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /**
   * Asks for confirmation, then deletes the row whose id equals favID and schedules a reload. If
   * the delete throws, the dialog just closes and the list is left as it was.
   */
  private void delFav(final long favID) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("系统提示");
    builder.setMessage("请确认是否删除?");
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        try {
          AppBase.db.delete(FavDao.class, WhereBuilder.b("id", "=", favID));

          dialog.dismiss();

          stats_common_layout_pull.setRefreshing(true);
          setOnRefresh();
        } catch (Exception e) {
          dialog.dismiss();
        }
      }
    });

    builder.show();
  }

  /**
   * Posts a runnable that, after 2000 ms, sends what = 1 to handlerRefresh, so the reload runs on
   * that handler's thread. Each call queues its own reload; for example, two quick pulls give two
   * reloads.
   */
  public void setOnRefresh() {
    handlerRefresh.postDelayed(new Runnable() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1;
        handlerRefresh.sendMessage(message);
      }
    }, 2000);
  }

  public void onLoadMore() {
    handlerLoadMore.postDelayed(new Runnable() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 1;
        handlerLoadMore.sendMessage(message);
      }
    }, 2000);
  }

  /**
   * Has four outcomes. Rows found: a new adapter matching isEdit, the content layout and the edit
   * button are shown. An empty list: the failure layout shows the no-favourites text with the
   * reload text hidden. A null result: the failure layout. An exception: only the layouts are
   * swapped.
   */
  private void updateListData() {
    try {
      // The second argument of orderBy is the descending flag, so the highest ids come first.
      listEntity = AppBase.db.findAll(Selector.from(FavDao.class).orderBy("id", true));

      if (listEntity != null) {
        if (listEntity.size() > 0) {
          listAdapter = new FavListAdapter(this, this, listEntity);

          if (isEdit) {
            listAdapter.setVisible("true");
          } else {
            listAdapter.setVisible("false");
          }

          stats_common_list.setAdapter(listAdapter);
          listAdapter.notifyDataSetChanged();
          stats_common_layout_content.setVisibility(View.VISIBLE);
          stats_common_layout_failure.setVisibility(View.GONE);
          stats_common_btn_edit.show();
        } else {
          stats_common_failure_tv_info.setText("暂无收藏");
          stats_common_failure_tv_reload.setVisibility(View.GONE);
          stats_common_layout_content.setVisibility(View.GONE);
          stats_common_layout_failure.setVisibility(View.VISIBLE);
          stats_common_btn_edit.hide();
          stats_common_layout_edit.setVisibility(View.GONE);
        }
      } else {
        stats_common_layout_content.setVisibility(View.GONE);
        stats_common_layout_failure.setVisibility(View.VISIBLE);
        stats_common_btn_edit.hide();
        stats_common_layout_edit.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      stats_common_layout_content.setVisibility(View.GONE);
      stats_common_layout_failure.setVisibility(View.VISIBLE);
    }

    // Reached on every path, including the exception path, so the refresh spinner is turned off
    // after each load.
    stats_common_layout_pull.setRefreshing(false);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    // A first back press in edit mode leaves edit mode without finishing; unlike cancel, it leaves
    // the checked flags as they are. Repeated key events and other keys go to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if (isEdit) {
        isEdit = false;
        stats_common_layout_edit.setVisibility(View.GONE);
        stats_common_btn_edit.show();

        if (listAdapter != null) {
          listAdapter.setVisible("false");
        }
      } else {
        finish();
      }
    } else {
      handled = super.onKeyDown(keyCode, event);
    }

    return handled;
  }
}
