/*
 * Feedback screen where the user toggles fixed problem categories in a grid, types a description,
 * and posts both to the feedback endpoint. The fragment's list of ItemBack entries is the shared
 * state: the grid adapter draws each entry from it and flips its selected flag on tap. The confirm
 * handler reads the same flags to build a comma-joined category string. A progress dialog stays up
 * during the request; success shows a toast and pops the page from the Router stack, and a server
 * error shows the server's message.
 */
package com.lorvara.reader.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.Router;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.setting.model.ItemBack;

import java.util.ArrayList;
import java.util.List;

public class FmBackFragment extends BaseFragment {
    /**
     * Holds the seven categories in display order. Its selected flags are the only record of the
     * user's choices, and they outlive a recreated view because the field belongs to the fragment.
     */
    private List<ItemBack> itemBackList = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        GridView listView = (GridView) view.findViewById(R.id.listViewBack);
        listView.setAdapter(new MyAdapter());
        // The list outlives a recreated view, so it is filled only once.
        if (itemBackList.isEmpty()) {
            initData();
        }
        setTitle("问题反馈");
        final EditText editTextDesc = (EditText) view.findViewById(R.id.editTextDesc);
        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is always the literal "title" and the type is fixed at "1"; only the
                // description and the categories vary.
                JungRequestParam jungRequestParam = new JungRequestParam();
                jungRequestParam.addQueryStringParameter("title","title");
                jungRequestParam.addQueryStringParameter("type","1");
                jungRequestParam.addQueryStringParameter("desc",editTextDesc.getText().toString());
                // Joins the names of the selected entries with commas and no spaces, in list
                // order. For example, selecting the first and fourth entries gives "产品BUG,充值问题",
                // and selecting none gives an empty string.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < itemBackList.size(); i++) {
                    if (itemBackList.get(i).isSelected()) {
                        if (builder.length() == 0) {
                            builder.append(itemBackList.get(i).getName());
                        } else {
                            builder.append(",").append(itemBackList.get(i).getName());
                        }

                    }

                }
                ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
                // The category string is sent as "Desc", separate from the typed text, which is
                // sent as lowercase "desc".
                jungRequestParam.addQueryStringParameter("Desc",builder.toString());
                JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_USER_FEEDBACK,jungRequestParam,new JungRequestCallBack(){
                    @Override
                    public void onSuccess(ResponseInfo responseInfo) {
                        super.onSuccess(responseInfo);
                        // The dialog is dismissed first, so it closes whatever the server answers.
                        ProgressUtils.dismiss();
                        JungResponser responser = new JungResponser(responseInfo.result.toString());
                        responser.parse(responser.getRootData());
                        if (responser.isSuccess()) {
                            ToastHelper.makeText(getActivity(), "反馈成功", Toast.LENGTH_LONG);
                            // Success closes the page through the Router, returning the user to
                            // the screen that opened it.
                            Router.getInstance().popStack();
                        } else {
                            // Prefixing an empty string turns a null message into the text "null"
                            // instead of passing null to the toast.
                            ToastHelper.makeText(getActivity(), "" + responser.getMessage(), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        super.onFailure(e, s);
                        // A failure only closes the dialog; no message is shown and the selections
                        // stay for another try.
                        ProgressUtils.dismiss();
                    }
                });
            }
        });
        return view;
    }
    /**
     * Adds the seven categories. Their order here is both the grid order and the order in which
     * names appear in the submitted string.
     */
    private void initData() {
        ItemBack itemBug = new ItemBack();
        itemBug.setName("产品BUG");
        itemBackList.add(itemBug);
        ItemBack itemSuggestion = new ItemBack();
        itemSuggestion.setName("改进意见");
        itemBackList.add(itemSuggestion);
        ItemBack itemUsage = new ItemBack();
        itemUsage.setName("使用咨询");
        itemBackList.add(itemUsage);
        ItemBack itemRecharge = new ItemBack();
        itemRecharge.setName("充值问题");
        itemBackList.add(itemRecharge);
        ItemBack itemAccount = new ItemBack();
        itemAccount.setName("帐号问题");
        itemBackList.add(itemAccount);
        ItemBack itemNovel = new ItemBack();
        itemNovel.setName("作品问题");
        itemBackList.add(itemNovel);
        ItemBack itemOther = new ItemBack();
        itemOther.setName("其它问题");
        itemBackList.add(itemOther);
    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_back_fragment;
    }

    /**
     * Grid adapter that reads itemBackList directly, by position, in getView.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemBackList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every position. Its height comes from the
            // common_back_itemList_hight dimension, and selection is shown by background and text
            // colour.
            TextView button = new TextView(getContext());
            button.setClickable(true);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.common_back_itemList_hight)));
            // Selected entries get the green outlined background and green text; unselected ones
            // get background colour 0 (transparent) and black text.
            if (itemBackList.get(position).isSelected()) {
                button.setBackgroundResource(R.drawable.btn_green_selected);
                button.setTextColor(getResources().getColor(R.color.colorMainGreen));
            }else{
                button.setBackgroundColor(0);
                button.setTextColor(getResources().getColor(R.color.colorBlack));
            }
            button.setText(itemBackList.get(position).getName());
            button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // position is final, so each listener toggles the entry it
                                        // was built for; notifyDataSetChanged then rebuilds the
                                        // cells so the new colours appear.
                                        itemBackList.get(position).setSelected(!itemBackList.get(position).isSelected());
                                        notifyDataSetChanged();
                                    }
                                });
            return button;
        }
    }
}
