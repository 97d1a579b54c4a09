/*
 * Loads the logged-in user's orders page by page from a server into a list that supports
 * pull-to-refresh and load-more. Creating the view builds the UI and posts the request for page 1
 * behind a loading dialog. The answer comes back through mHandler, and operateData parses it.
 * Depending on nOperation, it either replaces the list (first load and refresh) or appends to it
 * (load-more). nPage, nOperation and slst are shared by the list callbacks, the handler and
 * operateData. A success or a time-out both end the list's loading state, dismiss the dialog and
 * free the request.
 */
package com.torlatro.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatro.adapter.LianmengShopOrderAdapter;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.entity.ErrorEntity;
import com.torlatro.entity.LianmengShopEntity;
import com.torlatro.entity.UserEntity;
import com.torlatro.global.AppContext;
import com.torlatro.global.DialogUtil;
import com.torlatro.global.ErrCodeParse;
import com.torlatro.helper.LianmengOrderHelper;
import com.torlatro.view.NewsListView;

import java.util.ArrayList;
import java.util.List;

public class LianmengOrderShopFragment extends Fragment implements DialogUtil.OnDialogDismissListener, NewsListView.OnRefreshListener, NewsListView.OnLoadListener {
    private View view;
    private NewsListView sListView;
    private TextView lianmeng_order_empty;
    private LianmengShopOrderAdapter shopOrderAdapter;
    private DialogUtil dialogUtil;
    private AppContext appContext;
    private UserEntity userModel;
    private String sUrl, sPostData;
    /**
     * nPage starts at 1 and is sent with every request. nOperation is 10111 when the list is being
     * replaced and 10112 when it is being extended, and the parse and time-out steps read it.
     */
    private int nPage = 1, PageSize = 10, nOperation = 10111;
    private HttpRequestAsync httpRequestAsync = new HttpRequestAsync();
    /**
     * This backs the adapter. A refresh swaps this reference for the newly parsed list, which is
     * why the adapter is rebuilt in that case.
     */
    private List<LianmengShopEntity> slst = new ArrayList<LianmengShopEntity>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager places the returned view into
        // the container itself.
        view = inflater.inflate(R.layout.lianmeng_shop_layout, container, false);
        appContext = (AppContext) getActivity().getApplication();
        initView();
        initEvent();
        initData();
        // initLoad comes last because it needs the views, the dialog, userModel and sUrl that the
        // three calls before it set up.
        initLoad();
        return view;
    }

    public void initView() {
        sListView = (NewsListView) view.findViewById(R.id.lianmeng_shop_list);
        lianmeng_order_empty = (TextView) view.findViewById(R.id.lianmeng_order_empty);
        dialogUtil = new DialogUtil(getActivity());
    }

    public void initEvent() {
        sListView.setIsVisibleHeader(true);
        sListView.setIsVisibleFooter(true);
        sListView.setOnRefreshListener(this);
        sListView.setOnLoadListener(this);
        dialogUtil.setIsCancelable(true);
        dialogUtil.setIsCanceledOnTouchOutside(true);
        dialogUtil.setOnDialogDismissListener(this);
    }

    public void initData() {
        userModel = appContext.getUserEntity();
        // String.format with no arguments returns its pattern unchanged.
        sUrl = String.format("http://orders.example/index.php?mod=app&act=mall_order");
    }

    public void initLoad() {
        resetLayout();
        dialogUtil.createLoadingDialog();
        // The body is built by string concatenation, and page and pagesize are sent as JSON
        // strings. For example, page 2 gives "page":"2","pagesize":"10".
        sPostData = "{\"jszxid\":\"" + userModel.getMember_jszxId() + "\",\"page\":\"" + nPage + "\",\"pagesize\":\"" + PageSize + "\"}";
        // 10045 is the message what that mHandler checks before it handles a success.
        httpRequestAsync.openPost(sUrl, sPostData, 0, mHandler, 10045);
    }

    public void resetLayout() {
        lianmeng_order_empty.setVisibility(View.GONE);
        // Both the list and the empty view stay hidden until operateData decides which one to
        // show.
        sListView.setVisibility(View.GONE);
    }

    /**
     * Unlike initLoad, this opens no dialog, so the list's own header or footer is the only sign
     * that loading is in progress.
     */
    public void refresh() {
        sPostData = "{\"jszxid\":\"" + userModel.getMember_jszxId() + "\",\"page\":\"" + nPage + "\",\"pagesize\":\"" + PageSize + "\"}";
        httpRequestAsync.openPost(sUrl, sPostData, 0, mHandler, 10045);
    }

    /**
     * The Handler is created while the fragment is built, so it is bound to that thread's Looper,
     * and operateData can touch the views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1001) {
                if (msg.what == 10045) {
                    operateData();
                    sListView.OnComplete();
                    dialogUtil.dismissDialog();
                    httpRequestAsync.free();
                }
            } else if (msg.arg1 == 1003) {
                Toast.makeText(getActivity(), "请求超时...", Toast.LENGTH_SHORT).show();
                // This takes back the page step that OnLoad made before it requested. For example,
                // a time-out on page 2 sets nPage back to 1, so the next load-more asks for page 2
                // again.
                if (nOperation == 10112) {
                    nPage--;
                }
                sListView.OnComplete();
                dialogUtil.dismissDialog();
                httpRequestAsync.free();
            }
        }
    };

    private void operateData() {
        String sResponse = httpRequestAsync.getResponseText();
        if (sResponse == null) {
            lianmeng_order_empty.setVisibility(View.VISIBLE);
        } else {
            // A null result from the error parser is treated like a missing answer, and only the
            // empty view is shown.
            ErrorEntity err = ErrCodeParse.parseLianmengError(sResponse);
            if (err == null) {
                lianmeng_order_empty.setVisibility(View.VISIBLE);
            } else {
                if (err.getErrcode() == 1001) {
                    sListView.setVisibility(View.VISIBLE);
                    // The list view is made visible before parsing, so a null list leaves it on
                    // screen with whatever it held before.
                    List<LianmengShopEntity> list = LianmengOrderHelper.parseShopOrderResponse(sResponse);
                    if (nOperation == 10111) {
                        if (list != null) {
                            slst.clear();
                            slst = list;
                            // A new adapter is needed because slst now points to a different list
                            // object from the one the old adapter held.
                            shopOrderAdapter = new LianmengShopOrderAdapter(getActivity(), slst);
                            sListView.setAdapter(shopOrderAdapter);
                        }
                    } else if (nOperation == 10112) {
                        if (list != null) {
                            for (LianmengShopEntity entity : list) {
                                slst.add(entity);
                            }
                            // Appending in place keeps the same list object, so
                            // notifyDataSetChanged is enough for the current adapter.
                            shopOrderAdapter.notifyDataSetChanged();
                        } else {
                            // When nothing could be parsed for the next page, the step is taken
                            // back so that page is asked for again.
                            nPage--;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "没有订单了噢~", Toast.LENGTH_SHORT).show();
                    // The empty view appears only if nothing has been loaded yet, so a failed
                    // load-more leaves the rows already shown.
                    if (slst.isEmpty()) {
                        lianmeng_order_empty.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void DialogDismissListener() {
        httpRequestAsync.free();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once this fragment is destroyed (as when the screen turns), no answer may reach it.
        mHandler.removeCallbacksAndMessages(null);
        dialogUtil.dismissDialog();
        httpRequestAsync.free();
    }

    @Override
    public void OnLoad() {
        nOperation = 10112;
        // The page is stepped before the request so that refresh sends the next page. The time-out
        // and parse steps undo this if that page does not arrive.
        nPage += 1;
        refresh();
    }

    @Override
    public void onRefresh() {
        // The page goes back to 1 and the mode to replace, so operateData swaps the whole list for
        // the answer.
        nPage = 1;
        nOperation = 10111;
        refresh();
    }
}
