/*
 * Shows the caregiver's orders in a ListView and opens the profile, calendar, more, message and
 * detail screens. Orders come a page at a time from OneManager.getOrders through load: page 1 on
 * every resume, and the next page when the list is scrolled to its last row.
 * Globals.CurDateListPage holds the last page whose answer was listed, so it decides both which
 * page comes next and which late answers are dropped. Failed requests reach the user as toasts
 * from ToastListener.
 */
package com.zensavik.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.manager.Util;
import com.zensavik.model.Message;
import com.zensavik.model.OrderInfo;
import com.zensavik.view.common.Globals;
import com.zensavik.view.common.OnRefreshListener;

import java.util.ArrayList;

/**
 * The caregiver's orders, ten to a page, and the entries to the other screens.
 */
public class HomeActivity extends AppCompatActivity implements OnRefreshListener {

    /**
     * The rows in page order, read by the adapter, the click handler and the scroll check.
     */
    ArrayList<OrderInfo> orders = new ArrayList<>();
    /**
     * False once a page came back empty: there is nothing more to ask for.
     */
    boolean hasMore;
    OrderAdapter adapter = new OrderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ListView listView = (ListView) findViewById(R.id.lv_orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped order goes into the shared OneManager.cache; OrderDetailActivity.show
                // receives only this activity.
                OneManager.cache = orders.get(position);
                OrderDetailActivity.show(HomeActivity.this);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrolled to the last row: the next page
                if (scrollState == SCROLL_STATE_IDLE && hasMore && view.getLastVisiblePosition() == orders.size() - 1) {
                    // With ten rows the last index is 9, so the next page is requested once row 9
                    // is visible and scrolling stops.
                    onLoadingMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        findViewById(R.id.tv_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDetailActivity.show(HomeActivity.this);
            }
        });
        findViewById(R.id.tv_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCalendarActivity.show(HomeActivity.this);
            }
        });
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreInfoActivity.show(HomeActivity.this);
            }
        });
        findViewById(R.id.tv_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneManager.getMessages(new ToastListener<Object>() {
                    @Override
                    public void onFinish(Object data) {
                        ArrayList<Message> messages = (ArrayList<Message>) data;
                        // the newest message comes first
                        if (messages.isEmpty()) {
                            // An empty list opens the message screen with no message.
                            MessageActivity.show(HomeActivity.this);
                        } else {
                            MessageActivity.show(HomeActivity.this, messages.get(0));
                        }
                    }
                });
            }
        });
        // hospitals and districts for the service area screen
        OneManager.init(new ToastListener<Object>() {
            @Override
            public void onFinish(Object data) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1, replacing the rows.
        onDownPullRefresh();
    }

    @Override
    public void onDownPullRefresh() {
        load(1);
    }

    @Override
    public void onLoadingMore() {
        // The shared page is read when the request is made; the check in load's callback compares
        // it again when the answer arrives.
        load(Globals.CurDateListPage + 1);
    }

    private void load(final int page) {
        OneManager.getOrders(new ToastListener<ArrayList<OrderInfo>>() {
            @Override
            public void onFinish(ArrayList<OrderInfo> data) {
                // a page asked twice before its answer is listed once
                if (page > 1 && page != Globals.CurDateListPage + 1) {
                    // E.g. page 3 asked twice while page 2 is listed: the first answer sets the
                    // page to 3, so the second sees 3 != 4 and ends here.
                    return;
                }
                // the page moves only with its answer: a failed request leaves rows and page as they were
                Globals.CurDateListPage = page;
                // A page 1 answer is always taken and replaces the rows; later pages are appended.
                if (page == 1) {
                    orders.clear();
                }
                orders.addAll(data);
                // An empty page sets hasMore false, which stops the scroll listener until a
                // refresh brings rows back.
                hasMore = !data.isEmpty();
                adapter.notifyDataSetChanged();
            }
        }, page);
    }

    /**
     * Toasts an error or a network failure, as the other screens do.
     */
    abstract static class ToastListener<X> implements BaseListener<X> {

        @Override
        public void onError(String message) {
            // Shows the server's message as given.
            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFail() {
            // Every failed request shows the same fixed text.
            Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads orders directly, so each change to the list must be followed by notifyDataSetChanged.
     */
    class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public OrderInfo getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow row order rather than orders.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; all three texts are set below, so nothing from
            // its previous order shows.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_order, parent, false);
            OrderInfo info = orders.get(position);
            ((TextView) view.findViewById(R.id.tv_order_no)).setText(info.id);
            ((TextView) view.findViewById(R.id.tv_order_status)).setText(Util.getStatus(info));
            ((TextView) view.findViewById(R.id.tv_order_time)).setText(info.startOn + " - " + info.endOn);
            return view;
        }
    }
}
