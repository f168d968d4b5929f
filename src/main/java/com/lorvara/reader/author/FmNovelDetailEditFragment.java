/*
 * Edits a novel's metadata (name, info, description, progress state, two exclusive origin tags,
 * cover and category) and posts it to the author novel-edit endpoint. onViewCreated binds the
 * views, wires the tag listeners, sends a request keyed by the novel id, and fills the fields from
 * the BookItem given through setBookItem. Confirm first needs a cover file in the child photo
 * fragment. After the upload, the returned path goes to saveData, which also needs a category
 * chosen from the popup that requestTypes opens. On success the BookItem is updated from the
 * fields, handed back through setBack, and the back stack is popped.
 */
package com.lorvara.reader.author;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.core.IComponent;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.bookrack.BookItem;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;
import com.lorvara.reader.view.FmPhotoFragment;
import com.lorvara.reader.view.TagView;

import java.util.List;

public class FmNovelDetailEditFragment extends BaseFragment implements IComponent
{
    private EditText edtNovelName;
    private FmPhotoFragment fmPhotoFragment;
    private TagView tagViewLianzai;
    private TagView tagViewWancheng;
    private TagView tagViewDuangeng;
    private EditText edtDesc;
    private TagView tagViewYuanchuang;
    private TagView tagViewZhanshoufa;

    /**
     * Null until the user picks an entry in the category popup; it is not prefilled from bookItem,
     * so saveData refuses to submit until a category is chosen in this screen.
     */
    private NovelTypesResponse.Item novelTypesItem;
    private TextView buttonTypes;
    private EditText edtNovelInfo;

    /**
     * Must be called before the view is created to take effect; if it is not, onViewCreated
     * substitutes an empty BookItem and leaves the title unchanged.
     */
    public void setBookItem(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * Shared by initData (reads it), both requests (send its novel_id) and the saveData success
     * path (writes the edited fields back); it is non-null from onViewCreated on.
     */
    private BookItem bookItem;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_noveledit_fragment;
    }

    // The three progress tags (serializing / finished / discontinued) are mutually exclusive
    private TagView.OnCheckedChangedListener lianzaiListener = new TagView.OnCheckedChangedListener()
    {
        // Acts only when a tag becomes checked; unchecking a tag touches nothing, so all three
        // progress tags can end up unselected, which saveData treats as code "1".
        @Override
        public void onChanged(TagView tagView, boolean isChecked) {
            if (isChecked) {
                tagViewWancheng.setSelected(false);
                tagViewDuangeng.setSelected(false);
            }

        }
    };

    private TagView.OnCheckedChangedListener wanchengListener = new TagView.OnCheckedChangedListener() {
        @Override
        public void onChanged(TagView tagView, boolean isChecked) {
            if (isChecked) {
                tagViewLianzai.setSelected(false);
                tagViewDuangeng.setSelected(false);
            }

        }
    };

    private TagView.OnCheckedChangedListener duangengListener = new TagView.OnCheckedChangedListener() {
        @Override
        public void onChanged(TagView tagView, boolean isChecked) {
            if (isChecked) {
                tagViewLianzai.setSelected(false);
                tagViewWancheng.setSelected(false);
            }

        }
    };

    /**
     * Same one-way exclusivity as the progress tags, applied to the second pair of tags.
     */
    private TagView.OnCheckedChangedListener yuanchuangListener = new TagView.OnCheckedChangedListener() {
        @Override
        public void onChanged(TagView tagView, boolean isChecked) {
            if (isChecked) {
                tagViewZhanshoufa.setSelected(false);
            }
        }
    };

    private TagView.OnCheckedChangedListener zhanshoufaListener = new TagView.OnCheckedChangedListener() {
        @Override
        public void onChanged(TagView tagView, boolean isChecked) {
            if (isChecked) {
                tagViewYuanchuang.setSelected(false);
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The photo fragment is declared in the layout and is dereferenced without a null check by
        // the confirm click and by initData, so the layout must contain it.
        fmPhotoFragment = (FmPhotoFragment) getChildFragmentManager().findFragmentById(R.id.fragmentPHoto);
        if (bookItem != null) {
            setTitle(bookItem.novel_name);
        }
        else {
            // A placeholder item keeps initData and requestData free of null checks when the
            // screen opens without a book.
            bookItem = new BookItem("");
        }

        edtNovelName = (EditText) view.findViewById(R.id.novel_name);
        edtDesc = (EditText) view.findViewById(R.id.novel_desc);
        edtNovelInfo = (EditText) view.findViewById(R.id.novel_info);
        tagViewLianzai = (TagView) view.findViewById(R.id.tagLianzai);
        tagViewWancheng = (TagView) view.findViewById(R.id.tagwanjie);
        tagViewDuangeng = (TagView) view.findViewById(R.id.tagduangeng);
        tagViewYuanchuang = (TagView) view.findViewById(R.id.tagYuanchuang);
        tagViewZhanshoufa = (TagView) view.findViewById(R.id.tagtanzhanshoufa);

        view.findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A local cover file is required on every save, even when the book already has
                    // a cover URL; the upload callback forwards its second argument, src, to
                    // saveData and ignores src_com.
                    if (fmPhotoFragment.getPath() != null && fmPhotoFragment.getPath().exists()) {
                        fmPhotoFragment.uploadFile(new FmPhotoFragment.OnUploadFileListener() {
                            @Override
                            public void onUploadSuccess(String src_com, String src) {
                                saveData( src);
                            }
                        });
                    }
                    else {
                        ToastHelper.makeText(getContext(), "请选择封面照片", Toast.LENGTH_SHORT);
                    }

            }
        });
        buttonTypes = (TextView) view.findViewById(R.id.buttonTypes);
        buttonTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTypes();
            }
        });
        // These run after every findViewById above because each of them dereferences the bound
        // views.
        addListener();
        requestData();
        initData();
    }

    private void initData() {
        edtNovelName.setText(bookItem.novel_name);
        edtNovelInfo.setText(bookItem.novel_info);
        edtDesc.setText(bookItem.novel_desc);
        // The progress codes "1", "2" and "3" select one of the three tags; any other value,
        // including null, leaves all three unselected. saveData writes back the same codes.
        if ("1".equals(bookItem.novel_process)) {
            tagViewLianzai.setSelected(true);
        }
        else if ("2".equals(bookItem.novel_process)) {
            tagViewWancheng.setSelected(true);
        }else if ("3".equals(bookItem.novel_process)) {
            tagViewDuangeng.setSelected(true);
        }
        // Shows the stored cover URL in the photo fragment's image view, with the default icon as
        // the placeholder while it loads.
        Glide.with(getContext()).load(bookItem.novel_cover).placeholder(R.drawable.icon_default).into(fmPhotoFragment.getImageViewHead());
    }

    private void addListener() {
        tagViewLianzai.setOnCheckedChanged(lianzaiListener);
        tagViewWancheng.setOnCheckedChanged(wanchengListener);
        tagViewDuangeng.setOnCheckedChanged(duangengListener);
        tagViewYuanchuang.setOnCheckedChanged(yuanchuangListener);
        tagViewZhanshoufa.setOnCheckedChanged(zhanshoufaListener);

    }

    /**
     * The progress dialog is dismissed in both callbacks, so it cannot stay on screen after the
     * request ends; the response body is not read here.
     */
    private void requestData() {
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("nid", bookItem.novel_id);
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_NOVELEDIT, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
            }
        });
    }

    private void saveData(String src) {
        // The category check runs only after the cover upload has succeeded, so a missing category
        // still costs one upload.
        if (novelTypesItem == null) {
            ToastHelper.makeText(getContext(), "请选择分类标签", Toast.LENGTH_SHORT);
        }
        else {
            JungRequestParam param = new JungRequestParam();
            param.addQueryStringParameter("novel_cover", src);
            param.addQueryStringParameter("novel_id", bookItem.novel_id);
            param.addQueryStringParameter("novel_name", edtNovelName.getText().toString());
            // The default of "1" covers the case where no progress tag is selected. For example,
            // with only the finished tag selected the chain yields "2".
            String progressString = "1";
            if (tagViewLianzai.isSelected()) {
                progressString = "1";
            }
            else if (tagViewWancheng.isSelected()) {
                progressString = "2";
            }
            else if (tagViewDuangeng.isSelected()) {
                progressString = "3";
            }
            // Copied into a final local so the anonymous callback can store the code that was
            // actually sent into bookItem.
            final String novelProcess = progressString;
            ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
            param.addQueryStringParameter("novel_process", progressString);
            // The chosen category's type_id is sent both as type_id and, further down, as
            // novel_tags.
            param.addQueryStringParameter("type_id", novelTypesItem.type_id  + "");
            param.addQueryStringParameter("novel_desc", edtDesc.getText().toString());
            param.addQueryStringParameter("novel_info", edtNovelInfo.getText().toString());
            param.addQueryStringParameter("novel_tags", novelTypesItem.type_id + "");
            JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_AUTHOR_NOVELEDIT, param, new JungRequestCallBack() {
                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    super.onSuccess(responseInfo);
                    ProgressUtils.dismiss();
                    JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                    // The fields are copied from the edit texts when the response arrives, not
                    // when the request was sent. The tags label is taken from the category button
                    // with every "+" removed. The server message is shown as a toast whether or
                    // not isSuccess is true, because that toast sits outside this branch.
                    if (jungResponser.isSuccess()) {
                        bookItem.novel_name = edtNovelName.getText().toString();
                        bookItem.novel_info = edtNovelInfo.getText().toString();
                        bookItem.novel_process = novelProcess;
                        bookItem.novel_tags = buttonTypes.getText().toString().replace("+", "");
                        bookItem.novel_desc = edtDesc.getText().toString();
                        // The updated item is passed through setBack before the pop, so the
                        // previous screen can receive it.
                        setBack(bookItem);
                        getFragmentManager().popBackStack();
                    }
                    ToastHelper.makeText(getActivity(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    ProgressUtils.dismiss();
                    // The string argument from the HTTP layer is shown directly; the "" prefix
                    // makes a null argument print as "null" instead of throwing.
                    ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
                }

            });
        }
    }


    private void requestTypes() {
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        JuntHttpUtils.sendPostRequest(JuntHttpUtils.URL_NOVELTYPES, jungRequestParam, new JungRequestCallBack
                () {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                // The content is parsed before isSuccess is checked, and the popup is built only
                // when the server reports success; on failure only the progress dialog is
                // dismissed.
                final NovelTypesResponse response = new NovelTypesResponse(responseInfo.result.toString());
                response.parse(response.getContentData());
                if (response.isSuccess()) {
                    NovelTypesPopup novelTypesPopup = new NovelTypesPopup();
                    novelTypesPopup.setListener(new NovelTypesPopup.OnTypesSelectListener() {
                        @Override
                        public void onSelected(NovelTypesResponse.Item item) {
                            // Storing the item here is what lets saveData proceed; the label below
                            // is only for display.
                            novelTypesItem = item;
                            StringBuilder stringBuilder = new StringBuilder();
                            List<NovelTypesResponse.Item> parentList = response.getItemsById(item.type_pid);
                            // A two-part label is built only when getSubItemsById for the item's
                            // type_pid is non-null and getItemsById for that pid returns at least
                            // one entry; otherwise the label is just the item's own name. For
                            // example, a parent entry "A" and a chosen item "B" give "A/B".
                            if (response.getSubItemsById(item.type_pid) != null && parentList.size() > 0) {
                                if (stringBuilder.length() == 0) {
                                    stringBuilder.append(parentList.get(0).type_name);
                                }
                                else {
                                    stringBuilder.append("/" + parentList.get(0).type_name);
                                }
                            }
                            if (stringBuilder.length() == 0) {
                                stringBuilder.append(item.type_name);
                            }
                            else {
                                stringBuilder.append("/").append(item.type_name);
                            }

                            buttonTypes.setText(stringBuilder.toString());

                        }
                    });
                    novelTypesPopup.setData(response);
                    // The popup is shown with an empty tag, and each tap of the types button
                    // creates and shows a fresh popup after a new request.
                    novelTypesPopup.show(getFragmentManager(), "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ProgressUtils.dismiss();
            }
        });
    }



    /**
     * Returns false for every call; this fragment adds no key handling of its own.
     */
    @Override
    public boolean onKeyDown() {
        return false;
    }
}
